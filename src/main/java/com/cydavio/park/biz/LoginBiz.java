/*
 * Posts a city code to the same site-by-city-code endpoint that CityCodeSiteExistBiz uses, and
 * passes the raw reply or failure to the listener given at construction.
 */
package com.cydavio.park.biz;

import com.cydavio.library.http.model.HttpParams;

public class LoginBiz extends HttpBiz {
    private OnHttpShareListListener mOnHttpListener;

    public LoginBiz(OnHttpShareListListener httpListener) {
        this.mOnHttpListener = httpListener;
    }

    public void request(String citycode) {
        HttpParams hp = new HttpParams();
        hp.addFileParam("cityCode", citycode);
        doPost(HttpConstants.IS_EXIST_OF_CITY_CODE, hp);
    }


    /**
     * The request code is discarded, and with a null listener the reply is ignored.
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

    public interface OnHttpShareListListener {

        void onResponse(String data);

        void onResponeFail(String error, int responseCode);
    }

}
