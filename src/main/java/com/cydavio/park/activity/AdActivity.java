/*
 * Shows a timed splash advert, either an image or a cached video, picked at random from the ads
 * stored in preferences, and then moves the user on. initialize keeps the ads with push location
 * "02" whose begin and end window contains the current time, records a show, and starts the
 * countdown. The timer ending, the skip button and every non-opening outcome of the ad status
 * check post the same runnable. That runnable opens LoginActivity when no app token is stored, and
 * otherwise runs a token login whose result opens WebViewActivity or LoginActivity. Tapping a
 * clickable ad cancels the countdown and asks the server whether the ad can be opened.
 */
package com.cydavio.park.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.bumptech.glide.Glide;
import com.cydavio.library.activity.BaseActivity;
import com.cydavio.library.http.parse.JsonParse;
import com.cydavio.library.utils.LogUtil;
import com.cydavio.library.utils.ToastUtil;
import com.cydavio.park.R;
import com.cydavio.park.app.App;
import com.cydavio.park.bean.NewAdInfo;
import com.cydavio.park.biz.AdInfoBiz;
import com.cydavio.park.biz.LoginAppTokenLoginBiz;
import com.cydavio.park.utils.ScreenUtils;
import com.danikula.videocache.CacheListener;
import com.danikula.videocache.HttpProxyCacheServer;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AdActivity extends BaseActivity  implements CacheListener {

    private static final String LOG_TAG = "AdActivity";
    private TextView tvTime;
    private LinearLayout tvSkip;
    private CountDownTimer mTimer = null;
    /**
     * Total time the ad stays up, 10000 ms, measured from mStartTime rather than from the moment
     * the timer starts.
     */
    private static final long STAY_TIME = 10000;//在屏幕中停留的时间
    /**
     * Used as the whole countdown when the stay time has already run out, so the exit still
     * happens through the timer.
     */
    private static final long RESPITE_TIME = 200;//超过停留时间后的缓冲时间
    private static final long COUNTDOWN_INTERVAL = 1000;
    /**
     * Uptime taken in initialize; startCountDown subtracts it, so the time spent parsing and
     * loading the ads counts against STAY_TIME.
     */
    private long mStartTime;
    private ImageView imgv_bg;

    private VideoView videoView;
    /**
     * A zero delay still defers the runnable to a later pass of the main loop, so onDestroy can
     * remove it if it is still queued.
     */
    private static final int DELAY_MILLIS = 0;
    /**
     * All exit posts go through this one handler, so removeCallbacks in onDestroy can cancel any
     * that are pending.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState, String tag) {
        setContentView(R.layout.activity_ad);
    }

    @Override
    public void findView() {
        imgv_bg = (ImageView) findViewById(R.id.imgv_bg);
        tvTime = (TextView) findViewById(R.id.tv_time);
        videoView=(VideoView) findViewById(R.id.videoView);
        tvSkip = (LinearLayout) findViewById(R.id.tv_skip);
    }

    /**
     * Registers this activity for cache progress on the URL and plays the local proxy URL, so the
     * video streams through the cache server; onDestroy unregisters the listener.
     */
    private void startVideo(String url){
        HttpProxyCacheServer proxy = App.getProxy(this);
        proxy.registerCacheListener(this, url);
        String proxyUrl = proxy.getProxyUrl(url);
        Log.d(LOG_TAG, "Use proxy url " + proxyUrl + " instead of original url " + url);
        videoView.setVideoPath(proxyUrl);
        videoView.start();

    }

    @Override
    public void initialize() {

        // Skip cancels the timer first so onFinish cannot post the exit runnable a second time,
        // and turns itself off so a second tap cannot post it again either.
        tvSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setEnabled(false);
                if(mTimer != null){
                    mTimer.cancel();
                }
                mHandler.postDelayed(runnable, DELAY_MILLIS);
            }
        });
        // Taken before parsing, so a parse that takes 300 ms leaves a 9700 ms countdown.
        mStartTime = SystemClock.uptimeMillis();

        //获取Ad内容
        final SharedPreferences preferences = getSharedPreferences("LOOK",0);
        // An empty string, when nothing is stored, skips ad selection, but the countdown still
        // starts.
        String content = preferences.getString("content","");
        if(!TextUtils.isEmpty(content)){
            List<NewAdInfo> adList = JsonParse.parseArrayList(content, new TypeToken<List<NewAdInfo>>() {});
            if(adList!=null && !adList.isEmpty()){
                final List<NewAdInfo> eligibleAds = new ArrayList<>();
                for(int i = 0; i< adList.size(); i++){
                    final NewAdInfo newAdInfo = adList.get(i);
                    if("02".equals(newAdInfo.getPushLocation())){
                        long current = System.currentTimeMillis();
                        long beginTime = SplashActivity.getStringToDate(newAdInfo.getBeginTime(), SplashActivity.pattern);
                        long endTime = SplashActivity.getStringToDate(newAdInfo.getEndTime(), SplashActivity.pattern);
                        // The window is inclusive at both ends and both bounds are parsed with
                        // SplashActivity's date pattern.
                        if (current >= beginTime && current <= endTime) {
                            eligibleAds.add(newAdInfo);
                        }
                    }
                }
                if(!eligibleAds.isEmpty()){
                    // Math.random is in [0,1), so the index is always 0..size-1; with 3 ads, 0.7
                    // gives 2.1 and so index 2.
                    int index=(int)(Math.random()*eligibleAds.size());
                    final NewAdInfo newAdInfo = eligibleAds.get(index);
                    // The show is recorded before the ad is displayed, and its response or failure
                    // is only logged.
                    new AdInfoBiz(new AdInfoBiz.OnHttpListener() {
                        @Override
                        public void onResponse(String result) {
                            LogUtil.debug(String.class,result);
                        }

                        @Override
                        public void onResponeFail(String message, int status) {
                            LogUtil.debug(String.class,message);
                        }
                    }).recordAdshow(newAdInfo.getPushId());
                    // Ad type "10" is an image and "11" is a video; any other type leaves both
                    // views as laid out, and the countdown still runs.
                    if("10".equals(newAdInfo.getAdType())){
                        imgv_bg.setVisibility(View.VISIBLE);
                        videoView.setVisibility(View.GONE);
                        //加载广告
                        Glide.with(this)
                                .load(newAdInfo.getAdPicUrl())
                                .into(imgv_bg);
                        // Content type "0" leaves the image without a click handler, so it cannot
                        // be opened.
                        if(!"0".equals(newAdInfo.getContentType())){
                            imgv_bg.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // mTimer is already set by the time a tap arrives, because
                                    // startCountDown runs at the end of initialize.
                                    mTimer.cancel();
                                    checkAdStatus(newAdInfo);
                                }
                            });
                        }

                    }else if("11".equals(newAdInfo.getAdType())){
                        imgv_bg.setVisibility(View.GONE);
                        videoView.setVisibility(View.VISIBLE);
                        startVideo(newAdInfo.getAdPicUrl());
                        if(!"0".equals(newAdInfo.getContentType())){
                            videoView.setOnTouchListener(new View.OnTouchListener() {
                                @Override
                                public boolean onTouch(View v, MotionEvent event) {
                                    // The check runs only while the video is playing, so touches
                                    // after the pause below do not start another status check;
                                    // returning false leaves the touch unconsumed.
                                    if(videoView.isPlaying()){
                                        mTimer.cancel();
                                        checkAdStatus(newAdInfo);
                                        videoView.pause();
                                    }

                                    return false;
                                }
                            });
                        }

                    }
                }
            }
        }
        startCountDown();
    }
    /**
     * Asks the server whether the ad with this push id can still be opened, and either opens it or
     * falls back to the common exit runnable.
     */
    private void checkAdStatus(final NewAdInfo newAdInfo) {
        new AdInfoBiz(new AdInfoBiz.OnHttpListener() {
            @Override
            public void onResponse(String json) {
                try {
                    JSONObject jsonObject =  new JSONObject(json);
                    int  status = jsonObject.optInt("status");
                    // Status 1 with a stored token opens the ad in the WebView and finishes. No
                    // token, any other status, a parse error or a failed request takes the normal
                    // exit path instead.
                    if(status ==1){
                        //接口检测广告是否过期
                        SharedPreferences preferences = getSharedPreferences("LOOK",0);
                        String token = preferences.getString("appToken","");

                        if (token.length()>0){
                            Intent i =new Intent(AdActivity.this, WebViewActivity.class);
                            // Content type "1" opens the portal ad page for this push id and type
                            // "2" opens the ad's outer URL; any other type starts the WebView
                            // without an adUrl extra.
                            if ("1".equals(newAdInfo.getContentType())){
                            i.putExtra("adUrl","http://m.park-portal.example/app/appAd/toAd.htm?pushId=" + newAdInfo.getPushId());
                            i.putExtra("getPushId",newAdInfo.getPushId());
                            }
                            else if ("2".equals(newAdInfo.getContentType())){
                                i.putExtra("adUrl",newAdInfo.getOuterUrl());
                                i.putExtra("getPushId",newAdInfo.getPushId());
                            }

                            startActivity(i);

                            // Finishing keeps Back from returning to the advert.
                            finish();
                        }else{
                            mHandler.postDelayed(runnable, DELAY_MILLIS);
                        }
                    }else{
                        mHandler.postDelayed(runnable, DELAY_MILLIS);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    mHandler.postDelayed(runnable, DELAY_MILLIS);
                }
            }

            @Override
            public void onResponeFail(String msg,int status) {
                // The server's failure message is shown before the normal exit continues.
                ToastUtil.showLongToast(AdActivity.this,msg);
                mHandler.postDelayed(runnable, DELAY_MILLIS);
            }
        }).checkAdStatus(newAdInfo.getPushId());
    }

    /**
     * The common exit point: with no app token stored it opens login, and otherwise it tries a
     * token login with the stored site id.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            final SharedPreferences preferences = getSharedPreferences("LOOK",0);
            final String token = preferences.getString("appToken","");
            final String siteId = preferences.getString("siteID","");


            if (!(token.length()>0)){
                Intent login = new Intent(AdActivity.this,LoginActivity.class);
                startActivity(login);
                finish();
            }
            else{
                AppTokeLogin(token,siteId);
            }
        }
    };

    /**
     * Counts down whatever is left of STAY_TIME; for example, 400 ms elapsed gives a 9600 ms
     * timer, and 10500 ms elapsed gives the 200 ms respite.
     */
    private  void startCountDown(){
        //如果当前时间点已经超过停留时间，则直接跳转
        long pastTime = SystemClock.uptimeMillis() - mStartTime;
        long remainTime = STAY_TIME - pastTime;
        if(pastTime >= STAY_TIME){
            remainTime = RESPITE_TIME;
        }

        mTimer = new CountDownTimer(remainTime, COUNTDOWN_INTERVAL) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division truncates, so 9600 ms left shows "9s".
                tvTime.setText(millisUntilFinished/ COUNTDOWN_INTERVAL + "s");
            }
            @Override
            public void onFinish() {
                tvTime.setText("0s");
                // The post goes through the handler so onDestroy can still cancel it.
                mHandler.postDelayed(runnable, DELAY_MILLIS);
            }
        };
        mTimer.start();
    }

    /**
     * AppToken登录
     */
    private void AppTokeLogin(final String appToken,final String siteId){
        LoginAppTokenLoginBiz loginAppTokenBiz = new LoginAppTokenLoginBiz(new LoginAppTokenLoginBiz.OnHttpShareListListener() {
            @Override
            public void onResponse(String result) {
                // The response body is not read; any success goes straight to the WebView.
                Intent login = new Intent(AdActivity.this,WebViewActivity.class);
                startActivity(login);
                finish();
            }

            @Override
            public void onResponeFail(String message,int status) {
                ToastUtil.show(AdActivity.this, message);
                Intent in =new Intent(AdActivity.this,LoginActivity.class);
                startActivity(in);
                finish();
            }
        });
        SharedPreferences preferences = getSharedPreferences("LOOK",0);
        String apiHost = preferences.getString("domainName","");
        // Two known domains are mapped to fixed hosts; the first already ends in "/", and the
        // second gets "/" appended after its port.
        if(apiHost.contains("m.tenant-one.example")){
            apiHost = "http://"+"www.tenant-one.example/portal-weixin/";
            if(!apiHost.substring(apiHost.length()-1,apiHost.length()).equals("/")){
                apiHost = apiHost+"/";
            }
        }else if(apiHost.contains("m.tenant-two.example")){
            apiHost = "http://"+"m.tenant-two.example:13414";
            if(!apiHost.substring(apiHost.length()-1,apiHost.length()).equals("/")){
                apiHost = apiHost+"/";
            }
        }else{
            if(!apiHost.contains("http")){
                apiHost = "http://"+apiHost;
            }
            if(!apiHost.substring(apiHost.length()-1,apiHost.length()).equals("/")){
                apiHost = apiHost+"/";
            }
        }
        // Sends the token, site id, resolved host, the platform string "ANDROID" and the screen
        // size.
        loginAppTokenBiz.request(appToken,siteId,apiHost,"ANDROID", ScreenUtils.getScreenWidthAndHeight(this));
        loginAppTokenBiz.setLoadingActivity(getClass());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the runnable and cancelling the timer keep a pending exit or a late onFinish
        // from starting a screen after this activity is gone.
        if (mHandler != null) {   //边界严谨判断，避免空指针
            mHandler.removeCallbacks(runnable);
        }
        if(mTimer != null){
            mTimer.cancel();
        }
        mTimer = null;
        // Playback is stopped and the cache listener unregistered to match the registration in
        // startVideo.
        videoView.stopPlayback();
        HttpProxyCacheServer proxy = App.getProxy(this);
        proxy.unregisterCacheListener(this);
    }

    @Override
    public void onCacheAvailable(File file, String url, int percentsAvailable) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page start here pairs with page end in onPause for Umeng's page timing.
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
    }
}
