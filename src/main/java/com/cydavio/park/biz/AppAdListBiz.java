/*
 * Posts a siteId form parameter to HttpConstants.APP_AD through HttpBiz. It parses the response
 * into an Ad with JsonParse and passes that result, or the error and code, to the listener. With a
 * null listener, results are dropped.
 */
package com.cydavio.park.biz;

import com.cydavio.library.http.model.HttpParams;
import com.cydavio.library.http.parse.JsonParse;
import com.cydavio.park.bean.Ad;

public class AppAdListBiz extends HttpBiz {
    private OnAppAdListListener mOnHttpListener;

    public AppAdListBiz(OnAppAdListListener httpListener) {
        this.mOnHttpListener = httpListener;
    }

    public void request(String siteId) {
        HttpParams hp = new HttpParams();
        hp.addFormParam("siteId", siteId);
        // The outcome arrives in onResponse or onFailure below; requestCode is not used there.
        doPost(HttpConstants.APP_AD, hp);
    }


    @Override
    public void onResponse(String data, int requestCode) {
        if (this.mOnHttpListener != null) {
            this.mOnHttpListener.onSuccess(JsonParse.parse(data, Ad.class));
        }
    }

    @Override
    public void onFailure(String error, int responseCode, int requestCode) {
        if (this.mOnHttpListener != null) {
            this.mOnHttpListener.onFail(error, responseCode);
        }
    }

    public interface OnAppAdListListener {

        void onSuccess(Ad ad);

        void onFail(String message, int code);
    }
}
