/*
 * Posts the caller's mobile number as the account field, together with AppConfig.APPTYPE_INFO as
 * appType, to the resetPassword checkUser endpoint. The reply goes to the listener given at
 * construction: the body alone on success, and the body with the response code on failure. Nothing
 * is reported when the listener is null.
 */
package com.cydavio.park.biz;

import com.cydavio.library.http.model.HttpParams;
import com.cydavio.park.constants.AppConfig;

public class ResetPasswordCheckUserBiz extends HttpBiz {

    private OnHttpShareListListener mOnHttpListener;

    public interface OnHttpShareListListener {
        void onResponse(String result);

        void onResponeFail(String resString, int responseCode);
    }

    public ResetPasswordCheckUserBiz(OnHttpShareListListener onHttpListener) {
        mOnHttpListener = onHttpListener;
    }

    public void request(String mobile) {
        HttpParams params = new HttpParams();
        // The server field is named account, while the value passed in is the mobile argument.
        params.addFileParam("account", mobile);
        params.addFileParam("appType",AppConfig.APPTYPE_INFO);
        String url = "http://m.park-api.example//appRh/user/resetPassword/checkUser.json";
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
