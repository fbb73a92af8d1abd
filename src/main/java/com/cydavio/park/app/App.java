/*
 * Application that keeps itself in a static field, and in init installs a crash handler writing
 * under files/crash, opens the database DAO and starts city location. The located city code is
 * stored and forwarded to one optional listener. The video cache proxy is created only on the
 * first getProxy call.
 */
package com.cydavio.park.app;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.cydavio.library.app.BaseApplication;
import com.cydavio.library.utils.CrashHandler;
import com.cydavio.park.db.Dao;
import com.cydavio.park.db.IDao;
import com.cydavio.stub.location.CityLocator;
import com.danikula.videocache.HttpProxyCacheServer;

import java.io.File;

/**
 * 应用入口：数据库、视频缓存代理、定位城市
 */
public class App extends BaseApplication {

    private static App sInstance;

    private IDao mDao;

    private HttpProxyCacheServer mProxy;

    private String mCityCode;

    private OnLocationListener mLocationListener;

    public static App getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        // Set before super.onCreate, so anything it runs can already use getInstance.
        sInstance = this;
        super.onCreate();
    }

    @Override
    protected void init() {
        CrashHandler.install(getCrashLogDir(), this);
        mDao = new Dao(this);
        new CityLocator().start(new CityLocator.OnCityListener() {
            @Override
            public void onCity(String cityCode) {
                // getCityCode returns null until this first runs, and a listener set later does
                // not get codes delivered before it was set.
                mCityCode = cityCode;
                if (mLocationListener != null) {
                    mLocationListener.onLocation(cityCode);
                }
            }
        });
    }

    public IDao getDao() {
        return mDao;
    }

    /**
     * 已登录：保存了appToken
     */
    public boolean isLogined() {
        // Logged in means a non-empty "appToken" in the "LOOK" preferences; a missing key gives ""
        // and so false.
        return getSharedPreferences("LOOK", MODE_PRIVATE).getString("appToken", "").length() > 0;
    }

    public String getCityCode() {
        return mCityCode;
    }

    public void setLocationListener(OnLocationListener listener) {
        mLocationListener = listener;
    }

    public static HttpProxyCacheServer getProxy(Context context) {
        // The application context must be this App, or the cast throws ClassCastException.
        App app = (App) context.getApplicationContext();
        // Built once on the first call and reused by every later call.
        if (app.mProxy == null) {
            app.mProxy = new HttpProxyCacheServer(app);
        }
        return app.mProxy;
    }

    @Override
    protected void onDestory() {
        if (mDao != null) {
            mDao.closeDb();
        }
    }

    @Override
    protected boolean isDebugModel() {
        // True only for debuggable builds.
        return (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    @Override
    protected String getCrashLogDir() {
        return new File(getFilesDir(), "crash").getPath();
    }
}
