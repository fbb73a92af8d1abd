/*
 * Hosts a web page in a bridge-enabled WebView and connects it to native sharing, WeChat and
 * Alipay payment, image saving and in-page navigation. findView builds the WebView, the menu popup
 * and the share board, and initialize reads the intent extras, configures the title bar, loads the
 * page and registers the WeChat payment handler; initialize uses views and objects that findView
 * creates, so findView must run first. The page calls native code through the "cydavio" interface
 * and the "AppWechatPayment" bridge handler. Payment results go back to the page through
 * callHandler, whose reply sets an "extra:url" result and closes the activity. The share fields
 * title, content, imgUrl and url are written by the JS interface and read by both share paths.
 */
package com.cydavio.park.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.baoyz.actionsheet.ActionSheet;
import com.cydavio.library.activity.BaseActivity;
import com.cydavio.library.utils.CollectionUtil;
import com.cydavio.library.utils.LogUtil;
import com.cydavio.library.utils.NetworkUtil;
import com.cydavio.library.utils.ToastUtil;
import com.cydavio.park.R;
import com.cydavio.park.adapter.MenuAdapter;
import com.cydavio.park.app.App;
import com.cydavio.park.bean.Menus;
import com.cydavio.park.bean.Share;
import com.cydavio.park.bean.TitleBean;
import com.cydavio.park.common.BroadcastCode;
import com.cydavio.park.constants.AppConfig;
import com.cydavio.park.pay.AuthResult;
import com.cydavio.park.pay.PayResult;
import com.cydavio.park.utils.Base64Util;
import com.cydavio.park.utils.GsonUtil;
import com.cydavio.park.utils.OnlyouImgTool;
import com.lorsalin.component.webview.view.BridgeWebView;
import com.lorsalin.component.webview.webbridge.BridgeHandler;
import com.lorsalin.component.webview.webbridge.BridgeWebViewClient;
import com.lorsalin.component.webview.webbridge.CallBackFunction;
import com.lorsalin.component.webview.webbridge.DefaultHandler;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.open.utils.AsynLoadImg;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.Config;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class WBNextActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
/**
 * Values for Message.what that tell mHandler whether a message holds an Alipay pay result or an
 * auth result; the pay thread in startFunction posts SDK_PAY_FLAG.
 */
private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_AUTH_FLAG = 2;

    /**
     * The URL loaded at start and reloaded by the refresh button; a TitleBean extra replaces the
     * "extra:url" value with its own url.
     */
    private BridgeWebView mWebView;
    private String mUrl;
    /**
     * Raw HTML from "extra:content"; when it is non-empty it is loaded in place of mUrl, and no
     * cookie is set for it.
     */
    private String mContent;
    private TextView mTitle;
    /**
     * Optional fixed title; when it is empty, onPageFinished shows the page's own document title
     * instead.
     */
    private String urlTitle;

    private RelativeLayout mTitleRl; // 标题栏
    private ImageView mOtherIv; // 其他
    private TextView mFinishTv; // 关闭按钮
    private TextView mShareTv; // 分享
    private IWXAPI msgApi; // 微信支付
    private PopupWindow popupWindow; // pop
    private ListView mMenuLv; // pop的listview
    private MenuAdapter mMenuAdapter; // menu的adapter
    private TitleBean mTitleBean; // 标题对象
    private ShareAction shareAction; // 分享
    private UMShareAPI umShareAPI;
    /**
     * Platforms shown on the share board, rebuilt from the first menu's content by initialize or
     * by the page's app_activity_share call, then copied into shareAction's display list.
     */
    private ArrayList<SHARE_MEDIA> gShare = new ArrayList<>();
    private String url;
    /**
     * Share payload fields that stay null until the page sends app_activity_share; an empty imgUrl
     * makes both share paths fall back to the launcher icon as the thumbnail.
     */
    private String imgUrl, title, content;
    /**
     * Set by the WebChromeClient's openFileChooser overloads; holds the file-upload callback the
     * page is waiting on.
     */
    private ValueCallback<Uri> uploadMessage;
    private ValueCallback<Uri[]> uploadMessageAboveL;

    /**
     * Holds the "appToken=<token>" cookie string built in setCookie from the "LOOK" preferences.
     */
    private String mSessionId; // 登录SessionId

    /**
     * BaseActivity hook that only sets the layout; views are looked up later in findView, so
     * nothing here may touch them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState, String tag) {
        setContentView(R.layout.activity_wb_next);
    }

    /**
     * Created anew on each share_tv click, so itemsOnClick always dismisses the most recently
     * shown popup.
     */
    private RewritePopwindow mPopwindow;
    //为弹出窗口实现监听类
    private View.OnClickListener itemsOnClick=new View.OnClickListener(){

        // Handles taps inside the share popup: it first dismisses the popup and resets the window
        // alpha to 1f, then builds a thumbnail and shares through the chosen WeChat target. Ids
        // other than the two WeChat buttons only close the popup.
        public void onClick(View v) {

            mPopwindow.dismiss();
            mPopwindow.backgroundAlpha(WBNextActivity.this, 1f);
            //微信分享
            UMImage thumb;
            // With no image URL from the page, the launcher icon is decoded as the thumbnail, so a
            // share is never sent without media.
            if(TextUtils.isEmpty(imgUrl)){
                Bitmap weixinBitmap= BitmapFactory.decodeResource(getResources(),R.mipmap.ic_launcher);
                thumb = new UMImage(WBNextActivity.this, weixinBitmap);
            }else{
                 thumb = new UMImage(WBNextActivity.this, imgUrl);
            }
            switch (v.getId()) {
                case R.id.weixinghaoyou:
                    new ShareAction(WBNextActivity.this).setPlatform(SHARE_MEDIA.WEIXIN)
                            .setCallback(umShareListener).withTitle(title).withMedia(thumb).withText(content).withTargetUrl(url)//分享内容
                            .share();
                    break;
                case R.id.pengyouquan:
                    new ShareAction(WBNextActivity.this).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                            .setCallback(umShareListener).withTitle(title).withMedia(thumb).withText(content).withTargetUrl(url)//分享内容
                            .share();
                    break;
                default:
                    break;
            }
        }

    };


    /**
     * Builds every view and SDK object that initialize depends on: the WeChat API, the share
     * board, the share progress dialog, WebView settings and bridge, the user agent, title-bar
     * listeners, the menu popup, and the web and long-press clients.
     */
    @Override
    public void findView() {
        msgApi = WXAPIFactory.createWXAPI(this, null);
        msgApi.registerApp("YOUR_WECHAT_APP_ID");
        umShareAPI = UMShareAPI.get(this);// 初始化
        initShareBoard();
        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("分享");
        progressDialog.setMessage("加载中...");
        // Config.dialog is a static field of the share library, so this dialog is shown for any
        // share started while this activity is the last one to set it.
        Config.dialog = progressDialog;
        mWebView = (BridgeWebView) findViewById(R.id.event_wv);
        mTitle = (TextView) findViewById(R.id.title_tv);
        findViewById(R.id.refresh_tv).setOnClickListener(this);
        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        // 1024 * 1024 * 8 = 8,388,608 bytes, an 8 MiB cap on the application cache whose directory
        // is set just below.
        webSettings.setAppCacheMaxSize(1024 * 1024 * 8);

        String appCacheDir = this.getApplicationContext().getCacheDir().getAbsolutePath();
        // getDir creates or opens a private "database" directory in the app's data area; the
        // WebView keeps its database storage there.
        String dir = this.mWebView.getContext().getDir("database", Context.MODE_PRIVATE).getPath();

        mWebView.getSettings().setDatabasePath(dir);

        mWebView.getSettings().setAppCachePath(appCacheDir);
        mWebView.getSettings().setAllowFileAccess(true);
        mWebView.getSettings().setAppCacheEnabled(true);

        //默认的JS消息处理
        mWebView.setDefaultHandler(new DefaultHandler());

        //js交互接口 cydavio 为 h5端调用的Name
        mWebView.addJavascriptInterface(new JavaScriptInterface(), "cydavio");
        String userAgentString = mWebView.getSettings().getUserAgentString();
        // 按应用区分 UserAgent 标识
        String userAgent = "";
        // The suffix depends on the app type: "2" or "3" pick a marker that begins with a space,
        // and any other value leaves it empty. In that case the version name is joined directly to
        // the original string with no separating space.
        switch (AppConfig.APPTYPE_INFO) {
            case "2":
                userAgent = " Onlyou-yqb/";
                break;
            case "3":
                userAgent = " Onlyou/";
                break;
        }
        mWebView.getSettings().setUserAgentString(userAgentString + userAgent + getVersion());
        mTitleRl = (RelativeLayout) findViewById(R.id.title_rl);
        mOtherIv = (ImageView) findViewById(R.id.other_iv);
        mFinishTv = (TextView) findViewById(R.id.finish_tv);
        mShareTv = (TextView) findViewById(R.id.share_tv);
        mOtherIv.setOnClickListener(this);
        mFinishTv.setOnClickListener(this);
        mShareTv.setOnClickListener(this);
        findViewById(R.id.back_iv).setOnClickListener(this);

        // 初始化pop
        View view = LayoutInflater.from(WBNextActivity.this).inflate(R.layout.pop_menu, null);
        // The final true makes the popup focusable, so it takes key and touch focus while shown.
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mMenuLv = (ListView) view.findViewById(R.id.menu_lv);
        mMenuAdapter = new MenuAdapter(this);
        mMenuLv.setAdapter(mMenuAdapter);
        mMenuLv.setOnItemClickListener(this);
        popupWindow.setTouchable(true);
        // 0xffffff has a zero alpha byte, so this background is fully transparent; giving the
        // popup a non-null background lets it close on outside touches.
        ColorDrawable dw = new ColorDrawable(0xffffff);
        popupWindow.setBackgroundDrawable(dw);
        // Saving passwords is switched off only on API 18 and below.
        if (Build.VERSION.SDK_INT <= 18) {
            mWebView.getSettings().setSavePassword(false);
        }
        // Each openFileChooser overload only stores the upload callback in uploadMessage; the
        // accept type and capture arguments are ignored.
        mWebView.setWebChromeClient(new WebChromeClient() {
            public void openFileChooser(ValueCallback<Uri> uploadFile) {
                uploadMessage = uploadFile;
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
                uploadMessage = uploadMsg;

            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                uploadMessage = uploadMsg;
            }

        });

        mWebView.setWebViewClient(new BridgeWebViewClient(mWebView) {

            // Logs each navigation and leaves the decision to BridgeWebViewClient, which handles
            // the bridge's own message URLs.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtil.info(WebViewActivity.class, "WebViewActivity shouldOverrideUrlLoading url:" + url);
                return super.shouldOverrideUrlLoading(view, url);
            }

            // Shows the loading indicator for every page start. When offline it does nothing more,
            // which leaves any earlier error layout in place. When online it either closes the
            // activity on an appWebviewClose URL or restores the WebView and hides the
            // no-connection layout.
            public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
                super.onPageStarted(webView, url, bitmap);
                showLoadingProgress();
                if (!NetworkUtil.isNetworkAvaiable(WBNextActivity.this)) {
                    //不做处理
                } else {
                    if (url.contains("appWebviewClose")) {
                        int index = url.indexOf("appWebviewClose");
                        // Skips the 15 characters of "appWebviewClose" plus one separator and
                        // reads the single digit after them. For "...appWebviewClose=1", that
                        // digit is 1, so the URL is returned as "extra:url" with RESULT_OK and the
                        // activity finishes. Any other digit just lets the page load.
                        int code = Integer.valueOf(url.substring(index + 15 + 1, index + 15 + 2));
                        if (code == 1) {
                            Intent intent = new Intent();
                            intent.putExtra("extra:url", url);
                            setResult(Activity.RESULT_OK, intent);
                            finish();
                        }
                    } else {
                        findViewById(R.id.no_conect_layout).setVisibility(View.GONE);
                        mWebView.setVisibility(View.VISIBLE);
                    }
                }
            }

            // The fixed urlTitle wins over the document title; the loading indicator started in
            // onPageStarted is dismissed here.
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (TextUtils.isEmpty(urlTitle)) {
                    mTitle.setText(view.getTitle());
                } else {
                    mTitle.setText(urlTitle);
                }
                dismissLoadingProgress();
            }

            // On a load error the WebView is hidden and the no-connection layout, whose refresh
            // button reloads mUrl, is shown.
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                dismissLoadingProgress();
                findViewById(R.id.no_conect_layout).setVisibility(View.VISIBLE);
                mWebView.setVisibility(View.GONE);
            }
        });
        // Only long presses on images open the save sheet, but the method returns true in every
        // case, so the WebView's default long-press handling never runs.
        mWebView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                hitTestResult = mWebView.getHitTestResult();
                if (hitTestResult.getType() == WebView.HitTestResult.IMAGE_TYPE) {
                    // The theme is set before the builder runs so the action sheet takes the
                    // iOS7-style attributes.
                    setTheme(R.style.ActionSheetStyleiOS7);
                    ActionSheet.createBuilder(WBNextActivity.this, getSupportFragmentManager())
                            .setCancelButtonTitle("取消")
                            .setCancelableOnTouchOutside(true)
                            .setOtherButtonTitles("保存图片")
                            .setListener(new ActionSheet.ActionSheetListener() {
                                @Override
                                public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
                                }

                                @Override
                                public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                                    switch (index) {
                                        case 0:
                                            // For an image hit, getExtra gives the image's URL or
                                            // data URI, and saveImgToGallery accepts both forms.
                                            saveImgToGallery(hitTestResult.getExtra());
                                            break;
                                    }
                                }
                            }).show();
                }
                return true;
            }
        });
    }

    private WebView.HitTestResult hitTestResult;

    /**
     * Loads the bitmap on an IO thread and saves it on the main thread. For a data URI such as
     * "data:image/png;base64,<payload>", only the text after the first comma is decoded; any other
     * string is fetched as a URL. The success toast comes from the completion action after the
     * save, and any thrown error shows the failure toast.
     */
    private void saveImgToGallery(final String extra) {
        Observable.fromCallable(new Callable<Bitmap>() {
            @Override
            public Bitmap call() throws Exception {
                if (extra.contains("base64")) {
                    return Base64Util.stringtoBitmap(extra.substring(extra.indexOf(",") + 1));
                }
                return AsynLoadImg.getbitmap(extra);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Bitmap>() {
                    @Override
                    public void call(Bitmap bitmap) {
                        OnlyouImgTool.saveImageToGallery(WBNextActivity.this, bitmap);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Toast.makeText(WBNextActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
                    }
                }, new Action0() {
                    @Override
                    public void call() {
                        Toast.makeText(WBNextActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Reads the launch extras and configures the screen from them. A TitleBean replaces mUrl with
     * its own url and decides the toolbar: appTooleBar == 1 shows it, anything else hides it. Then
     * either the HTML content or the URL is loaded, and the WeChat payment handler is registered
     * last.
     */
    @Override
    public void initialize() {
        mUrl = getIntent().getStringExtra("extra:url");
        mContent = getIntent().getStringExtra("extra:content");
        urlTitle = getIntent().getStringExtra("extra:url_title");
        mTitleBean = (TitleBean) getIntent().getParcelableExtra("extra:title_item");
        if (mTitleBean != null) {
            mUrl = mTitleBean.url;
            // 初始化标题栏title对象
            if (mTitleBean.appTooleBar == 1) {
                mTitleRl.setVisibility(View.VISIBLE);
            } else {
                mTitleRl.setVisibility(View.GONE);
            }
            if (!CollectionUtil.isEmpty(mTitleBean.menus)) {
                // One menu shows the plain share button. Two or more show the overflow icon whose
                // popup lists every menu name, and any item in that popup opens the same share
                // board.
                if (mTitleBean.menus.size() == 1) {
                    mShareTv.setVisibility(View.VISIBLE);
                    mOtherIv.setVisibility(View.INVISIBLE);
                } else {
                    mShareTv.setVisibility(View.INVISIBLE);
                    mOtherIv.setVisibility(View.VISIBLE);
                }
                for (Menus menu : mTitleBean.menus) {
                    mMenuAdapter.addString(menu.name);
                }

                // Only the first menu's content chooses platforms, adding them in a fixed order
                // (timeline, app message, QQ, QZone, Sina). For example, content holding
                // "onMenuShareQQ" and "onMenuShareTimeline" yields [WEIXIN_CIRCLE, QQ]. Content
                // with none of the tokens leaves an empty display list.
                if (!CollectionUtil.isEmpty(mTitleBean.menus.get(0).content)) {
                    gShare.clear();
                    if (mTitleBean.menus.get(0).content.contains("onMenuShareTimeline")) {
                        gShare.add(SHARE_MEDIA.WEIXIN_CIRCLE);
                    }
                    if (mTitleBean.menus.get(0).content.contains("onMenuShareAppMessage")) {
                        gShare.add(SHARE_MEDIA.WEIXIN);
                    }
                    if (mTitleBean.menus.get(0).content.contains("onMenuShareQQ")) {
                        gShare.add(SHARE_MEDIA.QQ);
                    }
                    if (mTitleBean.menus.get(0).content.contains("onMenuShareQZone")) {
                        gShare.add(SHARE_MEDIA.QZONE);
                    }
                    if (mTitleBean.menus.get(0).content.contains("onMenuShareSina")) {
                        gShare.add(SHARE_MEDIA.SINA);
                    }
                    SHARE_MEDIA[] shares = gShare.toArray(new SHARE_MEDIA[0]);
                    shareAction.setDisplayList(shares);
                }
            }
        }
        // Raw HTML is loaded with loadData and the fixed title is shown at once. No cookie is set
        // on this path, and the refresh button still reloads mUrl rather than this content.
        if (!TextUtils.isEmpty(mContent)) {
            mTitle.setText(urlTitle);
            mWebView.loadData(mContent, "text/html", "UTF-8");
        } else {
            loadUrl(mWebView, mUrl);
        }
        weixinPayJs();

    }

    /**
     * The cookie is written before loadUrl so the first request already carries the session token.
     */
    private void loadUrl(WebView webview, String url) {
        setCookie(webview);
        webview.loadUrl(url);
    }


    /**
     * 设置Cookie
     *
     * @param webview
     */
    private void setCookie(WebView webview) {
        // Runs only for a logged-in user. A missing token still writes the cookie as "appToken="
        // with an empty value. Below Lollipop the cookie is pushed through CookieSyncManager.sync,
        // and on newer versions through flush.
        if (App.getInstance().isLogined()) {
            mSessionId = "appToken=" + getSharedPreferences("LOOK", MODE_PRIVATE).getString("appToken", "");
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                CookieSyncManager.createInstance(webview.getContext());
                CookieManager cookieManager = CookieManager.getInstance();
                cookieManager.setAcceptCookie(true);
                cookieManager.setCookie("http://m.parkapp.example/", mSessionId);
                CookieSyncManager.getInstance().sync();
            } else {
                CookieManager cookieManager = android.webkit.CookieManager.getInstance();
                cookieManager.setAcceptCookie(true);
                cookieManager.setCookie("http://m.parkapp.example/", mSessionId);
                cookieManager.flush();
            }
        }
    }


    /**
     * 微信支付订单号
     */
    private String mOrderNo;

    /**
     * Registers "AppWechatPayment". The page sends a JSON object whose "data" value holds orderNo
     * and a "param" object with appid, partnerid, prepayid, noncestr, timestamp, package and sign.
     * optString returns a nested object's text, so "data" and "param" may be objects or JSON
     * strings. Any missing key throws JSONException, which is logged, and then no request is sent.
     * The bridge callback is never called here; the result arrives later as a broadcast.
     */
    private void weixinPayJs() {
        mWebView.registerHandler("AppWechatPayment", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                System.out.print(data);
                try {
                    JSONObject objects = new JSONObject(data);
                    String dataString = objects.optString("data");
                    JSONObject dataJson = new JSONObject(dataString);

                    // Kept so onReceiveBroadcast can send the order number back to the page once
                    // WeChat reports success.
                    mOrderNo = dataJson.optString("orderNo");

                    // 微信支付参数
                    String param = dataJson.optString("param");
                    JSONObject jsonObject = new JSONObject(param);
                    PayReq payReq = new PayReq();
                    payReq.appId = jsonObject.getString("appid");
                    payReq.partnerId = jsonObject.getString("partnerid");
                    payReq.prepayId = jsonObject.getString("prepayid");
                    payReq.nonceStr = jsonObject.getString("noncestr");
                    payReq.timeStamp = jsonObject.getString("timestamp");
                    payReq.packageValue = jsonObject.getString("package");
                    payReq.sign = jsonObject.getString("sign");
                    msgApi.sendReq(payReq);
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }

        });
    }

    /**
     * 供 h5 调用的 JS 接口
     */

    public class JavaScriptInterface {
        /**
         * Dispatches page calls by code: "app_activity_share" sets up the menus and share payload,
         * "APP_AliPay" starts a payment, and "app_target" opens a child page. Other codes are
         * ignored. JavascriptInterface methods run off the UI thread, so the share setup is posted
         * with runOnUiThread.
         */
        @JavascriptInterface
        public void startFunction(String code, String extend) {
            LogUtil.info(WebViewActivity.class, "WebViewActivity startFunction==code:" + code + "  extend:" + extend);
            if (code.equals("app_activity_share")) {
                if (!TextUtils.isEmpty(extend)) {
                    final Share share = GsonUtil.parse(extend, Share.class);
                    runOnUiThread(new Runnable() {
                        public void run() {
                            // Same menu logic as initialize, except the adapter is cleared first
                            // so repeated calls replace the popup list instead of adding to it.
                            if (!CollectionUtil.isEmpty(share.menus)) {
                                if (share.menus.size() == 1) {
                                    mShareTv.setVisibility(View.VISIBLE);
                                    mOtherIv.setVisibility(View.INVISIBLE);
                                } else {
                                    mShareTv.setVisibility(View.INVISIBLE);
                                    mOtherIv.setVisibility(View.VISIBLE);
                                }
                                mMenuAdapter.clear();
                                for (Menus menu : share.menus) {
                                    mMenuAdapter.addString(menu.name);
                                }

                                if (!CollectionUtil.isEmpty(share.menus.get(0).content)) {
                                    gShare.clear();
                                    if (share.menus.get(0).content.contains("onMenuShareTimeline")) {
                                        gShare.add(SHARE_MEDIA.WEIXIN_CIRCLE);
                                    }
                                    if (share.menus.get(0).content.contains("onMenuShareAppMessage")) {
                                        gShare.add(SHARE_MEDIA.WEIXIN);
                                    }
                                    if (share.menus.get(0).content.contains("onMenuShareQQ")) {
                                        gShare.add(SHARE_MEDIA.QQ);
                                    }
                                    if (share.menus.get(0).content.contains("onMenuShareQZone")) {
                                        gShare.add(SHARE_MEDIA.QZONE);
                                    }
                                    if (share.menus.get(0).content.contains("onMenuShareSina")) {
                                        gShare.add(SHARE_MEDIA.SINA);
                                    }
                                    SHARE_MEDIA[] shares = gShare.toArray(new SHARE_MEDIA[0]);
                                    shareAction.setDisplayList(shares);
                                }
                            }
                            // Only non-empty fields overwrite the payload, so a later call that
                            // omits a field keeps the value from an earlier call.
                            if (share.shareContent != null) {
                                if (!TextUtils.isEmpty(share.shareContent.title)) {
                                    title = share.shareContent.title;
                                }
                                if (!TextUtils.isEmpty(share.shareContent.content)) {
                                    content = share.shareContent.content;
                                }
                                if (!TextUtils.isEmpty(share.shareContent.imgUrl)) {
                                    imgUrl = share.shareContent.imgUrl;
                                }
                                if (!TextUtils.isEmpty(share.shareContent.url)) {
                                    url = share.shareContent.url;
                                }
                            }
                        }
                    });
                }
            } else if (code.equals("APP_AliPay")) {
                // payInfo is read from the JSON argument and URL-decoded before use. PayTask.payV2
                // blocks, so it runs on a new thread, and its result map is posted to mHandler as
                // SDK_PAY_FLAG for handling on the main thread. Malformed JSON or a bad encoding
                // is logged, and no payment starts.
                try {
                    JSONObject object = new JSONObject(extend);
                    payInfo = object.optString("payInfo");
                    payInfo = URLDecoder.decode(payInfo, "utf-8");
                    Runnable payRunnable = new Runnable() {

                        @Override
                        public void run() {
                            PayTask alipay = new PayTask(WBNextActivity.this);
                            Map<String, String> result = alipay.payV2(payInfo, true);
                            Log.i("msp", result.toString());
                            Message msg = new Message();
                            msg.what = SDK_PAY_FLAG;
                            msg.obj = result;
                            mHandler.sendMessage(msg);
                        }
                    };
                    // 必须异步调用
                    Thread payThread = new Thread(payRunnable);
                    payThread.start();
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            } else if (code.equals("app_target")) {
                // Opens a new instance of this activity configured by the parsed TitleBean, with
                // request code 13. Its result reaches onActivityResult, which only forwards it to
                // the share SDK.
                TitleBean bean = GsonUtil.parse(extend, TitleBean.class);
                Intent intent = new Intent(WBNextActivity.this, WBNextActivity.class);
                intent.putExtra("extra:title_item", bean);
                startActivityForResult(intent, 13);
            }
        }
    }

    /**
     * When the WebView has history, this only reveals the close button and does not navigate back;
     * otherwise the activity finishes.
     */
    @Override
    public void actionFinish(View view) {
        super.actionFinish(view);
        if (mWebView.canGoBack()) {
            mFinishTv.setVisibility(View.VISIBLE);
        } else {
            finish();
        }
    }

    /**
     * Refresh reloads mUrl, then hides the WebView behind the no-connection layout; onPageStarted
     * brings the WebView back when the network is available. Back goes one page back in history
     * and reveals the close button, or finishes when there is no history. Close always finishes.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.refresh_tv:
                mWebView.loadUrl(mUrl);
                findViewById(R.id.no_conect_layout).setVisibility(View.VISIBLE);
                mWebView.setVisibility(View.GONE);
                break;
            case R.id.back_iv:
                if (mWebView.canGoBack()) {
                    mWebView.goBack();
                    mFinishTv.setVisibility(View.VISIBLE);
                } else {
                    finish();
                }
                break;
            case R.id.other_iv:
                popupWindow.showAsDropDown(v);
                break;
            case R.id.finish_tv:
                finish();
                break;
            case R.id.share_tv:
                //实例化SelectPicPopupWindow
                mPopwindow = new RewritePopwindow(WBNextActivity.this, itemsOnClick);
                //显示窗口
                mPopwindow.showAtLocation(mWebView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); //设置layout在PopupWindow中显示的位置
                break;
        }
    }

    /**
     * Shared callback for every share started from either the popup or the board; it only shows a
     * toast for success, failure or cancel.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            Toast.makeText(WBNextActivity.this, " 分享成功啦", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(WBNextActivity.this, " 分享失败啦", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(WBNextActivity.this, " 分享取消了", Toast.LENGTH_SHORT).show();

        }
    };

    /**
     * The position is ignored: any menu item opens the share board, then closes the menu popup.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        shareAction.open();
        popupWindow.dismiss();
    }

    /**
     * Back always returns true: it goes back in WebView history when possible and otherwise
     * finishes. Unlike back_iv, it does not reveal the close button.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mWebView.canGoBack()) {
                mWebView.goBack();
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The null check covers the payment callbacks, which may already have destroyed the WebView
     * and set the field to null. The cache is cleared before destroy because a destroyed WebView
     * can no longer be used.
     */
    @Override
    protected void onDestroy() {
        if (mWebView != null) {
            mWebView.clearCache(true);
            mWebView.destroy();
            mWebView = null;
        }
        super.onDestroy();
    }

    /**
     * Starts with all five platforms; initialize and app_activity_share narrow the list later from
     * menu content.
     */
    private void initShareBoard() {
        shareAction = new ShareAction(this)
                .setDisplayList(SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.WEIXIN,
                        SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.SINA)
                .setShareboardclickCallback(shareBoardlistener);
    }

    /**
     * Shares the current payload to the tapped platform with the same thumbnail fallback as the
     * popup. Both WeChat targets first check that WeChat is installed, and if it is not, nothing
     * happens and no message is shown. QQ, QZone and Sina share without that check.
     */
    private ShareBoardlistener shareBoardlistener = new ShareBoardlistener() {
        @Override
        public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
            UMImage thumb;
            if (TextUtils.isEmpty(imgUrl)) {
                Bitmap weixinBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
                thumb = new UMImage(WBNextActivity.this, weixinBitmap);
            } else {
                thumb = new UMImage(WBNextActivity.this, imgUrl);
            }
            if (snsPlatform.mPlatform.equals(SHARE_MEDIA.QQ)) {
                new ShareAction(WBNextActivity.this).setPlatform(SHARE_MEDIA.QQ)
                        .setCallback(umShareListener).withTitle(title).withText(content).withTargetUrl(url).withMedia(thumb).share();
            } else if (snsPlatform.mPlatform.equals(SHARE_MEDIA.QZONE)) {
                new ShareAction(WBNextActivity.this).setPlatform(SHARE_MEDIA.QZONE)
                        .setCallback(umShareListener).withTitle(title).withText(content).withTargetUrl(url).withMedia(thumb).share();
            } else if (snsPlatform.mPlatform.equals(SHARE_MEDIA.WEIXIN)) {
                boolean install = umShareAPI.isInstall(WBNextActivity.this, SHARE_MEDIA.WEIXIN);
                if (install) {
                    new ShareAction(WBNextActivity.this).setPlatform(SHARE_MEDIA.WEIXIN)
                            .setCallback(umShareListener).withTitle(title).withText(content).withTargetUrl(url).withMedia(thumb).share();
                } else {
                    // 没有安装微信
                }
            } else if (snsPlatform.mPlatform.equals(SHARE_MEDIA.WEIXIN_CIRCLE)) {
                boolean install = umShareAPI.isInstall(WBNextActivity.this, SHARE_MEDIA.WEIXIN);
                if (install) {
                    new ShareAction(WBNextActivity.this).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                            .setCallback(umShareListener).withTitle(title).withText(content).withTargetUrl(url).withMedia(thumb).share();
                } else {
                    // 没有安装微信
                }
            } else if (snsPlatform.mPlatform.equals(SHARE_MEDIA.SINA)) {
                new ShareAction(WBNextActivity.this).setPlatform(SHARE_MEDIA.SINA)
                        .setCallback(umShareListener).withTitle(title).withText(content).withTargetUrl(url).withMedia(thumb).share();
            }
        }
    };

    /**
     * The share SDK needs the results of its login and share screens to finish a share, so every
     * result is forwarded to it, including results from child pages.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);

    }

    /**
     * Handles WeChat payment outcome broadcasts. On success the page's "AppWechatPaySuccess"
     * handler gets {"data": orderNo, "success": "1", "code": "200"}. The page's reply is parsed
     * for "url", which becomes the RESULT_OK extra, and then the activity finishes and the WebView
     * is destroyed. A reply that is not JSON is logged, and the activity stays open. Error and
     * cancel only show a toast.
     */
    @Override
    public void onReceiveBroadcast(int type, Bundle data) {
        switch (type) {
            case BroadcastCode.WXPAY_SUCCESS_CODE:
                JSONObject payCallBackJson = null;
                try {
                    payCallBackJson = new JSONObject();
                    payCallBackJson.put("data", mOrderNo);
                    payCallBackJson.put("success", "1");
                    payCallBackJson.put("code", "200");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mWebView.callHandler("AppWechatPaySuccess", payCallBackJson.toString(), new CallBackFunction() {
                    @Override
                    public void onCallBack(String data) {
                        // 根据data跳转到地址
                        try {
                            JSONObject json = new JSONObject(data);
                            String url = json.optString("url");
                            Intent intent = new Intent();
                            intent.putExtra("extra:url", url);
                            setResult(Activity.RESULT_OK, intent);
                            finish();
                            if (mWebView != null) {
                                mWebView.destroy();
                                mWebView = null;
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
                break;
            case BroadcastCode.WXPAY_ERR_CODE:
                ToastUtil.show(WBNextActivity.this, "支付失败");
                break;
            case BroadcastCode.WXPAY_CANCEL_CODE:
                ToastUtil.show(WBNextActivity.this, "用户取消了支付");
                break;
        }
    }


    /**
     * The page-start event is sent before the session resume, so timing for this screen starts
     * only within an active session.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG); //统计页面
        MobclickAgent.onResume(this);          //统计时长

    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG); // 保证 onPageEnd 在 MobclickAgent.onPause 之前调用
        MobclickAgent.onPause(this);
    }

    /**
     * 处理支付宝支付与授权结果
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        // Runs on the main thread, because the Handler was built there with no looper argument. A
        // resultStatus of "9000" is the success case named by the existing comment. It sends the
        // page "AppAlipayPaySuccess" with empty data and then follows the same reply, result and
        // finish steps as the WeChat path. Any other status only shows a failure toast.
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        Toast.makeText(WBNextActivity.this, "支付成功", Toast.LENGTH_SHORT).show();

                        JSONObject payCallBackJson = null;
                        try {
                            payCallBackJson = new JSONObject();
                            payCallBackJson.put("data", "");
                            payCallBackJson.put("success", "1");
                            payCallBackJson.put("code", "200");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        mWebView.callHandler("AppAlipayPaySuccess", payCallBackJson.toString(), new CallBackFunction() {
                            @Override
                            public void onCallBack(String data) {
                                // 根据data跳转到地址
                                try {
                                    JSONObject json = new JSONObject(data);
                                    String url = json.optString("url");
                                    Intent intent = new Intent();
                                    intent.putExtra("extra:url", url);
                                    setResult(Activity.RESULT_OK, intent);
                                    finish();
                                    if (mWebView != null) {
                                        mWebView.destroy();
                                        mWebView = null;
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                    } else {
                        // 该笔订单真实的支付结果，需要依赖服务端的异步通知。
                        Toast.makeText(WBNextActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                // Counts as success only when both resultStatus is "9000" and the result code is
                // "200". Both outcomes show the auth code in a toast.
                case SDK_AUTH_FLAG: {
                    @SuppressWarnings("unchecked")
                    AuthResult authResult = new AuthResult((Map<String, String>) msg.obj, true);
                    String resultStatus = authResult.getResultStatus();
                    // 判断resultStatus 为“9000”且result_code 为“200”则代表授权成功
                    if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(authResult.getResultCode(), "200")) {
                        Toast.makeText(WBNextActivity.this,
                                "授权成功\n" + String.format("authCode:%s", authResult.getAuthCode()), Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        // 其他状态值则为授权失败
                        Toast.makeText(WBNextActivity.this,
                                "授权失败" + String.format("authCode:%s", authResult.getAuthCode()), Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };
    /**
     * 支付宝的支付信息对象
     **/
    private String payInfo;

    /**
     * Returns the manifest versionName for the user agent. Any exception, including a missing
     * package, is logged and gives "0", so building the user agent never fails here.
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
