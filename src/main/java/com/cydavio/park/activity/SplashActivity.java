/*
 * Shows a splash image, then after a delay sends the user to the guide, login or main screen.
 * initialize reads the cached ad list from the "LOOK" preferences. If a randomly chosen ad with
 * push location "01" is within its date range, it displays that ad and reports the showing through
 * AdInfoBiz. The static DELAY_MILLIS also acts as a flag: 1400 means no ad with push location "02"
 * is current, and 1600 means one is. The delayed runnable checks first-login state and the stored
 * appToken. A token login through LoginAppTokenLoginBiz opens WebViewActivity at 1400 and
 * AdActivity otherwise, and a failed login falls back to LoginActivity.
 */
package com.cydavio.park.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.cydavio.library.activity.BaseActivity;
import com.cydavio.library.http.parse.JsonParse;
import com.cydavio.library.utils.LogUtil;
import com.cydavio.library.utils.ToastUtil;
import com.cydavio.park.R;
import com.cydavio.park.bean.NewAdInfo;
import com.cydavio.park.biz.AdInfoBiz;
import com.cydavio.park.biz.LoginAppTokenLoginBiz;
import com.cydavio.park.db.DaoSharedPreferences;
import com.cydavio.park.utils.ScreenUtils;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 登录
 */
public class SplashActivity extends BaseActivity {


    /**
     * Static; initialize sets it afresh on every start, so a later instance in the same process
     * does not inherit the previous start's value.
     */
    private static int DELAY_MILLIS = 1600;
    /**
     * Set in findView and used in initialize as the target for the ad image.
     */
    private ImageView imgv_bg;
    private ImageView logoIv;
    /**
     * Bound to the main looper, so the delayed runnable runs on the UI thread, where it starts
     * activities.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * 是否在单设备且自动登录有效期内
     */
    private boolean isAutoLoginWait = false;
    private DaoSharedPreferences mDaoSharedPreferences = DaoSharedPreferences.getInstance();

    @Override
    public void onCreate(Bundle savedInstanceState, String TAG) {
        // Only sets the layout; the image view is looked up in findView.
        setContentView(R.layout.activity_splash);


    }

    @Override
    public void findView() {
        imgv_bg = (ImageView) findViewById(R.id.imgv_bg);
    }

    @Override
    public void initialize() {
        // Reset first, then lowered to 1400 on each path where no timed ad is current; the value
        // left here is read later by the token login callback.
        DELAY_MILLIS = 1600;
        SharedPreferences preferences1 = getSharedPreferences("LOOK", MODE_PRIVATE);
        String useImg = preferences1.getString("content", "");

        // No cached ad JSON, so the code waits the short delay and skips all ad handling.
        if (TextUtils.isEmpty(useImg)) {
            DELAY_MILLIS = 1400;
            mHandler.postDelayed(runnable, DELAY_MILLIS);
            return;
        }

        List<NewAdInfo> newAdInfos = JsonParse.parseArrayList(useImg, new TypeToken<List<NewAdInfo>>() {
        });

        if (newAdInfos == null || newAdInfos.isEmpty()) {

            DELAY_MILLIS = 1400;
            mHandler.postDelayed(runnable, DELAY_MILLIS);
            return;
        }


        List<NewAdInfo> mList = new ArrayList<NewAdInfo>();
        List<NewAdInfo> mTimeList = new ArrayList<NewAdInfo>();
        // Sorts ads by push location: "01" ads are candidates to show here, and "02" ads count
        // only when the current time lies between their begin and end dates; other locations are
        // ignored.
        for (int a = 0; a < newAdInfos.size(); a++) {

            NewAdInfo newAdInfo = newAdInfos.get(a);
            if ("01".equals(newAdInfo.getPushLocation())) {
                mList.add(newAdInfo);
            } else if ("02".equals(newAdInfo.getPushLocation())) {
                long currentDate = System.currentTimeMillis();
                // Both bounds are parsed with the day-only pattern, so each is midnight at the
                // start of that day in the default time zone; a range runs from the start of the
                // begin day to the start of the end day.
                long startDate = getStringToDate(newAdInfo.getBeginTime(), pattern);
                long endDate = getStringToDate(newAdInfo.getEndTime(), pattern);
                if (currentDate >= startDate && currentDate <= endDate) {
                    mTimeList.add(newAdInfo);
                }
            }
        }
        // With no current timed ad, the delay drops to 1400, which later sends a token login
        // straight to WebViewActivity; e.g. one "01" ad plus one expired "02" ad gives 1400 while
        // the "01" ad is still shown.
        if (mTimeList.isEmpty()) {

            DELAY_MILLIS = 1400;
        }

        // There are no "01" candidates, so nothing is displayed and only the delay is scheduled.
        if (mList.isEmpty()) {
            mHandler.postDelayed(runnable, DELAY_MILLIS);
            return;
        }


        // Math.random() lies in [0,1), so the index runs from 0 to size-1; with 3 candidates, a
        // draw of 0.7 gives 2.1, cast down to index 2.
        int num = (int) (Math.random() * mList.size());
        final NewAdInfo mAdInfo = mList.get(num);
        long currentDate = System.currentTimeMillis();
        long startDate = getStringToDate(mAdInfo.getBeginTime(), pattern);
        long endDate = getStringToDate(mAdInfo.getEndTime(), pattern);

        // The picked ad is shown only if the current time lies in its own date range; otherwise
        // the view keeps what the layout shows and no showing is recorded.
        if (currentDate < startDate || currentDate > endDate) {
            mHandler.postDelayed(runnable, DELAY_MILLIS);
            return;

        }
        AdInfoBiz adInfoBiz = new AdInfoBiz(new AdInfoBiz.OnHttpListener() {
            @Override
            public void onResponse(String json) {
                LogUtil.debug(String.class, json);


            }

            @Override
            public void onResponeFail(String msg, int code) {
                LogUtil.debug(String.class, msg);
            }
        });
        // The showing is reported before the image loads; the reply and any failure are only
        // logged.
        adInfoBiz.recordAdshow(mAdInfo.getPushId());


        // Glide loads the image asynchronously, so the delay below starts without waiting for it.
        Glide.with(this).load(mAdInfo.getAdPicUrl()).into(imgv_bg);
        mHandler.postDelayed(runnable, DELAY_MILLIS);


    }


    /**
     * 跳转到指定Activity
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // A first launch goes to GuideActivity; otherwise a stored appToken, which is written
            // after a site login, triggers a token login, and an empty one leads to LoginActivity.
            if (DaoSharedPreferences.getInstance().isFirstLogin()) {  //用户第一次登陆
                startIntent(GuideActivity.class);
                finish();
            } else {  //用户已经登陆过
                SharedPreferences preferences1 = getSharedPreferences("LOOK", MODE_PRIVATE);
                String token = preferences1.getString("appToken", "");
                String SITEID = preferences1.getString("siteID", "");
                if (token.length() > 0) {
                    AppTokeLogin(token, SITEID);
                } else {
                    startIntent(LoginActivity.class);
                    finish();
                }


            }
        }
    };

    /**
     * Sends the stored token and site id with a base URL built from the stored domainName; this
     * activity finishes only in the callbacks, after the next screen is chosen.
     */
    private void AppTokeLogin(String token, String site) {
        LoginAppTokenLoginBiz loginAppTokenBiz = new LoginAppTokenLoginBiz(new LoginAppTokenLoginBiz.OnHttpShareListListener() {
            @Override
            public void onResponse(String json) {
                Intent i = new Intent();
                //图片广告不加载
                if (DELAY_MILLIS == 1400) {
                    i.setClass(SplashActivity.this, WebViewActivity.class);
                } else {
                    i.setClass(SplashActivity.this, AdActivity.class);
                }

                startActivity(i);
                finish();
            }

            @Override
            public void onResponeFail(String msg, int code) {
                ToastUtil.show(SplashActivity.this, msg);

                Intent i = new Intent(SplashActivity.this, LoginActivity.class);
                startActivity(i);


                finish();
            }
        });

        SharedPreferences preferences1 = getSharedPreferences("LOOK", MODE_PRIVATE);
        String mMainUrl = preferences1.getString("domainName", "");
        if (mMainUrl.contains("m.parkapp.example")) {
            mMainUrl = "http://" + "www.parkapp.example/parkapp-weixin/";
            if (!mMainUrl.substring(mMainUrl.length() - 1, mMainUrl.length()).equals("/")) {
                mMainUrl += "/";
            }
        } else if (mMainUrl.contains("m.sitehost.example")) {
            // This fixed URL ends in a port, so the check below appends the slash.
            mMainUrl = "http://" + "m.sitehost.example:13414";
            if (!mMainUrl.substring(mMainUrl.length() - 1, mMainUrl.length()).equals("/")) {
                mMainUrl += "/";
            }
        } else {
            if (!mMainUrl.contains("http")) {
                mMainUrl = "http://" + mMainUrl;
            }

            if (!mMainUrl.substring(mMainUrl.length() - 1, mMainUrl.length()).equals("/")) {
                mMainUrl += "/";
            }
        }

        loginAppTokenBiz.request(token, site, mMainUrl, "ANDROID", ScreenUtils.getScreenWidthAndHeight(this));
        loginAppTokenBiz.setLoadingActivity(getClass());
    }


    /**
     * 是否在自动登录有效期内
     *
     * @return
     */
    private boolean isAutoLogin() {
        return mDaoSharedPreferences.getUser() != null;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the pending runnable stops a navigation from firing after this activity is
        // gone, e.g. when the user backs out during the delay.
        if (mHandler != null) {
            mHandler.removeCallbacks(runnable);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page tracking under the activity's TAG is paired with the onPageEnd call in onPause.
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
    }

    public static final String pattern = "yyyy-MM-dd";

    /**
     * Parses dateString with the given pattern and returns epoch milliseconds; if parsing fails,
     * the exception is logged and the current time is returned, so a bad date makes that bound
     * equal to now.
     */
    public static long getStringToDate(String dateString, String pattern) {
        SimpleDateFormat formatter = new SimpleDateFormat(pattern);
        Date date = new Date();
        try {
            date = formatter.parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return date.getTime();

    }

}
