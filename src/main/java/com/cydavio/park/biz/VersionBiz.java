/*
 * Checks with the server for a newer app version and passes the reply to a listener. A caller
 * builds it with one of two listener types and calls request(), which posts the installed version
 * code; the inherited onResponse and onFailure overrides then route the outcome. The same reply
 * JSON is parsed into a different model for each listener type.
 */
package com.cydavio.park.biz;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.cydavio.library.http.model.HttpParams;
import com.cydavio.library.http.parse.JsonParse;
import com.cydavio.library.utils.LogUtil;
import com.cydavio.park.app.App;
import com.cydavio.park.bean.Version;
import com.cydavio.park.constants.AppConfig;
import com.cydavio.park.utils.OnlyouUpdateManager;

public class VersionBiz extends HttpBiz {

    /**
     * Set only by the first constructor; null when the instance was built for the other listener
     * type.
     */
    private OnHttpVersionListListener mOnHttpListener;
    private abountHttpVersionListListener mAboutListerner;

    public VersionBiz(OnHttpVersionListListener listener) {
        mOnHttpListener = listener;
    }

    public VersionBiz(abountHttpVersionListListener listener) {
        mAboutListerner = listener;
    }

    @Override
    public void onFailure(String error, int responseCode, int requestCode) {
        // Both checks run, but each constructor sets one listener, so only that one hears the
        // failure.
        if (null != mOnHttpListener) {
            mOnHttpListener.onResponeFail(error, responseCode);
        }
        if (null != mAboutListerner){
            mAboutListerner.onResponeFail(error, responseCode);
        }
    }

    @Override
    public void onResponse(String json, int requestCode) {
        if (null != mOnHttpListener) {
            Version data = JsonParse.parse(json, Version.class);
            // An exception thrown by the listener is logged and swallowed, so it does not
            // propagate out of onResponse.
            try {
                mOnHttpListener.onResponse(data);
            } catch (Exception e) {
                LogUtil.debug(String.class,"7.0以上的版本对downloader的问题："+e.getMessage());

            }
        }
        if (null != mAboutListerner){
            // This listener gets the reply parsed as the update manager's nested Version type, not
            // the bean Version.
            OnlyouUpdateManager.Version versionData = JsonParse.parse(json, OnlyouUpdateManager.Version.class);
            mAboutListerner.onResponse(versionData);
        }
    }

    public void request() {
        HttpParams httpParams = new HttpParams();
        try {
            PackageManager pm = App.getInstance().getPackageManager();
            PackageInfo pi = pm.getPackageInfo(App.getInstance().getPackageName(),
                    0);
            int versioncode = pi.versionCode;
            httpParams.addFormParam("type", "1");
            httpParams.addFormParam("code", versioncode);
            httpParams.addFileParam("appType", AppConfig.APPTYPE_INFO);
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.error(OnlyouUpdateManager.class, e.getMessage());
        }
        doPost("http://m.park.example//app/about/checkNewVersion.json", httpParams);
    }

    public interface OnHttpVersionListListener {
        void onResponse(Version data);

        void onResponeFail(String error, int responseCode);
    }

    public interface abountHttpVersionListListener{

        void onResponse(OnlyouUpdateManager.Version versionData);

        void onResponeFail(String error, int responseCode);
    }
}
