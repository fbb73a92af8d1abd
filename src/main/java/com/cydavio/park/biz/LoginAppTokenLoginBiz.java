/*
 * Logs in with an app token. It posts the token, the fixed app type from AppConfig, the union id,
 * platform and resolution to the token-login path under a caller-supplied base URL. The raw reply
 * or failure goes to the listener given at construction.
 */
package com.cydavio.park.biz;

import com.cydavio.library.http.model.HttpParams;
import com.cydavio.park.constants.AppConfig;

public class LoginAppTokenLoginBiz extends HttpBiz {
    private OnHttpShareListListener mOnHttpListener;

    public LoginAppTokenLoginBiz(OnHttpShareListListener httpListener) {
        this.mOnHttpListener = httpListener;
    }

    public void request(String appToken,String unionId,String baseUrl,String platform,String resolution) {
        String url;
        // The path constant holds no host, so baseUrl must supply it and end with a slash for the
        // joined URL to be well formed.
        url = baseUrl + HttpConstants.LOGIN_APPTOKEN_LOGIN;
        HttpParams hp = new HttpParams();
        hp.addFileParam("appToken", appToken);
        hp.addFileParam("appType", AppConfig.APPTYPE_INFO);
        hp.addFileParam("unionId", unionId);
        hp.addFileParam("platform", platform);
        hp.addFileParam("resolution", resolution);
        doPost(url, hp);
    }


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
