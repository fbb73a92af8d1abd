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

    private OnHttpVersionListListener mOnHttpListener;
    private abountHttpVersionListListener mAboutListerner;

    public VersionBiz(OnHttpVersionListListener listener) {
        mOnHttpListener = listener;
    }

    public VersionBiz(abountHttpVersionListListener listener) {
        mAboutListerner = listener;
    }

    @Override
    public void onFailure(String path, int statusCode, int errorNo) {
        if (null != mOnHttpListener) {
            mOnHttpListener.onResponeFail(path, statusCode);
        }
        if (null != mAboutListerner){
            mAboutListerner.onResponeFail(path, statusCode);
        }
    }

    @Override
    public void onResponse(String url, int statusCode) {
        if (null != mOnHttpListener) {
            Version data = JsonParse.parse(url, Version.class);
            try {
                mOnHttpListener.onResponse(data);
            } catch (Exception e) {
                LogUtil.debug(String.class,"7.0以上的版本对downloader的问题："+e.getMessage());

            }
        }
        if (null != mAboutListerner){
            OnlyouUpdateManager.Version versionData = JsonParse.parse(url, OnlyouUpdateManager.Version.class);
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

        void onResponeFail(String path, int statusCode);
    }

    public interface abountHttpVersionListListener{

        void onResponse(OnlyouUpdateManager.Version versionData);

        void onResponeFail(String path, int statusCode);
    }
}
