/*
 * Posts a message id, authorization code, mobile number and appType to the register
 * validateRegistInfo endpoint and forwards the reply to the listener given at construction. On
 * success the listener sees only the response body. On failure it sees the body and the response
 * code, while the status argument goes unused. With a null listener, both callbacks do nothing.
 */
package com.cydavio.park.biz;

import com.cydavio.library.http.model.HttpParams;

public class RegiterValidateRegistInfoBiz extends HttpBiz {

    private OnHttpShareListListener mOnHttpListener;

    public interface OnHttpShareListListener {
        void onResponse(String result);

        void onResponeFail(String resString, int responseCode);
    }

    public RegiterValidateRegistInfoBiz(OnHttpShareListListener onHttpListener) {
        mOnHttpListener = onHttpListener;
    }

    public void request(String msgId, String authCode, String mobilePhoneNo, String appType) {
        HttpParams params = new HttpParams();
        params.addFileParam("msgId", msgId);
        params.addFileParam("authCode", authCode);
        params.addFileParam("mobilePhoneNo", mobilePhoneNo);
        params.addFileParam("appType", appType);
        String url = "http://m.park-api.example/appRh/user/register/validateRegistInfo.json";
        doPost(url, params);
    }

    @Override
    public void onResponse(String responseString, int responseCode) {
        if (mOnHttpListener != null) {
            mOnHttpListener.onResponse(responseString);
        }
    }

    @Override
    public void onFailure(String responseString, int responseCode, int status) {
        if (mOnHttpListener != null) {
            mOnHttpListener.onResponeFail(responseString, responseCode);
        }
    }
}
