/*
 * Posts a mobile number and unionId to the register checkMobile endpoint and passes the reply to
 * the listener given at construction. The listener receives only the body on success, and the body
 * with the response code on failure. The status value is not passed on, and nothing is reported if
 * the listener is null.
 */
package com.cydavio.park.biz;

import com.cydavio.library.http.model.HttpParams;

public class RegistCheckMobileBiz extends HttpBiz {

    private OnHttpShareListListener mOnHttpListener;

    public interface OnHttpShareListListener {
        void onResponse(String result);

        void onResponeFail(String resString, int responseCode);
    }

    public RegistCheckMobileBiz(OnHttpShareListListener onHttpListener) {
        mOnHttpListener = onHttpListener;
    }

    public void request(String mobile, String unionId) {
        HttpParams params = new HttpParams();
        params.addFileParam("mobile", mobile);
        params.addFileParam("unionId", unionId);
        String url = "http://m.park-api.example/appRh/user/register/checkMobile.json";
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
