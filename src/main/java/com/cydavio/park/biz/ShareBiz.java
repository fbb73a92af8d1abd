/*
 * Posts a token to the coupon appShareReceive endpoint and notifies the listener given at
 * construction. Success carries no data: the body and the code are discarded, and only the
 * listener's no-argument onResponse fires.
 */
package com.cydavio.park.biz;

import com.cydavio.library.http.model.HttpParams;

public class ShareBiz extends HttpBiz {

    private OnHttpShareListListener mOnHttpListener;

    public interface OnHttpShareListListener {
        void onResponse();

        void onResponeFail(String resString, int responseCode);
    }

    public ShareBiz(OnHttpShareListListener onHttpListener) {
        mOnHttpListener = onHttpListener;
    }

    public void request(String token) {
        HttpParams params = new HttpParams();
        params.addFileParam("token", token);
        String url = "http://m.park-api.example//coupon/common/appShareReceive.json";
        doPost(url, params);
    }

    @Override
    public void onResponse(String responseString, int responseCode) {
        if (mOnHttpListener != null) {
            mOnHttpListener.onResponse();
        }
    }

    /**
     * Unlike success, failures do pass the body and the response code, so the caller can inspect
     * error replies.
     */
    @Override
    public void onFailure(String responseString, int responseCode, int status) {
        if (mOnHttpListener != null) {
            mOnHttpListener.onResponeFail(responseString, responseCode);
        }
    }
}
