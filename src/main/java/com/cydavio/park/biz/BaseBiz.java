/*
 * Base for the request classes. It builds timestamps, reads the stored token, checks and clears
 * the login state kept in DaoSharedPreferences, and exposes the app's IDao.
 */
package com.cydavio.park.biz;

import android.text.TextUtils;

import com.cydavio.park.app.App;
import com.cydavio.park.db.DaoSharedPreferences;
import com.cydavio.park.db.IDao;

import java.text.SimpleDateFormat;
import java.util.Date;

public abstract class BaseBiz {

	public static final String TAG = "BizBase";

	public String mCurrentTokenCode;

	public String mTimeStamp;

	public String mCurrentTokenInfo;

	public static String key = "YOUR_BASE_KEY";

	/**
	 * Formats the current local time as 14 digits, from the year down to seconds, and also stores
	 * the result in mTimeStamp.
	 */
	public String getTimeStamp() {
		Date date = new Date();
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		mTimeStamp = simpleDateFormat.format(date);
		return mTimeStamp;
	}

	public String getCurrentTokenInfo() {
		return DaoSharedPreferences.getInstance().getCurrentTokenInfo();
	}

	public void cleanCurrentTokenInfo() {
		mCurrentTokenInfo = null;
	}

	/**
	 * Logged in means the stored login name is non-empty; exitLogin clears both the stored name
	 * and the password.
	 */
	public static boolean isLogin() {
		return !TextUtils.isEmpty(DaoSharedPreferences.getInstance()
				.getLoginName());
	}

	public static void exitLogin() {
		DaoSharedPreferences.getInstance().setLoginName(null);
		DaoSharedPreferences.getInstance().setLoginPwd(null);
	}

	protected static IDao getDao() {
		return App.getInstance().getDao();
	}


}
