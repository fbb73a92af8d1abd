package com.cydavio.park.common;

public class BroadcastCode {
    /**
     * 微信支付成功 Code
     */
    public static final int WXPAY_SUCCESS_CODE = 1;
    /**
     * 微信支付失败 Code
     */
    public static final int WXPAY_ERR_CODE = 2;

    /**
     * 微信支付取消支付 Code
     */
    public static final int WXPAY_CANCEL_CODE = 3;
}
