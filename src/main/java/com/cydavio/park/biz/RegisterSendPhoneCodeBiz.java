/*
 * Posts a mobile number, vcode and unionId to the register sendPhoneCode endpoint and relays the
 * reply to the listener given at construction. Success delivers just the body, while failure
 * delivers the body and the response code.
 */
package com.cydavio.park.biz;

import com.cydavio.library.http.model.HttpParams;

public class RegisterSendPhoneCodeBiz extends HttpBiz {

    private OnHttpShareListListener mOnHttpListener;

    public interface OnHttpShareListListener {
        void onResponse(String result);

        void onResponeFail(String resString, int responseCode);
    }

    public RegisterSendPhoneCodeBiz(OnHttpShareListListener onHttpListener) {
        mOnHttpListener = onHttpListener;
    }

    public void request(String mobile, String vcode, String unionId) {
        HttpParams params = new HttpParams();
        params.addFileParam("mobile", mobile);
        params.addFileParam("vcode", vcode);
        params.addFileParam("unionId", unionId);
        // The vcode is also handed to the inherited setCookie before doPost, so it is already in
        // place when the post is issued.
        setCookie(vcode);
        String url = "http://m.park-api.example/appRh/user/register/sendPhoneCode.json";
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
