/*
 * Posts a mobile number to the register vcode endpoint and, on success, hands the listener both
 * the response body and the inherited cookie value. Failures pass only the body and the response
 * code.
 */
package com.cydavio.park.biz;

import com.cydavio.library.http.model.HttpParams;

public class RegisterVcodeBiz extends HttpBiz {

    private OnHttpShareListListener mOnHttpListener;

    public interface OnHttpShareListListener {
        void onResponse(String result, String cookie);

        void onResponeFail(String resString, int responseCode);
    }

    public RegisterVcodeBiz(OnHttpShareListListener onHttpListener) {
        mOnHttpListener = onHttpListener;
    }

    public void request(String phone) {
        HttpParams params = new HttpParams();
        params.addFileParam("mobile", phone);

        String url = "http://m.park-api.example/appRh/user/register/vcode.json";
        doPost(url, params);
    }

    @Override
    public void onResponse(String responseString, int responseCode) {
        if (mOnHttpListener != null) {
            // getCookie() is read when the response arrives rather than when request() runs, and
            // its value goes to the listener alongside the body.
            mOnHttpListener.onResponse(responseString,getCookie());
        }
    }

    @Override
    public void onFailure(String responseString, int responseCode, int status) {
        if (mOnHttpListener != null) {
            mOnHttpListener.onResponeFail(responseString, responseCode);
        }
    }
}
