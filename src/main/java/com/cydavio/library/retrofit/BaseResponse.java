package com.cydavio.library.retrofit;

/**
 * 接口返回的统一结构：状态码、数据和错误信息，由ResponseStatusUtil判断状态
 */
public class BaseResponse<T> {

    /**
     * 状态码，见ResponseStatusUtil
     */
    public int code;

    /**
     * 数据
     */
    public T result;

    /**
     * 错误信息
     */
    public String error;
}
