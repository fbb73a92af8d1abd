/*
 * Sends ad-related requests: fetching a site's ad info, checking an ad's status, and recording a
 * show or a click. Each method builds one form field and posts it through doPost, which also
 * raises the loading broadcast. Replies come back through the base-class callbacks, which drop the
 * request code and forward to the listener given at construction.
 */
package com.cydavio.park.biz;

import com.cydavio.library.http.model.HttpParams;

public class AdInfoBiz extends HttpBiz {
    private OnHttpListener mOnHttpListener;

    public AdInfoBiz(OnHttpListener httpListener) {
        this.mOnHttpListener = httpListener;
    }

    public void request(String siteId) {
        HttpParams hp = new HttpParams();
        hp.addFormParam("siteId", siteId);
        doPost(HttpConstants.APPADINFO, hp);
    }

    /**
     * 向服务器查询广告状态
     */
    public void checkAdStatus(String pushId) {
        HttpParams hp = new HttpParams();
        hp.addFormParam("pushId", pushId);
        doPost(HttpConstants.CHECKAPPADINFO, hp);
    }

    public void recordAdshow(String pushId) {
        HttpParams hp = new HttpParams();
        hp.addFormParam("pushId", pushId);
        doPost(HttpConstants.RECORDSHOWNUM, hp);
    }

    public void recordAdClick(String pushId) {
        HttpParams hp = new HttpParams();
        hp.addFormParam("pushId", pushId);
        doPost(HttpConstants.RECORDCLICKNUM, hp);
    }


    /**
     * With a null listener, replies have no effect. The request code is not passed on, so the
     * listener cannot tell which of the four calls a reply answers.
     */
    @Override
    public void onResponse(String data, int requestCode) {
        if (this.mOnHttpListener != null) {
            this.mOnHttpListener.onResponse(data);
        }
    }

    @Override
    public void onFailure(String error, int responseCode, int requestCode) {
        if (this.mOnHttpListener != null) {
            this.mOnHttpListener.onResponeFail(error, responseCode);
        }
    }

    public interface OnHttpListener {

        void onResponse(String data);

        void onResponeFail(String error, int responseCode);
    }
}
