/*
 * Shows the sites passed in by the caller and acts on a tap in one of two modes chosen by the Type
 * extra. With Type 0 the tapped SiteBean goes back to the caller as the activity result. With any
 * other value the activity logs in to that site itself, using the account and password extras. A
 * login first saves the site's fields to the "LOOK" preferences, then sends the request through
 * LoginUserLoginBiz. On success the token, the user's site list and the selected site's image URLs
 * are added to the same preferences, and then WebViewActivity is opened.
 */
package com.cydavio.park.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cydavio.library.activity.BaseActivity;
import com.cydavio.library.utils.ToastUtil;
import com.cydavio.park.R;
import com.cydavio.park.adapter.SiteAdapter;
import com.cydavio.park.bean.SiteBean;
import com.cydavio.park.biz.LoginUserLoginBiz;
import com.cydavio.park.utils.ScreenUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SiteSelectListActivity extends BaseActivity {


    private ListView listView;
    /**
     * 用于判断的类型
     */
    private int Type;

    /**
     * 账号
     */
    private String account;
    /**
     * 密码
     */
    private String password;
    private SiteAdapter siteAdapter;
    /**
     * Filled once in onCreate from the intent extra, then handed to the adapter; it keeps the
     * sites in the order the caller sent them.
     */
    private ArrayList<SiteBean> list = new ArrayList<SiteBean>();

    /**
     * Created anew on each login tap, so every tap builds its own request and listener.
     */
    private LoginUserLoginBiz loginUserLoginBiz;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The caller must supply this extra: addAll on a null list throws, so a missing extra ends
        // onCreate with an exception.
        ArrayList<SiteBean> sites = getIntent().getParcelableArrayListExtra("extra:site_list");
        list.addAll(sites);
        setContentView(R.layout.actvity_site_select_list);
        listView = (ListView) findViewById(R.id.list_view);

        // Absent extras give Type 0, which is the return-a-site mode, and a null account and
        // password.
        Type = getIntent().getIntExtra("Type", 0);
        account = getIntent().getStringExtra("ACCOUNT");
        password = getIntent().getStringExtra("PASSWROD");


        siteAdapter = new SiteAdapter(this);
        listView.setAdapter(siteAdapter);

        // Both branches cast the tapped item to SiteBean, which assumes the adapter hands back the
        // SiteBean objects given to it at the end of onCreate.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (Type == 0) {
                    SiteBean siteBean = (SiteBean) parent.getItemAtPosition(position);
                    Intent intent = new Intent();
                    intent.putExtra("extra:site_item", siteBean);
                    // The chosen site goes back to the starting activity under "extra:site_item",
                    // and this screen closes.
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    SiteBean siteBean = (SiteBean) parent.getItemAtPosition(position);
                    LoginAction(siteBean);
                }

            }
        });
        siteAdapter.setDataSource(list);
    }


    /**
     * 登录方法
     *
     * @param siteBean
     */
    private void LoginAction(final SiteBean siteBean) {


        // Site details and the account are committed before the request, so they stay stored even
        // when the login then fails.
        final SharedPreferences preferences1 = getSharedPreferences("LOOK", MODE_PRIVATE);
        SharedPreferences.Editor editor1 = preferences1.edit();
        editor1.putString("siteID", siteBean.id);
        editor1.putString("siteName", siteBean.name);
        editor1.putString("unionId", siteBean.unionId);
        editor1.putString("domainName", siteBean.domainName);
        editor1.putString("loginBgFileId", siteBean.loginBgFileId);
        editor1.putString("appType", siteBean.appType);
        editor1.putString("account", account);
        editor1.commit();

        loginUserLoginBiz = new LoginUserLoginBiz(new LoginUserLoginBiz.OnHttpShareListListener() {
            @Override
            public void onResponse(String json) {
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(json);
                    // getString throws JSONException when appToken is missing, so a reply without
                    // a token goes to the catch below and shows the failure toast instead of
                    // opening a screen.
                    if (jsonObject.getString("appToken") != null) {
                        SharedPreferences preferences = getSharedPreferences("LOOK", MODE_PRIVATE);
                        SharedPreferences.Editor editor = preferences.edit();

                        editor.putString("appToken", jsonObject.getString("appToken"));
                        // The whole sites array is kept as its JSON text; the loop below reads the
                        // same array only to find the selected site.
                        editor.putString("userAllSite", jsonObject.getString("sites"));
                        //判断用户拥有的站点是否包含当前选中站点
                        JSONArray jsonArray = jsonObject.getJSONArray("sites");

                        // Looks for the entry whose id matches the tapped site and stops at the
                        // first match; when none matches, no image URLs are written and any
                        // earlier stored values stay.
                        for (int x = 0; x < jsonArray.length(); x++) {
                            JSONObject site = (JSONObject) jsonArray.get(x);
                            if (site.getString("id").equals(siteBean.id)) {
                                // A URL is kept only when its text is not "null" (how a JSON null
                                // reads through getString) and is at least two characters long;
                                // e.g. "" or "null" leaves the stored key unchanged.
                                if (!site.getString("loginBgFileUrl").equals("null") && site.getString("loginBgFileUrl").length() > 1) {
                                    editor.putString("loginBgFileUrl", site.getString("loginBgFileUrl"));
                                }
                                if (!site.getString("loginLogoFileUrl").equals("null") && site.getString("loginLogoFileUrl").length() > 1) {
                                    editor.putString("loginLogoFileUrl", site.getString("loginLogoFileUrl"));
                                }
                                if (!site.getString("appLoginImgUrl").equals("null") && site.getString("appLoginImgUrl").length() > 1) {
                                    editor.putString("appLoginImgUrl", site.getString("appLoginImgUrl"));
                                }
                                break;
                            }
                        }


                        // One commit writes the token, the site list and the URLs together, before
                        // the next screen can read them.
                        editor.commit();

                        // This activity is not finished, so it stays beneath WebViewActivity in
                        // the back stack.
                        Intent i = new Intent(SiteSelectListActivity.this, WebViewActivity.class);
                        startActivity(i);


                    }
                } catch (JSONException e) {
                    // A malformed response opens no screen; the user is told the login failed.
                    e.printStackTrace();
                    ToastUtil.show(SiteSelectListActivity.this, "登录失败");
                }
            }

            @Override
            public void onResponeFail(String msg, int code) {
                // Shows the server's message and closes the loading indicator.
                ToastUtil.show(SiteSelectListActivity.this, msg);
                dismissLoadingProgress();
            }
        });

        // The request carries the version from getVersionName, the site's unionId, the fixed
        // platform "ANDROID" and the screen size from ScreenUtils; the reply arrives in the
        // listener above.
        loginUserLoginBiz.request(account, password, getVersionName(), "", siteBean.unionId, "", "ANDROID", ScreenUtils.getScreenWidthAndHeight(this));
        loginUserLoginBiz.setLoadingActivity(getClass());

    }

    /**
     * Reads this package's versionName; if the package lookup fails, it logs the error and returns
     * an empty string.
     */
    public String getVersionName() {
        // 获取packagemanager的实例
        PackageManager packageManager = getPackageManager();
        // getPackageName()是你当前类的包名，读取其版本信息
        PackageInfo packInfo = null;
        try {
            packInfo = packageManager.getPackageInfo(getPackageName(), PackageManager.GET_ACTIVITIES);
            return packInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {

            e.printStackTrace();
        }
        return "";
    }


    /**
     * All setup happens in the onCreate(Bundle) override above, so these three hooks are left
     * empty.
     */
    @Override
    public void findView() {

    }

    @Override
    public void initialize() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState, String TAG) {

    }

}
