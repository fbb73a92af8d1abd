// Stand-in for the WeChat SDK's com.tencent.mm.sdk.modelpay.PayReq (the pay service is not rebuilt
// here): the payment order handed to the WeChat app.
package com.tencent.mm.sdk.modelpay;

public class PayReq {
    public String appId;
    public String partnerId;
    public String prepayId;
    public String nonceStr;
    public String timeStamp;
    public String packageValue;
    public String sign;
}
