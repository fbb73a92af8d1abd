/*
 * Fetches privacy authorization content with a post that has no parameters and forwards the reply
 * to the listener given at construction. Success passes only the body, while failure passes the
 * body and the response code.
 */
package com.cydavio.park.biz;

import com.cydavio.library.http.model.HttpParams;

public class PrivacyBiz extends HttpBiz {

    private OnHttpShareListListener mOnHttpListener;

    public interface OnHttpShareListListener {
        void onResponse(String result);

        void onResponeFail(String resString, int responseCode);
    }

    public PrivacyBiz(OnHttpShareListListener onHttpListener) {
        mOnHttpListener = onHttpListener;
    }

    public void request() {
        // No fields are sent for this call, so params stays null and is handed to doPost as is.
        HttpParams params = null;
        String url = "http://m.park-api.example//privacyAuthoriza/getPrivacyAuthoriza.json";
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
