/*
 * Sets the account password, either to reset it or to finish registration, depending on the TYPE
 * extra. Once findView has looked up the two password fields, their watchers keep the confirm
 * button enabled only while both hold text. A confirm click checks that the trimmed passwords are
 * present and equal. With TYPE 0 it then calls the reset service and closes the screen. With any
 * other TYPE it registers the user, saves the returned sites and token and the forwarded site
 * details in the LOOK preferences, and opens WebViewActivity.
 */
package com.cydavio.park.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.cydavio.library.activity.BaseActivity;
import com.cydavio.library.utils.ToastUtil;
import com.cydavio.park.R;
import com.cydavio.park.biz.RegisterUserInfoBiz;
import com.cydavio.park.biz.ResetPasswordResetPasswordBiz;
import com.cydavio.park.utils.ScreenUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SetPasswordActivity extends BaseActivity implements View.OnClickListener {

    private EditText pwdEt;
    private EditText confirmPwdEt;
    private Button confirm_btn;
    private String mobile;
    /**
     * 0 selects the password reset path and any other value the registration path; a missing extra
     * falls back to 0.
     */
    private int Type;
    private String unionId;
    private ResetPasswordResetPasswordBiz resetPasswordResetPasswordBiz;
    private RegisterUserInfoBiz registerUserInfoBiz;
    private String loginBgFileld;
    private String id;
    private String domainName;
    private String name;
    private String appType;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.actvity_set_password);
        mobile =  this.getIntent().getStringExtra("mobile");
        unionId =  this.getIntent().getStringExtra("unionId");
        Type =  this.getIntent().getIntExtra("TYPE",0);
        loginBgFileld = this.getIntent().getStringExtra("loginBgFileld");
        id = this.getIntent().getStringExtra("id");
        domainName = this.getIntent().getStringExtra("domainName");
        name = this.getIntent().getStringExtra("name");
        appType = this.getIntent().getStringExtra("appType");
        confirm_btn = (Button) findViewById(R.id.confirm_btn);
        // Disabled until both password fields hold text.
        confirm_btn.setEnabled(false);
        confirm_btn.setOnClickListener(this);
        // chackInfo reads pwdEt and confirmPwdEt, so findView must already have set those fields
        // when this runs.
        chackInfo();
    }
    /**
     * Enables the button with the selected background only when both fields are non-empty;
     * emptying either field disables it again.
     */
    private void chackInfo(){
        Resources resources = getResources();
        if(pwdEt.getText().toString().length()>0&&confirmPwdEt.getText().toString().length()>0){
            Drawable drawable = resources.getDrawable(R.drawable.regist_btn_select_bg);
            confirm_btn.setBackgroundDrawable(drawable);
            confirm_btn.setEnabled(true);
        }else{
            Drawable drawable = resources.getDrawable(R.drawable.regist_btn_bg);
            confirm_btn.setBackgroundDrawable(drawable);
            confirm_btn.setEnabled(false);
        }
    }

    @Override
    public void findView() {
        pwdEt = (EditText) findViewById(R.id.pwd_et);
        pwdEt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                chackInfo();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        confirmPwdEt = (EditText) findViewById(R.id.confirm_pwd_et);
        confirmPwdEt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                chackInfo();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        findViewById(R.id.confirm_btn).setOnClickListener(this);
    }

    @Override
    public void initialize() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState, String s) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.layout_login:
                finish();
                break;

            case R.id.confirm_btn:
                // Both values are trimmed, so a password of only spaces counts as empty, and
                // surrounding spaces are dropped before the values are compared and sent.
                String pwd = pwdEt.getText().toString().trim();
                String confirmPwd = confirmPwdEt.getText().toString().trim();
                if(TextUtils.isEmpty(pwd)){
                    ToastUtil.show(this, "请输入密码");
                    return;
                }
                if(TextUtils.isEmpty(confirmPwd)){
                    ToastUtil.show(this, "请再次输入密码");
                    return;
                }
                if(!pwd.equals(confirmPwd)){
                    ToastUtil.show(this, "两次输入的密码不一致");
                    return;
                }
                // On success the reset path only closes this screen.
                if(Type == 0){
                    resetPasswordResetPasswordBiz = new ResetPasswordResetPasswordBiz(new ResetPasswordResetPasswordBiz.OnHttpShareListListener() {
                        @Override
                        public void onResponse(String result) {
                            System.out.print(result);
                            finish();
                        }
                        @Override
                        public void onResponeFail(String description, int code) {
                            ToastUtil.show(SetPasswordActivity.this, description);
                            dismissLoadingProgress();
                        }
                    });
                    resetPasswordResetPasswordBiz.request(mobile, unionId, pwd);
                    resetPasswordResetPasswordBiz.setLoadingActivity(this.getClass());
                }else{registerUserInfoBiz = new RegisterUserInfoBiz(new RegisterUserInfoBiz.OnHttpShareListListener() {
                    @Override
                    public void onResponse(String result) {

                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            // Opened in MODE_PRIVATE under the name LOOK, which is the same file
                            // that the second editor below writes to.
                            SharedPreferences sp = getSharedPreferences("LOOK", MODE_PRIVATE);
                            SharedPreferences.Editor editor = sp.edit();
                            // The whole sites array is stored as its JSON text under userAllSite,
                            // and appToken is stored next to it.
                            JSONArray jsonArray = jsonObject.getJSONArray("sites");
                            editor.putString("userAllSite", jsonObject.getString("sites"));
                            editor.putString("appToken", jsonObject.getString("appToken"));
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject site = (JSONObject) jsonArray.get(i);
                                // Only the site whose id matches the one chosen before
                                // registration has its image URLs copied, and the loop stops at
                                // the first match.
                                if (site.getString("id").equals(id)) {
                                    // org.json returns a JSON null as the text "null", so that
                                    // text is rejected, as are values of length 0 or 1; for
                                    // example, "loginBgFileUrl": null leaves any value stored
                                    // earlier untouched.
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
                            editor.commit();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // These values come from the intent extras, not from the response, so they
                        // are written even when the response could not be parsed.
                        SharedPreferences sp = getSharedPreferences("LOOK", MODE_PRIVATE);
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putString("siteID", id);
                        editor.putString("siteName", name);
                        editor.putString("unionId", unionId);
                        editor.putString("domainName", domainName);
                        editor.putString("loginBgFileId", loginBgFileld);
                        editor.putString("appType", appType);
                        editor.putString("account", mobile);
                        editor.commit();

                        // Finishing first takes this screen off the back stack, so going back from
                        // WebViewActivity does not return here; the intent is still started from
                        // this activity.
                        SetPasswordActivity.this.finish();
                        Intent intent = new Intent(SetPasswordActivity.this,WebViewActivity.class);
                        startActivity(intent);

                    }
                    @Override
                    public void onResponeFail(String description, int code) {
                        ToastUtil.show(SetPasswordActivity.this, description);
                        dismissLoadingProgress();
                    }
                });
                    // The register request sends the mobile number, a fixed "2", unionId, the
                    // password, the platform name and the screen size from ScreenUtils.
                    registerUserInfoBiz.request(mobile,"2",unionId,pwd,"ANDROID",ScreenUtils.getScreenWidthAndHeight(this));
                    registerUserInfoBiz.setLoadingActivity(this.getClass());}
        }
    }

}
