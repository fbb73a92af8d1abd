/*
 * Signs a user in and routes them to their site. On creation the screen shows a background and
 * logo from file paths kept in the "LOOK" preferences, and on first use it fetches privacy texts
 * and shows a one-time consent dialog. On confirm, loginAction sends the account and password to a
 * user check and stores the raw reply. A reply with several sites hands the credentials and list
 * to a site picker. A reply with exactly one site goes on to userLoginAction, whose token is saved
 * by AppTokeLogin before a web view opens. The sites field is filled in loginAction before
 * userLoginAction reads its first entry.
 */
package com.cydavio.park.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.cydavio.library.activity.BaseActivity;
import com.cydavio.library.http.parse.JsonParse;
import com.cydavio.library.utils.ToastUtil;
import com.cydavio.library.widget.ClearEditText;
import com.cydavio.park.R;
import com.cydavio.park.app.App;
import com.cydavio.park.bean.Info;
import com.cydavio.park.bean.SiteBean;
import com.cydavio.park.biz.LoginCheckUserBiz;
import com.cydavio.park.biz.LoginUserLoginBiz;
import com.cydavio.park.biz.PrivacyBiz;
import com.cydavio.park.utils.ScreenUtils;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private ImageView imgv_bg;
    private ImageView imgv_logo;
    private ImageView imgv_showOrHide;

    private ClearEditText et_username;
    private ClearEditText et_password;

    /**
     * True while the password is shown as plain text. It starts false to match the masked input
     * type set in onCreate, and passwordShowOrHide flips it after each tap.
     */
    private boolean isShow = false;
    private LoginCheckUserBiz loginCheckUserBiz;

    /**
     * Sites parsed from the user check reply; userLoginAction reads entry 0, so it must be filled
     * and non-empty first.
     */
    private ArrayList<SiteBean> sites;

    private LoginUserLoginBiz loginUserLoginBiz;

    private PrivacyBiz privacyBiz;

    @Override
    public void findView() {

    }

    @Override
    public void initialize() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState, String tag) {
    }

    /**
     * Setup happens here rather than in the empty findView, initialize or tagged onCreate hooks.
     * Branding and the privacy request run inside one try, so any exception there is only printed
     * and the screen still opens.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        imgv_bg = (ImageView) findViewById(R.id.imgv_bg);
        imgv_logo = (ImageView) findViewById(R.id.imgv_logo);
        imgv_showOrHide = (ImageView) findViewById(R.id.imgv_showOrHide);
        et_username = (ClearEditText) findViewById(R.id.et_username);
        et_password = (ClearEditText) findViewById(R.id.et_password);
        // Starts masked, using the same class and variation pair that passwordShowOrHide restores
        // when hiding.
        et_password.setInputType(EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_PASSWORD);
        findViewById(R.id.layou_see).setOnClickListener(this);
        findViewById(R.id.btn_regist).setOnClickListener(this);
        findViewById(R.id.tv_forget_passord).setOnClickListener(this);
        findViewById(R.id.btn_confirm).setOnClickListener(this);
        findViewById(R.id.im_back).setOnClickListener(this);
        try {
            SharedPreferences sdt = getSharedPreferences("LOOK", MODE_PRIVATE);
            String bgString = sdt.getString("loginBgFilePath", "");
            // An empty stored path, or a file that no longer exists, leaves the layout's default
            // image in place; the logo below follows the same rule.
            if (bgString.length() > 0 && new File(bgString).exists()) {
                Bitmap bt = BitmapFactory.decodeFile(bgString);
                BitmapDrawable bmpDraw = new BitmapDrawable(bt);
                imgv_bg.setImageDrawable(bmpDraw);
            }

            String logoString = sdt.getString("loginLogoFilePath", "");
            if (logoString.length() > 0 && new File(logoString).exists()) {
                Bitmap bt = BitmapFactory.decodeFile(logoString);
                BitmapDrawable bmpDraw = new BitmapDrawable(bt);
                imgv_logo.setImageDrawable(bmpDraw);
            }

            // The flag defaults to true, so the privacy request and dialog run on every creation
            // until a dialog button stores false.
            if (getSharedPreferences("permission", MODE_PRIVATE).getBoolean("FIRST_INIT_HABIT", true)) {
                showLoadingProgress();
                privacyBiz = new PrivacyBiz(new PrivacyBiz.OnHttpShareListListener() {
                    @Override
                    public void onResponse(String t) {
                        Info info = JsonParse.parse(t, Info.class);
                        SpannableString privacySpan = new SpannableString(getString(R.string.str_mark_agreement_01) + info.getPrivacyTitle().trim() + "》。");
                        SpannableString authorizationSpan = new SpannableString(getString(R.string.str_mark_agreement_02) + info.getAuthorizationTitle().trim() + "》。");

                        // Each red span starts at a fixed offset into its string and grows with
                        // the title length, so it covers the title only while the string resource
                        // prefix keeps its current length.
                        privacySpan.setSpan(new ForegroundColorSpan(ContextCompat.getColor(LoginActivity.this, R.color.fun_color_red)), 25, 27 + info.getPrivacyTitle().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        authorizationSpan.setSpan(new ForegroundColorSpan(ContextCompat.getColor(LoginActivity.this, R.color.fun_color_red)), 77, 79 + info.getAuthorizationTitle().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                        View privacyView = getLayoutInflater().inflate(R.layout.layout_privacy_statement, null);
                        TextView tvPrivacyMap = (TextView) privacyView.findViewById(R.id.tv_privacy_map);
                        // tvPrivacyMap shows the authorization text and opens the authorization
                        // content; tvServiceMap, set below, shows and opens the privacy content.
                        tvPrivacyMap.setText(authorizationSpan);

                        TextView tvServiceMap = (TextView) privacyView.findViewById(R.id.tv_service_map);
                        tvServiceMap.setText(privacySpan);

                        tvServiceMap.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(LoginActivity.this, WBNextActivity.class);
                                intent.putExtra("extra:url_title", info.getPrivacyTitle());
                                intent.putExtra("extra:content", info.getPrivacyContent());
                                startActivity(intent);
                            }
                        });
                        tvPrivacyMap.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(LoginActivity.this, WBNextActivity.class);
                                intent.putExtra("extra:url_title", info.getAuthorizationTitle());
                                intent.putExtra("extra:content", info.getAuthorizationContent());
                                startActivity(intent);
                            }
                        });
                        // onAny fires for any dialog button, so whichever one is pressed stores
                        // FIRST_INIT_HABIT as false and the dialog is skipped on later launches.
                        MaterialDialog materialDialog = new MaterialDialog.Builder(LoginActivity.this).customView(privacyView, false).title("欢迎使用" + getString(R.string.app_name) + "产品！").positiveText("立即体验").onAny(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                getSharedPreferences("permission", MODE_PRIVATE).edit().putBoolean("FIRST_INIT_HABIT", false).apply();
                            }
                        }).show();
                    }

                    // The flag is left true on failure, so the request and dialog are tried again
                    // the next time the screen is created.
                    @Override
                    public void onResponeFail(String msg, int code) {
                        ToastUtil.show(LoginActivity.this, msg);
                        dismissLoadingProgress();
                    }
                });
                privacyBiz.request();
                privacyBiz.setLoadingActivity(LoginActivity.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    private void getUrl() {
        privacyBiz = new PrivacyBiz(new PrivacyBiz.OnHttpShareListListener() {
            @Override
            public void onResponse(String t) {

            }

            @Override
            public void onResponeFail(String msg, int code) {

            }
        });
        privacyBiz.request();
        privacyBiz.setLoadingActivity(LoginActivity.class);
    }


    /**
     * Routes each registered view id. im_back only finishes this screen, while the hardware back
     * key is handled separately in onKeyDown.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layou_see:
                passwordShowOrHide();
                break;
            case R.id.btn_regist:
                Intent registIntent = new Intent(LoginActivity.this, RegistActivity.class);
                startActivity(registIntent);
                break;
            case R.id.tv_forget_passord:
                Intent forgetPasswordIntent = new Intent(LoginActivity.this,
                        ForgetPasswordActivity.class);
                startActivity(forgetPasswordIntent);
                break;
            case R.id.btn_confirm:
                loginAction();
                break;
            case R.id.im_back:
                LoginActivity.this.finish();
                break;
            default:
                break;
        }
    }

    /**
     * 登陆
     */
    private void loginAction() {
        // Only emptiness is checked; both fields are read again when the request is built, so the
        // latest text is what gets sent.
        if (et_username.getText().toString().length() < 1 || et_password.getText().toString().length() < 1) {
            ToastUtil.show(LoginActivity.this, "请输入用户名或密码！");
            return;
        }
        showLoadingProgress();
        loginCheckUserBiz = new LoginCheckUserBiz(new LoginCheckUserBiz.OnHttpShareListListener() {
            @Override
            public void onResponse(String t) {
                try {
                    JSONObject jsonObject = new JSONObject(t);
                    SharedPreferences sdt = getSharedPreferences("LOOK", MODE_PRIVATE);
                    SharedPreferences.Editor editor = sdt.edit();
                    // The whole reply is saved under allSite before the sites field is parsed, so
                    // it is stored even if that field is missing and the catch runs.
                    editor.putString("allSite", t);
                    editor.commit();
                    sites = JsonParse.parseArrayList(jsonObject.getString("sites"), new TypeToken<List<SiteBean>>() {
                    });

                    // With two or more sites, the user picks one in SiteSelectListActivity, which
                    // gets the credentials plus both the raw and parsed lists. With exactly one
                    // site, login continues here. With zero sites neither branch runs, and this
                    // callback does nothing more.
                    if (sites.size() > 0) {
                        if (sites.size() > 1) {
                            Intent intent = new Intent(LoginActivity.this,
                                    SiteSelectListActivity.class);
                            intent.putExtra("Type", 1);
                            intent.putExtra("PASSWROD", et_password.getText().toString());
                            intent.putExtra("ACCOUNT", et_username.getText().toString());
                            intent.putExtra("ALLSITECONTENT", jsonObject.getString("sites"));
                            intent.putParcelableArrayListExtra("extra:site_list", sites);
                            startActivity(intent);
                        } else if (sites.size() == 1) {
                            userLoginAction();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.show(LoginActivity.this, "站点数据有误");
                }
            }

            @Override
            public void onResponeFail(String msg, int code) {
                ToastUtil.show(LoginActivity.this, msg);
                dismissLoadingProgress();
            }
        });
        // getVersionName returns an empty string if the package lookup fails, so the request is
        // still sent in that case.
        loginCheckUserBiz.request(et_username.getText().toString(), et_password.getText()
                .toString(), getVersionName(), "2");
        loginCheckUserBiz.setLoadingActivity(getClass());
    }

    /**
     * 显示或者隐藏
     */
    private void passwordShowOrHide() {
        // Example: the first tap, with isShow false, shows the crossed-eye icon and plain text and
        // sets isShow true; the second tap restores the masked type and the open-eye icon.
        if (isShow == false) {
            imgv_showOrHide.setImageResource(R.mipmap.eyenosee);
            et_password.setInputType(EditorInfo.TYPE_CLASS_TEXT);
        } else {
            imgv_showOrHide.setImageResource(R.mipmap.eyesee);
            et_password.setInputType(EditorInfo.TYPE_CLASS_TEXT
                    | EditorInfo.TYPE_TEXT_VARIATION_PASSWORD);
        }
        isShow = !isShow;
    }

    /**
     * 获得版本号
     */
    public String getVersionName() {
        // Looks up this app's own package; if the lookup fails it returns "" instead of throwing,
        // and callers pass that value along unchanged.
        PackageManager manager = getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(getPackageName(), PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
        return info.versionName;
    }

    /**
     * 用户登陆
     */
    private void userLoginAction() {
        // Uses only the first site, matching the single-site branch in loginAction. The site
        // details and account are committed to LOOK before the request, so later screens can read
        // them even if login then fails.
        final SiteBean site = sites.get(0);
        SharedPreferences sdt1 = getSharedPreferences("LOOK", MODE_PRIVATE);
        SharedPreferences.Editor editor1 = sdt1.edit();
        editor1.putString("siteID", site.id);
        editor1.putString("siteName", site.name);
        editor1.putString("unionId", site.unionId);
        editor1.putString("domainName", site.domainName);
        editor1.putString("loginBgFileId", site.loginBgFileId);
        editor1.putString("appType", site.appType);
        editor1.putString("account", et_username.getText().toString());
        editor1.commit();
        loginUserLoginBiz = new LoginUserLoginBiz(new LoginUserLoginBiz.OnHttpShareListListener() {
            @Override
            public void onResponse(String t) {
                try {
                    JSONObject jsonObject = new JSONObject(t);
                    // optString keeps the raw sites text under userAllSite. If the array is
                    // missing, getJSONArray below throws and the catch shows 登录失败.
                    String sites = jsonObject.optString("sites");
                    SharedPreferences sdtconfig = getSharedPreferences("LOOK", MODE_PRIVATE);
                    SharedPreferences.Editor editor = sdtconfig.edit();
                    editor.putString("userAllSite", sites);
                    JSONArray jsonArray = jsonObject.getJSONArray("sites");
                    // Stops at the first entry whose id matches the chosen site. An image URL is
                    // stored only when it is longer than one character and not the literal text
                    // "null", so a previously stored URL is kept otherwise.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject tempObj = (JSONObject) jsonArray.get(i);
                        if (tempObj.getString("id").equals(site.id)) {
                            if (!tempObj.getString("loginBgFileUrl").equals("null") && tempObj.getString("loginBgFileUrl").length() > 1) {
                                editor.putString("loginBgFileUrl", tempObj.getString("loginBgFileUrl"));
                            }
                            if (!tempObj.getString("loginLogoFileUrl").equals("null") && tempObj.getString("loginLogoFileUrl").length() > 1) {
                                editor.putString("loginLogoFileUrl", tempObj.getString("loginLogoFileUrl"));
                            }
                            if (!tempObj.getString("appLoginImgUrl").equals("null") && tempObj.getString("appLoginImgUrl").length() > 1) {
                                editor.putString("appLoginImgUrl", tempObj.getString("appLoginImgUrl"));
                            }
                            break;
                        }
                    }
                    // Committed before appToken is read, so the site data stays saved even when a
                    // missing token sends control to the catch.
                    editor.commit();

                    String appToken = jsonObject.getString("appToken");
                    AppTokeLogin(appToken, site.unionId);
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.show(LoginActivity.this, "登录失败");
                }
            }

            @Override
            public void onResponeFail(String msg, int code) {
                ToastUtil.show(LoginActivity.this, msg);
                dismissLoadingProgress();
            }
        });

        // Sends the credentials with the chosen site's unionId, the label ANDROID and the screen
        // size from ScreenUtils; two further arguments are empty strings.
        loginUserLoginBiz.request(
                et_username.getText().toString(),
                et_password.getText().toString(),
                getVersionName(), "", site.unionId, "", "ANDROID",
                ScreenUtils.getScreenWidthAndHeight(LoginActivity.this));
        loginUserLoginBiz.setLoadingActivity(getClass());

    }

    /**
     * Commits the token to LOOK before starting WebViewActivity, so the next screen can read it
     * from there.
     */
    private void AppTokeLogin(String appToken, final String unionId) {
        if (appToken != null) {
            SharedPreferences sdt1 = getSharedPreferences("LOOK", MODE_PRIVATE);
            SharedPreferences.Editor editor1 = sdt1.edit();
            editor1.putString("appToken", appToken);
            editor1.commit();
            startActivity(new Intent(LoginActivity.this, WebViewActivity.class));
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Hides the shared progress view every time the screen becomes visible again, including on
        // return from a later screen that left loading showing.
        findViewById(R.id.base_progress_view).setVisibility(View.GONE);
    }

    private long mLastClickBackTime = 0;

    /**
     * Back needs two presses within 2000 ms. Example: presses at 0 and 1500 ms exit through
     * App.exitApplication, while presses at 0 and 2500 ms only show the toast twice.
     * mLastClickBackTime is updated on every press, so each press starts a new window.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            long currentTime = System.currentTimeMillis();
            if ((currentTime - mLastClickBackTime) < 2000) { // 小于2000ms算双击
                super.onBackPressed();
                App.getInstance().exitApplication();
            } else {
                ToastUtil.show(LoginActivity.this, "再按一次退出应用");
            }
            mLastClickBackTime = currentTime;
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
