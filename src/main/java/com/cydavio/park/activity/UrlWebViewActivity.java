/*
 * Shows one URL, passed in as "extra:url", in a BridgeWebView with a title bar, a refresh control
 * and a no-connection layout. findView sets up the web view with JavaScript, DOM storage, app
 * cache and a user agent tagged with the app version. It also installs a client that sends tel:
 * links to the dialer and switches between the page and the no-connection layout as pages start,
 * finish or fail. initialize uses those views to set the title from "extra:type", register the
 * "jsAction" bridge handler, load the URL and exchange test messages with the page. Back, from the
 * key or the back icon, walks the web history and opens WebViewActivity when none is left.
 */
package com.cydavio.park.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.cydavio.library.activity.BaseActivity;
import com.cydavio.library.utils.LogUtil;
import com.cydavio.library.utils.NetworkUtil;
import com.cydavio.park.R;
import com.lorsalin.component.webview.view.BridgeWebView;
import com.lorsalin.component.webview.webbridge.BridgeHandler;
import com.lorsalin.component.webview.webbridge.BridgeWebViewClient;
import com.lorsalin.component.webview.webbridge.CallBackFunction;
import com.lorsalin.component.webview.webbridge.DefaultHandler;
import com.tencent.smtt.sdk.WebView;
import com.umeng.analytics.MobclickAgent;

public class UrlWebViewActivity extends BaseActivity implements View.OnClickListener {


    private String mUrl;
    private BridgeWebView mWebView;
    private int mType;
    private TextView mTitleTv;

    @Override
    public void onCreate(Bundle savedInstanceState, String TAG) {
        setContentView(R.layout.activity_url_webview);


    }

    @Override
    public void findView() {
        mTitleTv = (TextView) findViewById(R.id.title_tv);
        mWebView = (BridgeWebView) findViewById(R.id.event_wv);
        findViewById(R.id.refresh_tv).setOnClickListener(this);


        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        mWebView.getSettings().setJavaScriptEnabled(true);

        mWebView.getSettings().setDomStorageEnabled(true); // 本地存储
        // 设置缓存路径
        String appCachePath = getApplicationContext().getCacheDir().getAbsolutePath();
        // The app cache lives under the application's cache directory.
        mWebView.getSettings().setAppCachePath(appCachePath);
        mWebView.getSettings().setAllowFileAccess(true);
        mWebView.getSettings().setAppCacheEnabled(true);

        mWebView.setDefaultHandler(new DefaultHandler());

        String oldUA = mWebView.getSettings().getUserAgentString();
        String androidChannelId = "2";
        String newUA = "";

        // androidChannelId is fixed to "2", so only the second case runs and the suffix is always
        // " ParkApp-yqb/".
        switch (androidChannelId) {
            case "1":
                newUA = " ParkApp/";
                break;
            case "2":
                newUA = " ParkApp-yqb/";
                break;
        }
        // The final agent is the web view's default agent, then the suffix, then the versionName
        // from getVersion, or "0" if that lookup fails.
        mWebView.getSettings().setUserAgentString(oldUA + newUA + getVersion());

        mWebView.setWebViewClient(new BridgeWebViewClient(mWebView){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtil.info(WebViewActivity.class, "WebViewActivity shouldOverrideUrlLoading url:" + url);
                // tel: links open the dialer instead of loading, and returning true tells the web
                // view the URL was handled; every other URL goes to the bridge client.
                if (url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_DIAL,
                            Uri.parse(url));
                    startActivity(intent);
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }



            @Override
            public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
                super.onPageStarted(webView, url, bitmap);
                showLoadingProgress();
                // The no-connection layout is hidden only when a network is available; offline, it
                // stays as it was, e.g. after a refresh tap.
                if (NetworkUtil.isNetworkAvaiable(UrlWebViewActivity.this)) {
                    findViewById(R.id.no_conect_layout).setVisibility(View.GONE);
                    mWebView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageFinished(WebView webView, String s) {
                super.onPageFinished(webView, s);
                // The page's own title replaces the one set from extra:type.
                mTitleTv.setText(webView.getTitle());
                dismissLoadingProgress();
            }

            @Override
            public void onReceivedError(WebView webView, int i, String s, String s1) {
                super.onReceivedError(webView, i, s, s1);
                dismissLoadingProgress();
                // On a load error, the page is hidden and the no-connection layout shown, with the
                // progress indicator closed.
                findViewById(R.id.no_conect_layout).setVisibility(View.VISIBLE);
                mWebView.setVisibility(View.GONE);
            }
        });


        findViewById(R.id.back_iv).setOnClickListener(this);


    }


    @Override
    public void initialize() {
        // Runs after findView, whose views it uses; a missing extra:url leaves mUrl null.
        mUrl = getIntent().getStringExtra("extra:url");
        mType = getIntent().getIntExtra("extra:type", 0);
        // 0 gives the title "扫描" and 1 gives "广告"; other values leave the title blank until a page
        // finishes and sets its own.
        switch (mType) {
            case 0:
                mTitleTv.setText("扫描");
                break;
            case 1:
                mTitleTv.setText("广告");
                break;
        }
        test();
        mWebView.loadUrl(mUrl);

        mWebView.registerHandler("jsAction", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                // Shows the page's data as a toast and answers with a fixed string.
                Toast.makeText(UrlWebViewActivity.this, data, Toast.LENGTH_SHORT).show();
                function.onCallBack("submitFromWeb exe, response data 中文 from Java");
            }
        });

        // Calls the page-side "testJavascriptHandler" with "a" and toasts whatever the page
        // returns.
        mWebView.callHandler("testJavascriptHandler", "a", new CallBackFunction() {
            @Override
            public void onCallBack(String data) {
                Toast.makeText(UrlWebViewActivity.this, data, Toast.LENGTH_SHORT).show();
            }

        });


        // Sends "hello" to the page through the bridge without naming a handler.
        mWebView.send("hello");

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_iv:

                // Steps back in web history while it can; only with no history left does it open
                // WebViewActivity and close this screen.
                if (mWebView.canGoBack()) {
                    mWebView.goBack();
                } else {
                    startIntent(WebViewActivity.class);
                    finish();
                }

                break;

            case R.id.refresh_tv:
                // The reload starts before the no-connection layout is shown; onPageStarted then
                // hides that layout again if a network is available, so it stays visible only
                // offline.
                mWebView.loadUrl(mUrl);
                findViewById(R.id.no_conect_layout).setVisibility(View.VISIBLE);
                mWebView.setVisibility(View.GONE);
                break;
        }
    }


    /**
     * 捕获手机按键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed in both cases, so the system never closes this activity directly; other
        // keys get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {  //这个keyCode中有很多的按键。我只判断了back这个后退按键
            if (mWebView.canGoBack()) {
                mWebView.goBack();  //返回上一个网页

            } else {
                startIntent(WebViewActivity.class);
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);

    }

    @Override
    protected void onDestroy() {
        if (mWebView != null) {
            // The web cache is cleared before the base class tears down.
            mWebView.clearCache(true);
        }
        super.onDestroy();
    }

    /**
     * Registers the "jsAction" handler, which toasts and logs the page's data and replies with a
     * fixed string.
     */
    public void test() {

        /**
         * 注册handler
         * （原生与h5web页面交互,原生接收到web调用)
         */
        mWebView.registerHandler("jsAction", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                Toast.makeText(UrlWebViewActivity.this, data, Toast.LENGTH_SHORT).show();
                Log.i("UrlWebViewActivity", "handler = submitFromWeb, data from web = " + data);
                function.onCallBack("submitFromWeb exe, response data 中文 from Java");
            }
        });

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

    /**
     * Reads this package's versionName with no extra flags; any failure is logged and "0"
     * returned.
     */
    public String getVersion() {
        try {
            PackageManager manager = this.getPackageManager();
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            return info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
            return "0";
        }
    }
}
