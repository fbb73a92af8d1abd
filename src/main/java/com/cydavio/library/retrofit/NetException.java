package com.cydavio.library.retrofit;

/**
 * @desc: 自定义的异常
 */
public class NetException extends Throwable {

    /**
     * Values set in RetrofitBiz: 101 empty result, 192 null response, 193 login needed.
     * BaseSubscriber switches on them.
     */
    public int errorCode;

    /**
     * 异常
     * @param throwable     异常内容
     * @param errorCode     异常code
     */
    public NetException(Throwable throwable, int errorCode) {
        super(throwable);
        this.errorCode = errorCode;
    }

    /**
     * 自定义异常
     * @param message       异常反馈信息
     * @param errorCode     异常code
     */
    public NetException(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }
}
