/*
 * Hosts the app's main web portal in a bridge-enabled WebView and answers the page's native
 * requests. findView sets up the view, user agent, page client, long-press image saving and a
 * first-run privacy dialog. initialize then builds the portal address from the stored domain, sets
 * the login cookie, loads the page and registers the named bridge handlers the page can call. Much
 * state is shared through the "LOOK" and "LASTLOOK" preference files, which hold the token, site
 * and image settings that handlers read, rewrite or clear. Several flows span calls: a handler
 * parks the page's callback in a field (locationCallback, headPortraitCallback), and a later
 * location, dialog or photo result answers through it.
 */
package com.cydavio.park.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.baoyz.actionsheet.ActionSheet;
import com.cydavio.library.activity.BaseTakePhotoActivity;
import com.cydavio.library.http.parse.JsonParse;
import com.cydavio.library.utils.CustomHelper;
import com.cydavio.library.utils.DialogUtil;
import com.cydavio.library.utils.FileChooseUtil;
import com.cydavio.library.utils.LogUtil;
import com.cydavio.library.utils.MediaUtility;
import com.cydavio.library.utils.NetworkUtil;
import com.cydavio.library.utils.OpenFileWebChromeClient;
import com.cydavio.library.utils.ToastUtil;
import com.cydavio.park.R;
import com.cydavio.park.app.App;
import com.cydavio.park.app.DownloadReceiver;
import com.cydavio.park.app.NetworkConnectChangedReceiver;
import com.cydavio.park.app.OnLocationListener;
import com.cydavio.park.bean.Ad;
import com.cydavio.park.bean.Info;
import com.cydavio.park.bean.TitleBean;
import com.cydavio.park.bean.Version;
import com.cydavio.park.biz.AdInfoBiz;
import com.cydavio.park.biz.AppAdListBiz;
import com.cydavio.park.biz.CityCodeSiteExistBiz;
import com.cydavio.park.biz.LoginUserLoginOutBiz;
import com.cydavio.park.biz.PrivacyBiz;
import com.cydavio.park.biz.ShareBiz;
import com.cydavio.park.biz.VersionBiz;
import com.cydavio.park.common.TakePhotoDialog;
import com.cydavio.park.constants.ActivityRequestCode;
import com.cydavio.park.db.DaoSharedPreferences;
import com.cydavio.park.utils.Base64Util;
import com.cydavio.park.utils.DownloadBroadcast;
import com.cydavio.park.utils.GsonUtil;
import com.cydavio.park.utils.OnlyouImgTool;
import com.cydavio.park.utils.OnlyouUpdateManager;
import com.jph.takephoto.model.TResult;
import com.lorsalin.component.webview.view.BridgeWebView;
import com.lorsalin.component.webview.webbridge.BridgeHandler;
import com.lorsalin.component.webview.webbridge.BridgeWebViewClient;
import com.lorsalin.component.webview.webbridge.CallBackFunction;
import com.lorsalin.component.webview.webbridge.DefaultHandler;
import com.tencent.open.utils.AsynLoadImg;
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

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;
import java.util.concurrent.Callable;

import me.weyye.hipermission.HiPermission;
import me.weyye.hipermission.PermissionCallback;
import me.weyye.hipermission.PermissonItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * The activity owns the bridge WebView and implements the click, location and action-sheet
 * callbacks itself, so it can be passed directly to views, App and ActionSheet. Bridge replies in
 * this class use one JSON shape: a string "success" ("1" or "0"), a string "code" ("200" on
 * success) and a "data" payload.
 */
@SuppressLint("JavascriptInterface")
public class WebViewActivity extends BaseTakePhotoActivity implements View.OnClickListener, OnLocationListener,
        ActionSheet.ActionSheetListener {
    /**
     * Bound in findView; initialize and every handler registration use it, so findView must have
     * run before them.
     */
    private BridgeWebView mWebView;
    /**
     * Portal address built in initialize. onPageFinished compares page hosts against it, the
     * refresh button reloads it, and the share listener reads cookies for it.
     */
    private String mUrl;
    /**
     * Holds the cookie string "appToken=<token>" that setCookie builds when the user is logged in.
     */
    private String mSessionId;
    /**
     * When true, back handling ignores web history and goes straight to the exit or finish branch;
     * it defaults to false.
     */
    private boolean mIsClose;
    private FileChooseUtil mFileChooseUtil;
    private ImageView mTempIv;
    /**
     * Token taken from the cookie after a successful share. It keeps its last value if a later
     * cookie has no appToken entry.
     */
    private String mToken;
    /**
     * content, title, imgUrl and url are the share payload. startFunction fills them from the
     * page's "app_share" request, and itemsOnClick and shareBoardlistener read them when building
     * a share.
     */
    private String content;
    private String title;
    private String imgUrl;
    private String url;
    private String mExtend;
    /**
     * Set to true by every startFunction call, whatever the code.
     */
    private boolean mIsShow;
    private UMShareAPI umShareAPI;
    private PrivacyBiz privacyBiz;
    private ShareAction shareAction;
    /**
     * logo, login and applogin hold remote image addresses read from "LOOK" in initialize; the
     * background task there downloads them.
     */
    private String logo;
    private String login;
    private String applogin;
    private ShareBiz mShareBiz;

    /**
     * Share popup created in startFunction; itemsOnClick dismisses it before it shares.
     */
    private RewritePopwindow mPopwindow;
    /**
     * mUploadMessage is declared without being read or written in this class; the file-chooser
     * callbacks that onActivityResult answers live on mOpenFileWebChromeClient.
     */
    private ValueCallback<Uri> mUploadMessage;
    /**
     * Chrome client that holds the page's pending file-chooser callbacks; onActivityResult answers
     * them for REQUEST_CODE_PICK_IMAGE.
     */
    private OpenFileWebChromeClient mOpenFileWebChromeClient = new OpenFileWebChromeClient(this);
    /**
     * Request code under which onActivityResult returns a picked file to the page's file chooser.
     */
    private static final int REQUEST_CODE_PICK_IMAGE = 1;
    /**
     * Request code for WBNextActivity opened by "app_target"; its result URL is sent back to the
     * page as "appSkipPage".
     */
    private static final int REQUEST_CODE_APP_TARGET = 13;

    /**
     * The layout is set first because findView looks its views up in it. When an "adUrl" extra is
     * present, the ad click is recorded under the "getPushId" extra, and the ad opens in
     * UrlWebViewActivity with type 3 on top of this activity, which keeps running underneath.
     */
    @Override
    public void onCreate(Bundle savedInstanceState, String tag) {
        setContentView(R.layout.web_view_activity);

        requestLoc();

        // The photo helper must get the saved state before customHelper.TakePhoto uses it for the
        // camera or album.
        getTakePhoto().onCreate(savedInstanceState);
        String adUrl = getIntent().getStringExtra("adUrl");
        if(adUrl != null){
            AdInfoBiz adInfoBiz = new AdInfoBiz(new AdInfoBiz.OnHttpListener() {
                @Override
                public void onResponse(String s) {
                    LogUtil.debug(String.class,s);
                }

                @Override
                public void onResponeFail(String message, int code) {
                    LogUtil.debug(String.class,message);
                }
            });
            adInfoBiz.recordAdClick(getIntent().getStringExtra("getPushId"));
            Intent intent = new Intent(this, UrlWebViewActivity.class);
            intent.putExtra("extra:url", adUrl);
            intent.putExtra("extra:type", 3);
            startActivity(intent);
        }
    }

    /**
     * Only ActivityRequestCode.PERMISSION is handled. A grant saves the bitmap held in saveBitmap
     * to the gallery; a denial, or an empty result array, shows a failure toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case ActivityRequestCode.PERMISSION:
                // grantResults can be empty when the request is interrupted, so the length is
                // checked before index 0 is read.
                if (grantResults.length>0&&grantResults[0]==PackageManager.PERMISSION_GRANTED){
                    OnlyouImgTool.saveImageToGallery(WebViewActivity.this, saveBitmap);
                }else{

                    Toast.makeText(this,"图片保存失败",Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void findView() {
        // customHelper must exist before any permission callback calls customHelper.TakePhoto.
        customHelper=new CustomHelper();
        umShareAPI = UMShareAPI.get(this);
        // The share board lists five platforms; a tap on one goes to shareBoardlistener, which
        // builds the actual ShareAction.
        shareAction = new ShareAction(this).setDisplayList(SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE,
                SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.SINA)
                .setShareboardclickCallback(shareBoardlistener);

        // The progress dialog goes into the share library's global Config.dialog rather than being
        // shown here.
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("分享");
        progressDialog.setMessage("加载中...");
        Config.dialog=progressDialog;
        // The refresh button and the WebView come from web_view_activity, which onCreate must have
        // set.
        mWebView = (BridgeWebView) findViewById(R.id.event_wv);

        findViewById(R.id.refresh_tv).setOnClickListener(this);
        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        // JavaScript and DOM storage are needed for the bridge and the portal's scripts; app cache
        // and database paths sit in the app's private cache and "database" directories.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        // 1024*1024*8 = 8,388,608 bytes, an 8 MiB app cache limit.
        mWebView.getSettings().setAppCacheMaxSize(1024*1024*8);
        String appCachePath = getApplicationContext().getCacheDir().getAbsolutePath();
        String dir = this.mWebView.getContext().getDir("database", MODE_PRIVATE).getPath();
        this.mWebView.getSettings().setDatabasePath(dir);

        this.mWebView.getSettings().setAppCachePath(appCachePath);
        this.mWebView.getSettings().setAllowFileAccess(true);

        this.mWebView.getSettings().setAppCacheEnabled(true);
        mWebView.setDefaultHandler(new DefaultHandler());
        mWebView.setWebChromeClient(mOpenFileWebChromeClient);
        // Exposes JavaScriptInterface to page scripts under the global name "cydavio"; its
        // annotated methods are callable from any page this view loads.
        mWebView.addJavascriptInterface(new JavaScriptInterface(), "cydavio");
        String old = mWebView.getSettings().getUserAgentString();
        String suffix = "";
        // appType is fixed to "2", so the switch always takes the second suffix, and the user
        // agent becomes the stock agent plus that suffix plus getVersion().
        String appType = "2";
        switch (appType) {
            case "1":
                suffix = " Onlyou/";
                break;
            case "2":
                suffix = " Onlyou-yqb/";
                break;
            default:
                break;
        }
        mWebView.getSettings().setUserAgentString(old + suffix+ getVersion());
        mWebView.getSettings().getUserAgentString();
        mWebView.setWebViewClient(new BridgeWebViewClient(mWebView) {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                LogUtil.info(WebViewActivity.class, "WebViewActivity shouldOverrideUrlLoading url:" + url);
                if (url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    startActivity(intent);
                    return true;
                }
                // The check is on the end of the whole URL, so "report.docx" matches "docx" but
                // "report.docx?x=1" does not, and "pptx" matches none of the suffixes.
                if (url.endsWith("doc") || url.endsWith("docx") || url.endsWith("xls") ||
                        url.endsWith("xlsx") || url.endsWith("ppt")) {
                    ToastUtil.showLongToast(WebViewActivity.this, "文件下载中");
                    download(url);
                    return true;
                }

                // Any other URL, bridge messages included, falls through to BridgeWebViewClient.
                return super.shouldOverrideUrlLoading(webView, url);
            }

            /**
             * 下载
             *
             * @param url
             */
            public void download(String url) {
                // 文件保存路径
                String fileName = URLUtil.guessFileName(url, null, null);
                // The absolute path of a file named after the URL in the internal files dir serves
                // as both the notification title and the subpath inside the external Downloads
                // dir, so the two share the same string.
                String filePath = new File(getFilesDir(), fileName).getAbsolutePath();

                // 获取下载管理器
                DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
                // 添加一个下载任务
                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                // The notification stays visible during the download and after it completes.
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                request.setTitle(filePath);
                // The MIME type comes from the URL's extension; when the extension is unknown the
                // lookup returns null.
                request.setMimeType(MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(url)));
                // This points at the same place setDestinationInExternalFilesDir writes to, so an
                // older copy there is removed before the new download starts.
                File file = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), filePath);
                if (file.exists()) {
                    file.delete();
                }
                request.setDestinationInExternalFilesDir(WebViewActivity.this, Environment.DIRECTORY_DOWNLOADS, filePath);
                // enqueue returns the id the system uses for this download; it is only logged
                // here.
                long downloadId = downloadManager.enqueue(request);
                Log.d(TAG, "downloadId:" + downloadId);
                // 注册下载广播
                IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
                filter.addAction(DownloadManager.ACTION_NOTIFICATION_CLICKED);
                filter.addAction(DownloadManager.ACTION_VIEW_DOWNLOADS);
                DownloadBroadcast downloadBroadcast = new DownloadBroadcast(file);
                // Each download registers a fresh receiver bound to its own target file, listening
                // for completion, notification clicks and view-downloads actions.
                registerReceiver(downloadBroadcast, filter);
            }

            @Override
            public void onPageStarted(WebView webView, String url, Bitmap favicon) {
                super.onPageStarted(webView, url, favicon);

                showLoadingProgress();
                if (NetworkUtil.isNetworkAvaiable(WebViewActivity.this)) {
                    findViewById(R.id.no_conect_layout).setVisibility(View.GONE);
                    mWebView.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
                dismissLoadingProgress();

                // Only pages on the same host as mUrl receive the token. For example, a portal
                // page triggers callBackToken, while a link to another host does not; if both
                // hosts are null, TextUtils.equals treats them as equal.
                if (TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(mUrl).getHost())) {
                    callBackToken();
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                dismissLoadingProgress();
                findViewById(R.id.no_conect_layout).setVisibility(View.VISIBLE);
                mWebView.setVisibility(View.GONE);
            }
        });
        mTempIv = (ImageView) findViewById(R.id.temp_iv);


        // On API 18 and below the WebView's password saving is turned off; newer levels skip this
        // call.
        if (Build.VERSION.SDK_INT <= 18) {
            mWebView.getSettings().setSavePassword(false);
        }

        mWebView.setOnLongClickListener(new View.OnLongClickListener() {


            @Override
            public boolean onLongClick(View view) {
                // The hit result is kept in a field so the action-sheet listener can read it after
                // the user picks; for IMAGE_TYPE its extra holds the image source.
                hitTestResult = mWebView.getHitTestResult();
                if (hitTestResult.getType() == WebView.HitTestResult.IMAGE_TYPE) {
                    // The theme must be set before the builder runs so the sheet picks up this
                    // style.
                    setTheme(R.style.ActionSheetStyleiOS7);
                    ActionSheet.createBuilder(WebViewActivity.this, getSupportFragmentManager())
                            .setCancelButtonTitle("取消")
                            .setCancelableOnTouchOutside(true)
                            .setOtherButtonTitles("保存图片")
                            .setListener(new ActionSheet.ActionSheetListener() {
                                @Override
                                public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

                                }

                                @Override
                                public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                                        // Index 0 is the only extra button, "save image", so any
                                        // other index does nothing.
                                        if(index==0)
                                            saveImgToGallery(hitTestResult.getExtra());
                                }
                            }).show();
                }
                // Returning true for every long press, image or not, consumes it, so the WebView's
                // default long-press handling never runs.
                return true;
            }
        });

        // The "FIRST_INIT_HABIT" flag in the "permission" preference file starts true and is only
        // cleared by a button on the privacy dialog.
        SharedPreferences sharedPreferences = getSharedPreferences("permission", MODE_PRIVATE);
        boolean isFirstInitHabit = sharedPreferences.getBoolean("FIRST_INIT_HABIT", true);
        if (isFirstInitHabit) {
            // The spinner covers the privacy text request; the failure callback dismisses it along
            // with showing the error message.
            showLoadingProgress();
            privacyBiz = new PrivacyBiz(
                    new PrivacyBiz.OnHttpShareListListener() {
                        @Override
                        public void onResponse(String s) {
                            // Info supplies the titles and bodies for the privacy and
                            // authorization texts, which the two click targets below open.
                            final Info info = JsonParse.parse(s,Info.class);
                            SpannableString spStr = new SpannableString(getString(R.string
                                    .str_mark_agreement_01)+info.getPrivacyTitle().trim()+"》。");
                            SpannableString spStr1 = new SpannableString(getString(R.string
                                    .str_mark_agreement_02)+info.getAuthorizationTitle().trim()+"》。");
                            ForegroundColorSpan span1  = new ForegroundColorSpan(ContextCompat.getColor(WebViewActivity.this,R.color.fun_color_red));
                            ForegroundColorSpan span2  = new ForegroundColorSpan(ContextCompat.getColor(WebViewActivity.this,R.color.fun_color_red));
                            // The red span starts at a fixed offset of 25 and runs two characters
                            // past the title length, so the offsets depend on the length of the
                            // string resource text. For example, a 4-character title colours
                            // characters 25 to 30.
                            spStr.setSpan(span1,25,27+info.getPrivacyTitle().length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            // Same scheme as the span above, with a fixed start of 77 into the
                            // second resource string plus the authorization title.
                            spStr1.setSpan(span2,77,79+info.getAuthorizationTitle().length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                            LayoutInflater inflater = getLayoutInflater();
                            View layout = inflater.inflate(R.layout.layout_privacy_statement, null);
                            TextView tvShowContent1 = (TextView) layout.findViewById(R.id.tv_privacy_map);
                            tvShowContent1.setText(spStr1);
                            TextView tvShowContent = (TextView) layout.findViewById(R.id.tv_service_map);
                            tvShowContent.setText(spStr);
                            // tv_service_map shows the privacy text and opens the privacy content,
                            // and tv_privacy_map shows and opens the authorization content, so
                            // each view matches its text and not its id.
                            tvShowContent.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(WebViewActivity.this, WBNextActivity.class);
                                    intent.putExtra("extra:url_title",info.getPrivacyTitle());
                                    intent.putExtra("extra:content",info.getPrivacyContent());
                                    startActivity(intent);
                                }
                            });
                            tvShowContent1.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(WebViewActivity.this, WBNextActivity.class);
                                    intent.putExtra("extra:url_title",info.getAuthorizationTitle());
                                    intent.putExtra("extra:content",info.getAuthorizationContent());
                                    startActivity(intent);
                                }
                            });
                            new MaterialDialog.Builder(WebViewActivity.this)
                                    .customView(layout, false).title("欢迎使用" + getString(R.string.app_name) + "产品！")
                                    .positiveText("立即体验").onAny(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog,
                                                    @NonNull DialogAction which) {
                                    getSharedPreferences("permission", MODE_PRIVATE).edit().putBoolean("FIRST_INIT_HABIT", false).apply();
                                }
                            }).show();
                        }

                        @Override
                        public void onResponeFail(String message, int code) {
                            ToastUtil.show(WebViewActivity.this,message);
                            WebViewActivity.this.dismissLoadingProgress();
                        }
                    });
            // The loading activity is set on the request object after the request call.
            privacyBiz.request();
            privacyBiz.setLoadingActivity(WebViewActivity.class);
        }
    }

    private WebView.HitTestResult hitTestResult;
    private Bitmap saveBitmap;

    /**
     * Decoding or downloading runs on the io scheduler and saving runs on the main thread; any
     * thrown error shows the "save failed" toast instead.
     */
    private void saveImgToGallery(final String src) {


        Observable.fromCallable(new Callable<Bitmap>() {
            @Override
            public Bitmap call() {
                Bitmap bitmap = null;
                // A data URI such as "data:image/png;base64,AAAA" is decoded from the text after
                // its first comma; any other source is fetched over the network.
                if(src.contains("base64")){
                    bitmap = Base64Util.stringtoBitmap(src.substring(src.indexOf(",") + 1));
                }else {
                    // This is a blocking fetch, which is why it sits inside fromCallable on the io
                    // scheduler.
                    bitmap = AsynLoadImg.getbitmap(src);//同步访问网络,获取bitmap
                }
                return bitmap;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Bitmap>() {
            @Override
            public void call(Bitmap bitmap) {
                // Runs on the main thread because of observeOn, and receives whatever bitmap the
                // callable produced.
                OnlyouImgTool.saveImageToGallery(WebViewActivity.this, bitmap);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                Toast.makeText(WebViewActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
            }
        });

    }







    /**
     * Loads the ad list for a site. A non-null ad has its picture and link stored in
     * DaoSharedPreferences, and the picture is loaded into the hidden temp ImageView.
     */
    private void downAdBiz(String siteID) {
        AppAdListBiz appAdListBiz = new AppAdListBiz(new AppAdListBiz.OnAppAdListListener() {
            Ad ad;

            @Override
            public void onSuccess(Ad ads) {
                ad = ads;
                if (ad != null) {

                    DaoSharedPreferences.getInstance().setAdFileUrl(ad.adPicUrl);
                    DaoSharedPreferences.getInstance().setAdLinkUrl(ad.adUrl);
                    com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(ad.adPicUrl, mTempIv);
                }
            }

            @Override
            public void onFail(String error, int errorNo) {

            }
        });
        appAdListBiz.request(siteID);
    }

    /**
     * Every resource lookup resets fontScale to 1 on a fresh Configuration, so text keeps the
     * standard size whatever the system font setting is.
     */
    @Override
    public Resources getResources() {//禁止app字体大小跟随系统字体大小调节
        Resources resources = super.getResources();
        Configuration configuration = new Configuration();
        configuration.fontScale = 1;
        //0.85 小, 1 标准大小, 1.15 大，1.3 超大，1.45 特大
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return resources;
    }
    /**
     * Handles taps in the share popup. Only the moments and chat-friend buttons share; they use
     * the fields set by startFunction and report through umShareListener.
     */
    private View.OnClickListener itemsOnClick = new View.OnClickListener(){

        public void onClick(View v) {
            mPopwindow.dismiss();
            // The popup dims the window behind it; alpha 1 restores full brightness.
            mPopwindow.backgroundAlpha(WebViewActivity.this, 1f);
            UMImage shareImage;
            // Without an image URL from the page, the launcher icon is used as the share image.
            if(TextUtils.isEmpty(imgUrl)){
                shareImage = new UMImage(WebViewActivity.this, BitmapFactory.decodeResource(getResources(),R.mipmap.ic_launcher));
            }else {
                shareImage = new UMImage(WebViewActivity.this, imgUrl);
            }
            switch (v.getId()){
                case R.id.pengyouquan:
                    new ShareAction(WebViewActivity.this).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).setCallback(umShareListener)
                            .withTitle(title)
                            .withMedia(shareImage)
                            .withText(content)
                            .withTargetUrl(url)
                            .share();
                    break;
                case R.id.weixinghaoyou:
                    new ShareAction(WebViewActivity.this).setPlatform(SHARE_MEDIA.WEIXIN).setCallback(umShareListener)
                            .withTitle(title)
                            .withMedia(shareImage)
                            .withText(content)
                            .withTargetUrl(url)
                            .share();
                    break;
                default:
                    break;
            }

        }

    };
    /**
     * oldCityCode comes from the page through AppCityPosition, and newCityCode comes from App or
     * onLocation; callbackLocation acts only once both are set.
     */
    String oldCityCode = null;
    String newCityCode = null;

    /**
     * Asks for camera and storage through HiPermission; onFinish opens the camera via TakePhoto
     * type 0. Denials and closes are only logged or ignored.
     */
    void getPermission() {
        List<PermissonItem> permissonItems = new ArrayList<PermissonItem>();
        permissonItems.add(new PermissonItem(Manifest.permission.CAMERA, "定位", R.drawable.permission_ic_location));
        permissonItems.add(new PermissonItem(Manifest.permission.READ_EXTERNAL_STORAGE, "文件", R.drawable.permission_ic_storage));
        HiPermission.create(this)
                .title(getString(R.string.permission_cus_title))
                .permissions(permissonItems)
                .msg("应用需要相机权限来更好的为您服务")
                .animStyle(R.style.PermissionAnimScale)
                .style(R.style.PermissionDefaultNormalStyle)
                .checkMutiPermission(new PermissionCallback() {
                    @Override
                    public void onClose() {
                        Log.i(TAG, "onClose");
                    }

                    @Override
                    public void onFinish() {
                        customHelper.TakePhoto(getTakePhoto(),0,false);
                    }

                    @Override
                    public void onDeny(String permission, int position) {

                    }

                    @Override
                    public void onGuarantee(String permission, int position) {

                    }
                });
    }

    /**
     * Created in findView and used by every permission callback that starts the camera or album.
     */
    private CustomHelper customHelper;


    @Override
    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

    }

    /**
     * Reacts to the picture sheet from showActionSheet: index 0 ("take photo") needs camera and
     * read permission before TakePhoto type 0, and index 1 ("choose from album") needs write
     * permission before type 1. The cancel button does not reach this method.
     */
    @Override
    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
        switch (index){
            case 0:
                List<PermissonItem> permissonItems = new ArrayList<PermissonItem>();
                permissonItems.add(new PermissonItem(Manifest.permission.CAMERA, "相机", R.drawable.permission_ic_camera));
                permissonItems.add(new PermissonItem(Manifest.permission.READ_EXTERNAL_STORAGE, "文件", R.drawable.permission_ic_storage));
                HiPermission.create(this)
                        .title(getString(R.string.permission_cus_title))
                        .permissions(permissonItems)
                        .msg("应用需要相机权限来更好的为您服务")
                        .animStyle(R.style.PermissionAnimScale)
                        .style(R.style.PermissionDefaultNormalStyle)
                        .checkMutiPermission(new PermissionCallback() {
                            @Override
                            public void onClose() {
                                Log.i(TAG, "onClose");
                            }

                            @Override
                            public void onFinish() {
                                 // The chosen image comes back in takeSuccess, which forwards it
                                 // to headPortraitCallback.
                                 customHelper.TakePhoto(getTakePhoto(),0,false);
                            }

                            @Override
                            public void onDeny(String permission, int position) {

                            }

                            @Override
                            public void onGuarantee(String permission, int position) {

                            }
                        });
                break;
            case 1:
                List<PermissonItem> permissonItems1 = new ArrayList<PermissonItem>();
                permissonItems1.add(new PermissonItem(Manifest.permission.WRITE_EXTERNAL_STORAGE, "读写权限", R.drawable.permission_ic_camera));
                HiPermission.create(this)
                        .title("提示")
                        .permissions(permissonItems1)
                        .msg("应用需要获取读写权限以便存储信息")
                        .animStyle(R.style.PermissionAnimScale)
                        .style(R.style.PermissionDefaultBlueStyle)
                        .checkMutiPermission(new PermissionCallback() {
                            @Override
                            public void onClose() {
                            }

                            @Override
                            public void onFinish() {
                                // 打开相册
                                customHelper.TakePhoto(getTakePhoto(),1,false);

                            }

                            @Override
                            public void onDeny(String permission, int position) {

                            }

                            @Override
                            public void onGuarantee(String permission, int position) {

                            }
                        });
                break;
        }

    }
    /**
     * Time of the previous back press; starting at 0 makes the first press always show the toast,
     * because the current time is far more than 2000 ms past it.
     */
    private long mLastClickBackTime = 0;
    /**
     * The page's "AppCityPosition" callback, stored by getlocation. callbackLocation, the
     * site-check listener and the city dialog all answer through it.
     */
    CallBackFunction locationCallback;

    /**
     * Runs after findView, since it loads the page into mWebView and registers handlers on it. It
     * also starts the image download thread, version check, location wiring and ad info request.
     */
    @Override
    public void initialize() {
        SharedPreferences sPRead = getSharedPreferences("LOOK", MODE_PRIVATE);
        // domainName is written by appSiteSwitch; an empty value falls through to the generic
        // branch below.
        String urlBefore = sPRead.getString("domainName", "");




        //启动页配置后底图
        SharedPreferences sharedPreferences = getSharedPreferences("LOOK", MODE_PRIVATE);
        applogin = sharedPreferences.getString("appLoginImgUrl", "");
        login = sharedPreferences.getString("loginBgFileUrl", "");
        logo = sharedPreferences.getString("loginLogoFileUrl", "");


        // The TimerTask runs once on a plain Thread, not on a Timer, so its network fetches and
        // file writes stay off the main thread.
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                String appLoginUrl = "";
                String loginUrl = "";
                String logoUrl = "";
                //启动页配置后底图路径
                if (applogin.length() > 0 && !applogin.equals("null")) {
                    Bitmap bitmap = AsynLoadImg.getbitmap(applogin);
                    try {
                        appLoginUrl = saveBitmap(bitmap, "applogin.png");
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }

                if (login.length() > 0 && !login.equals("null")) {

                    Bitmap bitmap = AsynLoadImg.getbitmap(login);
                    try {
                        loginUrl = saveBitmap(bitmap, "login.png");
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                if (logo.length() > 0 && !logo.equals("null")) {


                    Bitmap bitmap = AsynLoadImg.getbitmap(logo);
                    try {
                        logoUrl = saveBitmap(bitmap, "logo.png");
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }
                SharedPreferences sharedPreferences = getSharedPreferences("LOOK", MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                // Only images that saved (a non-empty path from saveBitmap) overwrite the stored
                // path; earlier paths otherwise stay.
                if (appLoginUrl.length() > 0) {

                    editor.putString("appLoginImgPath", appLoginUrl);

                }

                if (loginUrl.length() > 0) {

                    editor.putString("loginBgFilePath", loginUrl);

                }

                if (logoUrl.length() > 0) {

                    editor.putString("loginLogoFilePath", logoUrl);

                }
                // commit writes synchronously, which is acceptable here because this code runs on
                // the background thread.
                editor.commit();
            }
        };
        new Thread(task).start();




        if (urlBefore.contains("m.portal.example")) {
            String base = "http://" + "www.portal.example/portal-web/";
            mUrl = (base.substring(base.length() - 1, base.length()).equals("/") ? base : base + "/") + "app/index/index.htm";
        } else if (urlBefore.contains("m.gateway.example")) {
            String base = "http://" + "m.gateway.example:13414";
            mUrl = base.substring(base.length() - 1, base.length()).equals("/") ? base : base + "/";
        } else {
            if (!urlBefore.contains("http"))
                urlBefore = "http://" + urlBefore;
            mUrl = (urlBefore.substring(urlBefore.length() - 1, urlBefore.length()).equals("/") ? urlBefore : urlBefore + "/") + "app/index/index.htm";
        }
        // loadUrl sets the login cookie before loading, so the first request already carries the
        // token.
        loadUrl(mWebView, mUrl);
        mFileChooseUtil = new FileChooseUtil(this);
        getlocation();
        changeCity();

        //启动页状态
        logoJs();

        //启动页获取图片配置
        getLogo();


        //获取头像
        getHeadPortrait();

        //版本更新
        checkVersion();

        //退出登陆
        appLogoutJS();

        //获取appToken
        appGetToken();

        //删除本地用户信息
        loginOutDeleteUserInfo();

        //获取用户基本信息
        getUserInfo();

        //跳转到应用市场
        appSkipToAppStore();

        //应用内主动崩溃
        appMakeCrash();

        //切换站点
        appSiteSwitch();

        //跳转到设置
        gotoAboutActivity();

        // If App has no city code yet, this activity registers for onLocation and callbackLocation
        // runs when one arrives.
        newCityCode = App.getInstance().getCityCode();
        if (newCityCode == null) {
            App.getInstance().setLocationListener(this);
        }

        //分享回传统计
        mShareBiz = new ShareBiz(new ShareBiz.OnHttpShareListListener() {
                                     @Override
                                     public void onResponse() {
                                     }

                                     @Override
                                     public void onResponeFail(String error, int errorNo) {
                                     }
                                 }
        );



        //地区变更处理
        cityCodeSiteExistBiz = new CityCodeSiteExistBiz(new CityCodeSiteExistBiz.OnHttpShareListListener() {


            // Answers the pending location callback: when the server's "cityCode" still equals
            // newCityCode it asks the user to switch; otherwise, or on a parse error, the page
            // gets the error reply or no reply.
            @Override
            public void onResponse(String s) {
                Log.e("CityCodeSiteExistBiz", "onResponseOk");
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(s);
                    JSONObject site = new JSONObject(jsonObject.optString("site"));
                    JSONObject result = new JSONObject();
                    // A response for a city other than the current newCityCode is answered with
                    // the error envelope rather than offered.
                    if (newCityCode.equals(jsonObject.get("cityCode"))) {
                        result.put("success", "1");
                        result.put("code", "200");
                        // The server response is passed to the page unchanged as "data", wrapped
                        // in the success envelope.
                        result.put("data", jsonObject);
                        showChangeCityDialog(result.toString(), site.optString("name"));
                    } else {
                        locationCallback.onCallBack(getErrorCallBack());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onResponeFail(String error, int errorNo) {

                Log.e("CityCodeSiteExistBiz", error);
                locationCallback.onCallBack(getErrorCallBack());
            }
        });

        // The raw ad info response is stored as "content" in "LOOK" without parsing; failures are
        // only logged.
        AdInfoBiz adInfoBiz = new AdInfoBiz(new AdInfoBiz.OnHttpListener() {
            @Override
            public void onResponse(String s) {
                SharedPreferences sharedPreferencesSet = getSharedPreferences("LOOK", MODE_PRIVATE);
                SharedPreferences.Editor editorSet = sharedPreferencesSet.edit();
                editorSet.putString("content", s);
                editorSet.commit();
            }

            @Override
            public void onResponeFail(String message, int code) {
                LogUtil.debug(String.class,message);
            }

        });
        // Requests ad info for the stored site, or with an empty id when no site is stored.
        String siteID = sharedPreferences.getString("siteID", "");
        adInfoBiz.request(siteID);
    }

    /**
     * "AppGetPicturesGallery" keeps the page's callback and opens the photo sheet; the picture
     * reaches the page later from takeSuccess. Requests without success "1" get no reply.
     */
    private void getHeadPortrait() {
        mWebView.registerHandler("AppGetPicturesGallery", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    JSONObject jsonObject = new JSONObject(data);

                    if (jsonObject.get("success").equals("1")) {
                        headPortraitCallback = function;

                        showActionSheet();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Registers "AppStartLogo" and only reads the logo URL. getLogo registers the same handler
     * name later in initialize with storing and display added.
     */
    private void logoJs() {
        mWebView.registerHandler("AppStartLogo", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                Log.e("data", data);
                try {
                    JSONObject jsonObject = new JSONObject(data);

                    if (jsonObject.get("success").equals("1")) {
                        JSONObject result = jsonObject.getJSONObject("data");
                        String startLogoUrl = (String) result.get("startLogoUrl");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        });
    }

    /**
     * "AppChangeCity" answers with the fixed success message even when the request JSON fails to
     * parse; on success "1" it also loads the ad for the given siteId.
     */
    private void changeCity() {
        mWebView.registerHandler("AppChangeCity", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                Log.e("data2", data);
                JSONObject result = new JSONObject();
                try {
                    result.put("data", "城市切换成功");
                    result.put("success", "1");
                    result.put("code", "200");

                    JSONObject site = new JSONObject(data);
                    if (site.get("success").equals("1")) {
                        JSONObject siteId = new JSONObject(site.optString("data"));
                        String id = siteId.optString("siteId");
                        downAdBiz(id);
                    }
                } catch (JSONException je) {
                    je.printStackTrace();
                }

                function.onCallBack(result.toString());

            }
        });
    }

    /**
     * Builds the failure envelope {"success":"0","code":"100","data":"error"} used for every
     * negative location answer.
     */
    private String getErrorCallBack() {
        JSONObject result = new JSONObject();
        try {
            result.put("success", "0");
            result.put("code", "100");
            result.put("data", "error");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result.toString();
    }

    /**
     * Confirming sends the prepared result to the page and clears the stored city pair so the same
     * change can be offered again; cancelling sends the error envelope. Both close the dialog.
     */
    private void showChangeCityDialog(String callbackJson, String siteName) {
        View customView = LayoutInflater.from(this).inflate(R.layout.dialog_change_city, null);
        TextView textView = (TextView) customView.findViewById(R.id.content_tv);
        textView.setText("系统定位您现在\n"+siteName+"\n是否切换？");
        Dialog dialog = DialogUtil.createCustomDialog(this, customView);

        customView.findViewById(R.id.confirm_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                locationCallback.onCallBack(callbackJson);
                DaoSharedPreferences.getInstance().setCityCodes(null);

                dialog.dismiss();
            }
        });
        customView.findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                locationCallback.onCallBack(getErrorCallBack());
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    //获取版本号
    public String getVersion() {
        // Returns the installed versionName, or "0" when package info cannot be read; it feeds the
        // user agent suffix.
        try {
            PackageManager manager = this.getPackageManager();
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            return info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
            return "0";
        }
    }

    //加载URL
    private void loadUrl(WebView webView, String url) {
        //设置Cookie
        setCookie(webView);
        //加载URL
        webView.loadUrl(url);
    }

    /**
     * A logged-in user gets "appToken=<token>" set as a cookie on the park host, synced the old
     * way below Lollipop and flushed on newer levels. Otherwise the cache is cleared with false,
     * which drops only in-memory cache and keeps disk files.
     */
    private void setCookie(WebView webView) {
        if (App.getInstance().isLogined()) {
            mSessionId = "appToken=" + getSharedPreferences("LOOK", MODE_PRIVATE).getString("appToken", "");

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                CookieSyncManager.createInstance(webView.getContext());
                CookieManager cookieManager = CookieManager.getInstance();
                cookieManager.setAcceptCookie(true);
                cookieManager.setCookie("http://m.park.example/", mSessionId);
                CookieSyncManager.getInstance().sync();
            } else {
                CookieManager cookieManager = CookieManager.getInstance();
                cookieManager.setAcceptCookie(true);
                cookieManager.setCookie("http://m.park.example/", mSessionId);

                cookieManager.flush();
            }


        } else {
            webView.clearCache(false);

        }
    }

    /**
     * "AppCityPosition" records the page's current city code and callback, then calls
     * callbackLocation. A request without success "1" returns before storing anything, so it gets
     * no reply.
     */
    public void getlocation() {

        mWebView.registerHandler("AppCityPosition", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                Log.e("data", data);

                try {
                    JSONObject jsonObject = new JSONObject(data);
                    if (!jsonObject.get("success").equals("1")) {
                        return;
                    }

                    JSONObject jsonObject1 = jsonObject.getJSONObject("data");
                    oldCityCode = (String) jsonObject1.get("cityCode");
                    locationCallback = function;
                    callbackLocation();

                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        });
    }

    /**
     * Called by App once a location is known; it may arrive before or after the page's request,
     * and callbackLocation waits for both.
     */
    @Override
    public void onLocation(String cityCode) {
        newCityCode = cityCode;
        callbackLocation();
    }

    /**
     * synchronized because it is reached both from the bridge handler and from the location
     * listener. Equal codes answer with the error envelope; a new pair is stored and checked with
     * the server.
     */
    public synchronized void callbackLocation() {
        if (oldCityCode != null && newCityCode != null) {
            if (oldCityCode.equals(newCityCode)) {
                locationCallback.onCallBack(getErrorCallBack());
            } else {

                String isCityCode = DaoSharedPreferences.getInstance().getCityCodes();
                // The pair is stored as the two codes joined, for example old "310100" and new
                // "320500" give "310100320500", so the same change is not asked about twice until
                // the dialog's confirm clears it.
                if (TextUtils.equals(oldCityCode + newCityCode, isCityCode)) {
                    return;
                }

                DaoSharedPreferences.getInstance().setCityCodes(oldCityCode + newCityCode);
                cityCodeSiteExistBiz.request(newCityCode);
            }
        }
    }

    public void requestLoc() {

    }

    /**
     * Methods exposed to page scripts as the "cydavio" object. They are called on a WebView
     * background thread, not the UI thread, which is why UI work below goes through runOnUiThread.
     */
    public class JavaScriptInterface {


        /**
         * Returns {"version","versionCode","system":"Android"} as a JSON string, or null when
         * package info or JSON building fails.
         */
        @JavascriptInterface
        public String appSetInfoFunc() {
            PackageManager pm = App.getInstance().getPackageManager();
            PackageInfo pi = null;
            try {
                pi = pm.getPackageInfo(App.getInstance().getPackageName(), 0);
                String version = pi.versionName;
                int code = pi.versionCode;
                JSONObject result = new JSONObject();
                try {
                    result.put("version", version);
                    result.put("versionCode", code);
                    result.put("system", "Android");
                    return result.toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            return null;
        }

        @JavascriptInterface
        public String appType() {

            return "Onlyou-yqb";
        }

        /**
         * Dispatches on code: "app_share" opens the share popup, "app_scan" opens the scanner
         * after permissions, "app_target" opens WBNextActivity for a result, and "app_update"
         * shows the update reminder when needed. Unknown codes do nothing beyond setting mIsShow.
         */
        @JavascriptInterface
        public void startFunction(String code, String extend) {
            LogUtil.info(WebViewActivity.class, "WebViewActivity startFunction==code:" + code + "  extend:" + extend);
            mIsShow = true;
            if (code.equals("app_share")) {
                    // An empty extend shows no popup. Only keys present in the JSON overwrite the
                    // share fields, so missing keys keep values from an earlier share.
                    if (!TextUtils.isEmpty(extend)) {
                        try {
                            JSONObject jsonObject = new JSONObject(extend);

                            if (jsonObject.has("title")) {
                                title = jsonObject.getString("title");
                            }
                            if (jsonObject.has("content")) {
                                content = jsonObject.getString("content");
                            }
                            if (jsonObject.has("imgUrl")) {
                                imgUrl = jsonObject.getString("imgUrl");
                            }
                            if (jsonObject.has("url")) {
                                url = jsonObject.getString("url");
                            }
                        } catch (JSONException e) {
                            // Bad JSON returns early with no popup, but fields parsed before the
                            // error keep their new values.
                            return;
                        }


                        // The popup must be created and shown on the UI thread because this method
                        // runs on a bridge thread.
                        WebViewActivity.this.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                mPopwindow = new RewritePopwindow(WebViewActivity.this, itemsOnClick);
                                //显示窗口
                                mPopwindow.showAtLocation(WebViewActivity.this.mWebView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                            }
                        });


                    }
            } else if (code.equals("app_scan")) {
                List<PermissonItem> permissonItems = new ArrayList<PermissonItem>();
                permissonItems.add(new PermissonItem(Manifest.permission.CAMERA, "相机", R.drawable.permission_ic_camera));
                permissonItems.add(new PermissonItem(Manifest.permission.READ_EXTERNAL_STORAGE, "文件", R.drawable.permission_ic_storage));
                HiPermission.create(WebViewActivity.this)
                        .title(getString(R.string.permission_cus_title))
                        .permissions(permissonItems)
                        .msg("应用需要相机权限来更好的为您服务")
                        .animStyle(R.style.PermissionAnimScale)
                        .style(R.style.PermissionDefaultNormalStyle)
                        .checkMutiPermission(new PermissionCallback() {
                            @Override
                            public void onClose() {
                                Log.i(TAG, "onClose");
                            }

                            @Override
                            public void onFinish() {
                                startIntent(CaptureActivity.class);
                            }

                            @Override
                            public void onDeny(String permission, int position) {

                            }

                            @Override
                            public void onGuarantee(String permission, int position) {

                            }
                        });

            } else if (code.equals("app_target")) {

                // extend is parsed into a TitleBean and handed to WBNextActivity; the URL that
                // comes back is forwarded in onActivityResult.
                TitleBean titleBean = GsonUtil.parse(extend, TitleBean.class);
                Intent intent = new Intent(WebViewActivity.this, WBNextActivity.class);
                intent.putExtra("extra:title_item", titleBean);
                startActivityForResult(intent, REQUEST_CODE_APP_TARGET);

            } else if (code.equals("app_update")) {
                Version version = GsonUtil.parse(extend, Version.class);
                OnlyouUpdateManager onlyouUpdateManager = new OnlyouUpdateManager<>(WebViewActivity.this, version);

                // The reminder is shown only when the supplied version needs an update.
                if (onlyouUpdateManager.checkNeedUpdate()) {
                    onlyouUpdateManager.showRemindDialog(false);
                    return;
                }
            }


        }


    }

    /**
     * Back first walks web history. Otherwise, a second press within 2000 ms exits the app; for
     * example, presses at 10,000 ms and 11,500 ms differ by 1,500, so the second exits.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            if (mWebView.canGoBack() && !mIsClose) {
                mWebView.goBack();
            } else {
                long curClickTime = System.currentTimeMillis();

                if ((curClickTime - mLastClickBackTime) < 2000) {
                    App.getInstance().exitApplication();
                } else {
                    ToastUtil.show(this, "再按一次退出应用");
                }
                // The time is updated on every press, so a press after the window simply restarts
                // it with a new toast.
                mLastClickBackTime = curClickTime;
            }

            // Returning true for back in every branch means the activity is never closed by the
            // default back handling.
            return true;

        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        if (mWebView != null) {
            // Passing true also clears the WebView's disk cache when the activity is destroyed.
            mWebView.clearCache(true);
        }
        super.onDestroy();
    }

    /**
     * back_iv walks web history or finishes with RESULT_OK. refresh_tv reloads mUrl and shows the
     * offline layout, which onPageStarted hides again once the network is up.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.back_iv:
                if (mWebView.canGoBack() && !mIsClose) {
                    mWebView.goBack();
                } else {
                    setResult(RESULT_OK);
                    finish();
                }
                break;
            case R.id.refresh_tv:
                mWebView.loadUrl(mUrl);
                findViewById(R.id.no_conect_layout).setVisibility(View.VISIBLE);
                mWebView.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    private ArrayList<SHARE_MEDIA> gShare;

    private void takePhoto() {
        // Opens the app's photo dialog with the file chooser helper built in initialize.
        new TakePhotoDialog(this).showDialog(mFileChooseUtil, false,"");
    }

    /**
     * Results are first forwarded to the share SDK; then the app_target result and file-chooser
     * results are handled.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //会调用到onResult(SHARE_MEDIA platform)或onError(SHARE_MEDIA platform,Throwable t)
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        // data is read only for a RESULT_OK app_target result; its "extra:url" is sent to the
        // page's "appSkipPage" and the page's reply is shown as a toast.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_APP_TARGET) {
            String url = data.getStringExtra("extra:url");
            try {
                JSONObject data1 = new JSONObject();
                data1.put("url", url);
                JSONObject result = new JSONObject();
                result.put("data", data1);
                result.put("success", "1");
                result.put("code", "200");
                mWebView.callHandler("appSkipPage", result.toString(), new CallBackFunction() {
                    @Override
                    public void onCallBack(String data) {
                        ToastUtil.show(WebViewActivity.this, data);
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }


        if (requestCode == REQUEST_CODE_PICK_IMAGE) {
            if (mOpenFileWebChromeClient.mFilePathCallback != null) {
                // A cancel, a failure or a missing intent gives null, which still answers the page
                // so its chooser finishes.
                Uri result = (data == null || resultCode != RESULT_OK) ? null : data.getData();
                if (result != null) {
                    // The content Uri is turned into a file path so the page receives a file Uri.
                    String path = MediaUtility.getPath(getApplicationContext(), result);
                    Uri uri = Uri.fromFile(new File(path));
                    mOpenFileWebChromeClient.mFilePathCallback.onReceiveValue(uri);
                } else {
                    mOpenFileWebChromeClient.mFilePathCallback.onReceiveValue(null);
                }
            }
            // The single-Uri and array callbacks are each answered when set, one per WebView API
            // style of file chooser.
            if (mOpenFileWebChromeClient.mFilePathCallbacks != null) {
                Uri result = (data == null || resultCode != RESULT_OK) ? null : data.getData();
                if (result != null) {
                    String path = MediaUtility.getPath(getApplicationContext(), result);
                    Uri uri = Uri.fromFile(new File(path));
                    mOpenFileWebChromeClient.mFilePathCallbacks.onReceiveValue(new Uri[]{uri});
                } else {
                    mOpenFileWebChromeClient.mFilePathCallbacks.onReceiveValue(null);
                }
            }
            // Both callbacks are cleared after answering so the next chooser request starts fresh
            // and an old one is not answered twice.
            mOpenFileWebChromeClient.mFilePathCallback = null;
            mOpenFileWebChromeClient.mFilePathCallbacks = null;
        }


    }


    /**
     * The sheet's listener is this activity, so picks arrive in onOtherButtonClick. The theme is
     * set first so the sheet uses it.
     */
    private void showActionSheet() {

        setTheme(R.style.ActionSheetStyleiOS7);

        ActionSheet.createBuilder(this, getSupportFragmentManager())
                .setCancelButtonTitle("取消")
                .setOtherButtonTitles("拍照", "从相册选择")
                .setCancelableOnTouchOutside(true)
                .setListener(this).show();
    }

    /**
     * Writes the bitmap as a PNG to DCIM/Camera/<name> on external storage, replacing any existing
     * file. It returns the path on success and "" for a null bitmap, a failed compress or a stream
     * error.
     */
    private static String saveBitmap(Bitmap bitmap, String name) throws IOException {
        String path = Environment.getExternalStorageDirectory() + "/DCIM/Camera/" + name;
        File file = new File(path);
        file.getParentFile().mkdirs();
        if (file.exists()) {
            file.delete();
        }
        if (bitmap != null) {
            try {
                FileOutputStream fileOutputStream = new FileOutputStream(file);
                // PNG is lossless, so the quality value 90 has no effect on the written file.
                if (bitmap.compress(Bitmap.CompressFormat.PNG, 90, fileOutputStream)) {
                    fileOutputStream.flush();
                    fileOutputStream.close();
                    return path;
                }
                fileOutputStream.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            return "";
        }
        return "";
    }




    /**
     * onResume and onPause pair the page-tracking and session calls of the analytics SDK under
     * TAG.
     */
    @Override
    protected void onResume() {
        super.onResume();

        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onResume(this);
    }


    @Override
    public void takeCancel() {
        super.takeCancel();

    }

    @Override
    public void takeFail(TResult result, String msg) {
        super.takeFail(result, msg);

    }

    /**
     * Page callback stored by "AppGetPicturesGallery"; takeSuccess answers through it and it stays
     * set for later photos.
     */
    CallBackFunction headPortraitCallback;

    /**
     * The first image's compressed file is decoded, Base64-encoded and sent to the page as "data"
     * in the success envelope. With no stored callback a toast appears instead.
     */
    @Override
    public void takeSuccess(TResult result) {
        super.takeSuccess(result);
        if (headPortraitCallback != null) {
            Bitmap head = BitmapFactory.decodeFile(result.getImages().get(0).getCompressPath());

            String head1 = Base64Util.Bitmap2StrByBase64(head);
            JSONObject result1 = new JSONObject();
            try {
                result1.put("data", head1);
                result1.put("success", "1");
                result1.put("code", "200");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            headPortraitCallback.onCallBack(result1.toString());
        } else {
            ToastUtil.show(this, "为空");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);


    }

    /**
     * After a successful share the token is pulled from the cookie for mUrl and reported through
     * ShareBiz; error and cancel only show toasts.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {

            String cookie = CookieManager.getInstance().getCookie(mUrl);
            // For example, the cookie "a=1; appToken=xyz" splits into "a=1" and " appToken=xyz";
            // the second contains "appToken", and the text after its "=" gives "xyz".
            final String[] sessionId = cookie == null ? new String[0] : cookie.split(";");
            String resultSessionId = "";

            for (int i = 0; i < sessionId.length; i++) {
                if (sessionId[i].contains("appToken")) {
                    resultSessionId = sessionId[i];
                    int c = resultSessionId.indexOf("=");
                    mToken = resultSessionId.substring(c + 1, resultSessionId.length());
                    break;
                }
            }
            if (!TextUtils.isEmpty(mToken)) {
                mShareBiz.request(mToken);
            }

            Toast.makeText(WebViewActivity.this, " 分享成功啦", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(WebViewActivity.this, " 分享失败啦", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(WebViewActivity.this, " 分享取消了", Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Builds the ShareAction for the platform tapped on the board, using the fields from
     * startFunction and falling back to the launcher icon when there is no image.
     */
    private ShareBoardlistener shareBoardlistener = new ShareBoardlistener() {

        @Override
        public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
            UMImage shareImage;
            if (TextUtils.isEmpty(imgUrl)) {
                shareImage = new UMImage(WebViewActivity.this, BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));
            } else {
                shareImage = new UMImage(WebViewActivity.this, imgUrl);
            }

            if (snsPlatform.mPlatform.equals(SHARE_MEDIA.QQ)) {

                new ShareAction(WebViewActivity.this).setPlatform(SHARE_MEDIA.QQ).setCallback(umShareListener)
                        .withTitle(title)
                        .withText(content)
                        .withTargetUrl(url)
                        .withMedia(shareImage)
                        .share();
            } else if (snsPlatform.mPlatform.equals(SHARE_MEDIA.QZONE)) {
                new ShareAction(WebViewActivity.this).setPlatform(SHARE_MEDIA.QZONE).setCallback(umShareListener)
                        .withTitle(title)
                        .withText(content)
                        .withTargetUrl(url)
                        .withMedia(shareImage)
                        .share();
            } else if (snsPlatform.mPlatform.equals(SHARE_MEDIA.WEIXIN)) {

                // Both chat and moments shares need the chat app installed; otherwise the tap does
                // nothing.
                if (umShareAPI.isInstall(WebViewActivity.this, SHARE_MEDIA.WEIXIN)) {
                    new ShareAction(WebViewActivity.this).setPlatform(SHARE_MEDIA.WEIXIN).setCallback(umShareListener)
                            .withTitle(title)
                            .withText(content)
                            .withTargetUrl(url)
                            .withMedia(shareImage)
                            .share();
                }

            } else if (snsPlatform.mPlatform.equals(SHARE_MEDIA.WEIXIN_CIRCLE)) {
                if (umShareAPI.isInstall(WebViewActivity.this, SHARE_MEDIA.WEIXIN)) {
                    new ShareAction(WebViewActivity.this).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).setCallback(umShareListener)
                            .withTitle(title)
                            .withText(content)
                            .withTargetUrl(url)
                            .withMedia(shareImage)
                            .share();
                }
            } else if (snsPlatform.mPlatform.equals(SHARE_MEDIA.SINA)) {
                new ShareAction(WebViewActivity.this).setPlatform(SHARE_MEDIA.SINA).setCallback(umShareListener)
                        .withTitle(title)
                        .withText(content)
                        .withTargetUrl(url)
                        .withMedia(shareImage)
                        .share();
            }
        }
    };

    /**
     * "appGetUserSite" answers with unionID, the current site id and name, and the stored user
     * site list. A stored list that is not a JSON array makes the handler send no reply.
     */
    private void getUserInfo() {
        mWebView.registerHandler("appGetUserSite", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                SharedPreferences sPRead = getSharedPreferences("LOOK", MODE_PRIVATE);
                try {
                    //获取统一id
                    String unionId = sPRead.getString("unionId", "");
                    //获取当前站点名称
                    String siteName = sPRead.getString("siteName", "");
                    //获取当前站点ID
                    String currentSiteID = sPRead.getString("siteID", "");
                    //获取用户所属站点信息
                    String userSite = sPRead.getString("userAllSite", "[]");
                    // userAllSite defaults to "[]", so a user with no stored sites gets an empty
                    // array.
                    JSONArray userSites = new JSONArray(userSite);
                    JSONObject data1 = new JSONObject();
                    data1.put("unionID", unionId);
                    JSONObject currentSite = new JSONObject();
                    currentSite.put("currentSiteID", currentSiteID);
                    currentSite.put("currentSiteName", siteName);
                    data1.put("currentSite", currentSite);
                    data1.put("userSites", userSites);
                    JSONObject result = new JSONObject();
                    try {
                        result.put("data", data1);
                        result.put("success", "1");
                        result.put("code", "200");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    function.onCallBack(result.toString());
                } catch (JSONException je) {
                    je.printStackTrace();
                }


            }
        });
    }

    /**
     * "AppStartLogo" stores the start logo URL in DaoSharedPreferences and loads it into the
     * hidden temp view. Like logoJs under the same name, it sends no reply to the page.
     */
    public void getLogo() {
        mWebView.registerHandler("AppStartLogo", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {

                try {
                    JSONObject jsonObject = new JSONObject(data);

                    if (jsonObject.get("success").equals("1")) {
                        JSONObject result = jsonObject.getJSONObject("data");
                        String startLogoUrl = (String) result.get("startLogoUrl");
                        DaoSharedPreferences.getInstance().setStartLogoUrl(startLogoUrl);
                        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(startLogoUrl, mTempIv);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * "MS_UserSetting" opens AboutActivity without reading data or replying.
     */
    private void gotoAboutActivity() {
        mWebView.registerHandler("MS_UserSetting", new BridgeHandler() {


            @Override
            public void handler(String data, CallBackFunction function) {
                Intent intentAbout = new Intent(WebViewActivity.this, AboutActivity.class);
                startActivity(intentAbout);
            }
        });
    }

    /**
     * "appLogout" calls the server logout with the stored account and unionId. The page gets the
     * success envelope or, on failure, success "0" with code "201", both with empty data.
     */
    private void appLogoutJS() {
        mWebView.registerHandler("appLogout", new BridgeHandler() {

            @Override
            public void handler(String data, final CallBackFunction function) {

                LoginUserLoginOutBiz loginUserLoginOutBiz = new LoginUserLoginOutBiz(
                        new LoginUserLoginOutBiz.OnHttpShareListListener() {
                            @Override
                            public void onResponse(String s) {
                                JSONObject result = new JSONObject();
                                JSONObject data1 = new JSONObject();
                                try {
                                    result.put("data", data1);
                                    result.put("success", "1");
                                    result.put("code", "200");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }


                                function.onCallBack(result.toString());
                            }

                            @Override
                            public void onResponeFail(String error, int errorNo) {
                                JSONObject result = new JSONObject();
                                JSONObject data1 = new JSONObject();
                                try {
                                    result.put("data", data1);
                                    result.put("success", "0");
                                    result.put("code", "201");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }


                                function.onCallBack(result.toString());
                            }
                        }
                );
                SharedPreferences sPRead = getSharedPreferences("LOOK", MODE_PRIVATE);

                loginUserLoginOutBiz.request(sPRead.getString("account", ""), sPRead.getString("unionId", ""));
            }


        });

    }

    /**
     * "appLogoutDeleteData" keeps the site and push URL in "LASTLOOK", wipes "LOOK" except the
     * start-page image settings, replies with success, then finishes and opens LoginActivity.
     */
    private void loginOutDeleteUserInfo() {
        mWebView.registerHandler("appLogoutDeleteData", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {

                try {
                    JSONObject jsonObject = new JSONObject(data);
                    if (jsonObject.get("success").equals("1")) {
                        SharedPreferences sharedPreferencesCurrent = getSharedPreferences("LOOK", MODE_PRIVATE);

                        //初始站点 ID
                        String siteID = sharedPreferencesCurrent.getString("siteID", "");
                        JSONObject urlData = jsonObject.getJSONObject("data");
                        //获取pushURL
                        String pushUrl = (String) urlData.get("url");
                        // appSkipPage reads these "LASTLOOK" values after the next login to send
                        // the page back to pushUrl on the same site.
                        SharedPreferences sharedPreferences = getSharedPreferences("LASTLOOK", MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();

                        editor.putString("pushUrl", pushUrl);
                        editor.putString("siteID", siteID);

                        editor.commit();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The six image URL and path values are read before the wipe so they can be
                // written back after it.
                SharedPreferences sharedPreferencesSet = getSharedPreferences("LOOK", MODE_PRIVATE);
                String appLoginUrl = sharedPreferencesSet.getString("appLoginImgUrl", "");
                String loginUrl = sharedPreferencesSet.getString("loginBgFileUrl", "");
                String logoUrl = sharedPreferencesSet.getString("loginLogoFileUrl", "");

                String appLoginPath = sharedPreferencesSet.getString("appLoginImgPath", "");
                String loginPath = sharedPreferencesSet.getString("loginBgFilePath", "");
                String logoPath = sharedPreferencesSet.getString("loginLogoFilePath", "");




                SharedPreferences sharedPreferences1 = getSharedPreferences("LOOK", MODE_PRIVATE);

                SharedPreferences.Editor editor1 = sharedPreferences1.edit();
                // clear removes every key in "LOOK", including the token and site; only the
                // non-empty image values are then put back.
                editor1.clear().commit();

                if(appLoginUrl.length() > 0){
                    editor1.putString("appLoginImgUrl", appLoginUrl);
                }
                if(loginUrl.length() > 0){
                    editor1.putString("loginBgFileUrl", loginUrl);
                }
                if(logoUrl.length() > 0){
                    editor1.putString("loginLogoFileUrl", logoUrl);
                }
                if(appLoginPath.length() > 0){
                    editor1.putString("appLoginImgPath", appLoginPath);
                }
                if(loginPath.length() > 0){
                    editor1.putString("loginBgFilePath", loginPath);
                }
                if(logoPath.length() > 0){
                    editor1.putString("loginLogoFilePath", logoPath);
                }
                editor1.commit();




                JSONObject result = new JSONObject();
                JSONObject data1 = new JSONObject();
                try {
                    result.put("data", data1);
                    result.put("success", "1");
                    result.put("code", "200");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                function.onCallBack(result.toString());
                // The reply is sent before finish, so the page receives it before this activity
                // closes.
                finish();
                Intent intent = new Intent(WebViewActivity.this, LoginActivity.class);
                startActivity(intent);


            }


        });

    }

    private void appSkipToAppStore() {

        mWebView.registerHandler("appSkipToAppStore", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // 在应用市场打开本应用的页面
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
            }
        });
    }

    /**
     * "appGetToken" replies with the stored appToken, or an empty string when none is saved.
     */
    private void appGetToken() {
        mWebView.registerHandler("appGetToken", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                SharedPreferences sPRead = getSharedPreferences("LOOK", MODE_PRIVATE);
                String TOKEN = sPRead.getString("appToken", "");
                JSONObject result = new JSONObject();
                JSONObject data1 = new JSONObject();
                try {
                    data1.put("appToken", TOKEN);
                    result.put("data", data1);
                    result.put("success", "1");
                    result.put("code", "200");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                function.onCallBack(result.toString());
            }
        });
    }

    private void appMakeCrash() {

        // Terminates the process on request from the page with status 0.
        mWebView.registerHandler("appMakeCrash", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                System.exit(0);
            }
        });
    }

    /**
     * Sends the page back to the push URL saved at logout, but only when "LASTLOOK" has a site id
     * and it matches the current site. "LASTLOOK" is cleared once the page answers, so the jump
     * happens once.
     */
    private void appSkipPage() {
        SharedPreferences lastLook = getSharedPreferences("LASTLOOK", MODE_PRIVATE);
        String lastSiteID = lastLook.getString("siteID", "");
        if (lastSiteID.length() < 1) {
            return;
        }
        if (getSharedPreferences("LOOK", MODE_PRIVATE).getString("siteID", "").equals(lastSiteID)) {
            try {
                String pushUrl = lastLook.getString("pushUrl", "");
                JSONObject data1 = new JSONObject();
                data1.put("url", pushUrl);
                JSONObject result = new JSONObject();
                result.put("data", data1);
                result.put("success", "1");
                result.put("code", "200");
                mWebView.callHandler("appSkipPage", result.toString(), new CallBackFunction() {
                    @Override
                    public void onCallBack(String data) {
                        getSharedPreferences("LASTLOOK", MODE_PRIVATE).edit().clear().commit();
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    // 门户页面加载完成后把 appToken 回传给页面
    private void callBackToken() {
        String token = getSharedPreferences("LOOK", MODE_PRIVATE).getString("appToken", "");
        JSONObject result = new JSONObject();
        JSONObject data1 = new JSONObject();
        try {
            data1.put("appToken", token);
            result.put("data", data1);
            result.put("success", "1");
            result.put("code", "200");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Calls the page's "appGetToken" handler with the token; a reply with success "1" then
        // triggers appSkipPage.
        mWebView.callHandler("appGetToken", result.toString(), new CallBackFunction() {
            @Override
            public void onCallBack(String data) {
                try {
                    if (new JSONObject(data).get("success").equals("1")) {
                        appSkipPage();
                    }
                } catch (JSONException e) {
                }
            }
        });
    }

    /**
     * Created in initialize. callbackLocation calls it when the page's city differs from the
     * located one, and its listener answers locationCallback.
     */
    private CityCodeSiteExistBiz cityCodeSiteExistBiz;

    /**
     * Fetches the latest version and stores it. When an update is needed and no download exists
     * (-1) or the last one failed, Wi-Fi only shows a toast while other networks show the
     * reminder. The receivers are then registered.
     */
    private void checkVersion() {
        VersionBiz checkVersionBiz = new VersionBiz(new VersionBiz.OnHttpVersionListListener() {
            @Override
            public void onResponse(Version version) {

                final OnlyouUpdateManager onlyouUpdateManager = new OnlyouUpdateManager<>(WebViewActivity.this, version);
                DaoSharedPreferences.getInstance().setVersion(version);
                if (onlyouUpdateManager.checkNeedUpdate()) {
                    onlyouUpdateManager.setDownloadId(DaoSharedPreferences.getInstance().getDownloadId());
                    int status = onlyouUpdateManager.queryDownloadStatus();
                    if (status == -1 || status == DownloadManager.STATUS_FAILED) {

                        if (NetworkUtil.isWifiConnected(WebViewActivity.this)) {
                            ToastUtil.show(WebViewActivity.this, "正在下载新版本");
                        } else {
                            onlyouUpdateManager.showRemindDialog(false);
                        }
                    }
                    registerBroadcast();
                }

            }

            @Override
            public void onResponeFail(String error, int errorNo) {

            }
        });
        checkVersionBiz.request();
    }

    /**
     * Registers a network-change receiver and an app-download receiver. Each call adds a new pair
     * of receivers.
     */
    public void registerBroadcast() {

        // 添加网络状态监听
        NetworkConnectChangedReceiver networkConnectChangedReceiver = new NetworkConnectChangedReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        registerReceiver(networkConnectChangedReceiver, intentFilter);

        // 添加应用下载完成监听
        DownloadReceiver downloadReceiver = new DownloadReceiver();
        IntentFilter downloadIntentFilter = new IntentFilter();
        downloadIntentFilter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        downloadIntentFilter.addAction(DownloadManager.ACTION_NOTIFICATION_CLICKED);
        registerReceiver(downloadReceiver, downloadIntentFilter);

    }

    //Bridge调用native
    public void test() {
        // Registers a "jsAction" echo handler that shows the page's data and replies with a fixed
        // string.
        mWebView.registerHandler("jsAction", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                Toast.makeText(WebViewActivity.this, data, Toast.LENGTH_SHORT).show();
                Log.i("UrlWebViewActivity", "handler = submitFromWeb, data from web = " + data);
                //设置返回回调
                function.onCallBack("submitFromWeb exe, response data 中文 from Java");
            }

        });
    }

    /**
     * Grants every geolocation request without asking; the false flag means the grant is not
     * remembered for the origin.
     */
    private class LocationWebChromeClient extends WebChromeClient {
        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            callback.invoke(origin, true, false);
            super.onGeolocationPermissionsShowPrompt(origin, callback);
        }
    }

    /**
     * "appSiteSwitch" stores the new site's id, name, unionId, domain, background id and app type
     * in "LOOK", then restarts this activity so initialize rebuilds mUrl from the new domainName.
     * A parse error leaves everything as it was.
     */
    private void appSiteSwitch() {

        mWebView.registerHandler("appSiteSwitch", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {

                System.out.print(data);
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    //当前最新站点
                    JSONObject jsonObjectNew = new JSONObject(jsonObject.optString("data"));
                    SharedPreferences sharedPreferences = getSharedPreferences("LOOK", MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("siteID", jsonObjectNew.optString("id"));
                    editor.putString("siteName", jsonObjectNew.optString("name"));
                    editor.putString("unionId", jsonObjectNew.optString("unionId"));
                    editor.putString("domainName", jsonObjectNew.optString("domainName"));
                    editor.putString("loginBgFileId", jsonObjectNew.optString("loginBgFileId"));
                    editor.putString("appType", jsonObjectNew.optString("appType"));
                    editor.commit();
                    finish();
                    Intent intent = new Intent(WebViewActivity.this, WebViewActivity.class);
                    startActivity(intent);

                } catch (JSONException je) {
                    je.printStackTrace();
                }
            }
        });
    }
}
