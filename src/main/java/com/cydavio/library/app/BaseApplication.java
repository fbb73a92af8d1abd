/*
 * Application base class that, on creation, installs multidex, starts crash reporting, and
 * configures the shared image loader and the OkGo HTTP client. Only after that does it call the
 * subclass init(). It keeps one stack of activities and one of fragments, which screens register
 * in and remove themselves from; lookups search them by exact class. exitApplication runs the
 * subclass onDestory cleanup, finishes every tracked activity newest first and then kills the
 * process. It also runs when CrashHandler reports an uncaught exception.
 */
package com.cydavio.library.app;

import android.app.Activity;
import android.os.Environment;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.support.v4.app.Fragment;

import com.cydavio.library.utils.CrashHandler;
import com.cydavio.library.utils.FileUtil;
import com.cydavio.library.utils.SDCardUtil;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.facebook.stetho.Stetho;
import com.facebook.stetho.okhttp3.StethoInterceptor;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.cookie.CookieJarImpl;
import com.lzy.okgo.cookie.store.DBCookieStore;
import com.lzy.okgo.interceptor.HttpLoggingInterceptor;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;
import java.util.Stack;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import okhttp3.OkHttpClient;

public abstract class BaseApplication extends MultiDexApplication implements
		CrashHandler.UncaughtExceptionHanlderListener {

	/**
	 * Set by getProjectDir on its first call and reused afterwards, so the SD card check is not
	 * repeated and the path stays fixed for the life of the process.
	 */
	private String mProjectDir;

	/**
	 * Filled only by pushActivity and emptied only by removeActivity or exit, so an activity that
	 * never unregisters stays referenced here.
	 */
	private Stack<Activity> mActivities = new Stack<Activity>();

	private Stack<Fragment> mFragments = new Stack<Fragment>();

	@Override
	public void onCreate() {
		// init() is called last, so subclass setup can rely on the image loader and OkGo already
		// being configured.
		super.onCreate();
		MultiDex.install(this);
		CrashReport.initCrashReport(this,"YOUR_BUGLY_APP_ID",false);
		initImageLoader();
		initOkGo();
		init();
	}

	/**
	 * isDebugModel is called from here, during onCreate and before init(), so an implementation
	 * must not depend on state set up in init().
	 */
	protected void initOkGo() {
		Stetho.initializeWithDefaults(this);

		OkHttpClient.Builder builder = new OkHttpClient.Builder();
		HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor("OkGo");
		// Bodies carry passwords and tokens, so they are logged in debug builds only.
		httpLoggingInterceptor.setPrintLevel(isDebugModel() ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);
		httpLoggingInterceptor.setColorLevel(Level.INFO);
		builder.addInterceptor(httpLoggingInterceptor);
		builder.addNetworkInterceptor(new StethoInterceptor());

		builder.readTimeout(60000, TimeUnit.MILLISECONDS);
		builder.writeTimeout(60000, TimeUnit.MILLISECONDS);
		builder.connectTimeout(60000, TimeUnit.MILLISECONDS);
		// Cookies go to a database-backed store, so sessions survive an app restart.
		builder.cookieJar(new CookieJarImpl(new DBCookieStore(this)));

		OkGo.getInstance().init(this)
				.setOkHttpClient(builder.build())
				.setCacheMode(CacheMode.NO_CACHE)
				.setCacheTime(-1)
				.setRetryCount(3);
	}

	private void initImageLoader() {
		// NORM_PRIORITY - 2 gives thread priority 3. LIFO loads the most recently requested images
		// first. The explicit UnlimitedDiskCache wins, so the disk size and file count are ignored.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getApplicationContext())
				.diskCache(new UnlimitedDiskCache(StorageUtils.getCacheDirectory(getApplicationContext())))
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.diskCacheSize(50 * 1024 * 1024).diskCacheFileCount(300)
				.build();
		ImageLoader.getInstance().init(config);
	}

	@Override
	public void handlerUncaughtException() {
		exitApplication();
	}

	/**
	 * Unlike getProjectDir there is no fallback: with no SD card this returns null, so callers
	 * must check. Otherwise the result is the external storage path, a separator and the package
	 * name.
	 */
	protected String getRootDir() {
		if (SDCardUtil.isSDCardAvaiable()) {
			StringBuffer buffer = new StringBuffer();
			buffer.append(Environment.getExternalStorageDirectory().getPath());
			buffer.append(File.separator);
			buffer.append(getPackageName());
			return buffer.toString();
		} else {
			return null;
		}
	}

	/**
	 * 返回项目目录<br>
	 * SD卡可用时，目录格式为： <br>
	 * SD卡根目录 + 项目包名 <br>
	 * 否则目录格式为： <br>
	 * /sdcard + 项目包名 <br>
	 */
	public String getProjectDir() {
		if (mProjectDir != null) {
			return mProjectDir;
		}

		StringBuffer buffer = new StringBuffer();
		if (SDCardUtil.isSDCardAvaiable()) {
			buffer.append(Environment.getExternalStorageDirectory().getPath());
			buffer.append(File.separator);
			buffer.append(getPackageName());
		} else {
			// Without an SD card the path falls back to /sdcard/<package name>, starting with a
			// separator so it is rooted.
			buffer.append(File.separator);
			buffer.append("sdcard");
			buffer.append(File.separator);
			buffer.append(getPackageName());
		}
		mProjectDir = buffer.toString();
		return mProjectDir;
	}

	/**
	 * 清除缓存
	 */
	public boolean cleanCache() {
		// Deletes the whole project directory from getProjectDir, not a separate cache folder.
		return FileUtil.deleteDir(getProjectDir());
	}

	public void pushActivity(Activity activity) {
		mActivities.push(activity);
	}

	public boolean containActivity(Class<?> activityCls) {
		return getActivity(activityCls) != null;
	}

	public Activity getActivity(Class<?> activityCls) {
		if (null == mActivities) {
			return null;
		}
		// Iterating a Stack goes from bottom to top, so if several instances of the class are
		// tracked the oldest is returned. Subclasses do not match, because Class.equals is exact.
		for (Activity activity : mActivities) {
			if (activity.getClass().equals(activityCls)) {
				return activity;
			}
		}
		return null;
	}

	public Fragment getFragment(Class<?> fragmentCls) {
		if (null == mFragments) {
			return null;
		}
		for (Fragment fragment : mFragments) {
			if (fragment.getClass().equals(fragmentCls)) {
				return fragment;
			}
		}
		return null;
	}

	public void pushFragment(Fragment fragment) {
		mFragments.add(fragment);
	}

	public void removeActivity(Activity activity) {
		// Only the first occurrence is removed, and an activity that is not tracked is ignored.
		int index = mActivities.indexOf(activity);
		if (index != -1) {
			mActivities.remove(index);
		}
	}

	public void removeFragement(Fragment fragment) {
		int index = mFragments.indexOf(fragment);
		if (index != -1) {
			mFragments.remove(index);
		}
	}

	private void finishAllActivityIfExist() {
		if (null == mActivities) {
			return;
		}
		while (!mActivities.isEmpty()) {
			// Removing from the end takes the newest activity first. It leaves the stack before
			// finish() runs, so a removeActivity call triggered by finishing finds nothing and the
			// loop still ends.
			Activity activity = mActivities.remove(mActivities.size() - 1);
			activity.finish();
		}
	}

	/**
	 * 退出程序
	 */
	public void exitApplication() {
		// Subclass cleanup runs while activities are still alive, then they are finished, then the
		// process is ended.
		onDestory();
		finishAllActivityIfExist();
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(0);
	}
	
	public boolean isTranslucentStatus() {
		return true;
	}

	protected abstract void init();

	protected abstract void onDestory();

	protected abstract boolean isDebugModel();

	protected abstract String getCrashLogDir();

}
