/*
 * Runs a two-step password reset. Step one checks the phone number on the server and gets back a
 * list of sites. Step two shows an image captcha and lets the user pick a site. It then sends an
 * SMS code and validates it, and on success opens SetPasswordActivity. The type field decides
 * which step the next button handles. The server callbacks store unionId and msgId, and later
 * requests send them. A Handler-posted runnable counts the SMS button down from 60 seconds, and
 * onDestroy removes it.
 */
package com.cydavio.park.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydavio.library.activity.BaseActivity;
import com.cydavio.library.http.parse.JsonParse;
import com.cydavio.library.utils.CollectionUtil;
import com.cydavio.library.utils.ToastUtil;
import com.cydavio.park.R;
import com.cydavio.park.bean.SiteBean;
import com.cydavio.park.biz.RegisterVcodeBiz;
import com.cydavio.park.biz.RegiterValidateRegistInfoBiz;
import com.cydavio.park.biz.ResetPasswordCheckUserBiz;
import com.cydavio.park.biz.ResetPasswordSendPhoneCodeBiz;
import com.cydavio.park.biz.ResetPasswordValidateRegistInfoBiz;
import com.cydavio.park.constants.ActivityRequestCode;
import com.cydavio.park.utils.Base64Util;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 忘记密码
 */
public class ForgetPasswordActivity extends BaseActivity implements View.OnClickListener {

    private TextView tvSite;// 站点
    private RelativeLayout layouImageCode;
    private TextView tvImageCode;
    private ImageView ivImageCode;
    private EditText phoneEt;// 手机号
    private EditText etImageCode;
    private EditText msgCodeEt;// 短信验证码
    private RelativeLayout layouPhoneCode;
    private TextView tvPhoneCode;
    private Button verificationCodeBtn;
    private Button nextBtn;
    /**
     * Site list parsed from the check-user response; it is handed to the site picker and holds at
     * least one entry once step two is shown.
     */
    private ArrayList<SiteBean> sites;
    private RegisterVcodeBiz registerVcodeBiz;
    private String mSession;
    /**
     * Id of the chosen site; while it is empty, the send-code click stops with a toast instead of
     * requesting an SMS.
     */
    private String unionId;
    /**
     * Set by a successful SMS send; sent with the code during validation and passed on to
     * SetPasswordActivity.
     */
    public String msgId;
    /**
     * Becomes 1 only after the check-user call returns a non-empty site list.
     */
    private int type;//0：输入手机号，1：输入验证码
    private Handler mHandler = new android.os.Handler();
    private ResetPasswordSendPhoneCodeBiz resetPasswordSendPhoneCodeBiz;
    private ResetPasswordCheckUserBiz resetPasswordCheckUserBiz;
    private RegiterValidateRegistInfoBiz regiterValidateRegistInfoBiz;
    /**
     * Seconds left before the SMS button can be used again; set to 60 on each send click, before
     * the request goes out.
     */
    private int expired_time;
    /**
     * Each run subtracts one and then shows the value. Starting at 60, the success callback shows
     * "60秒", the first tick shows "59秒", and the sixtieth tick reaches 0 and resets the button.
     */
    private Runnable runnable = new Runnable() {

        @Override
        public void run() {
            expired_time--;
            verificationCodeBtn.setText(expired_time + "秒");
            if (expired_time == 0) {
                initVcode();//发送有效期到0，重置发送验证码
            } else {
                // Reschedules itself only while time remains, so reaching 0 ends the chain.
                mHandler.postDelayed(this, 1000);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState, String tag) {
        setContentView(R.layout.activity_forget_password);
    }

    @Override
    public void findView() {

        tvSite = (TextView) findViewById(R.id.tv_site);
        layouImageCode = (RelativeLayout) findViewById(R.id.layou_image_code);
        tvImageCode = (TextView) findViewById(R.id.tv_image_code);
        ivImageCode = (ImageView) findViewById(R.id.iv_image_code);
        phoneEt = (EditText) findViewById(R.id.phone_et);
        etImageCode = (EditText) findViewById(R.id.et_image_code);
        msgCodeEt = (EditText) findViewById(R.id.msg_code_et);
        layouPhoneCode = (RelativeLayout) findViewById(R.id.layou_phone_code);
        tvPhoneCode = (TextView) findViewById(R.id.tv_phone_code);
        verificationCodeBtn = (Button) findViewById(R.id.verification_code_btn);

        tvSite.setOnClickListener(this);
        ivImageCode.setOnClickListener(this);
        verificationCodeBtn.setOnClickListener(this);

        nextBtn = (Button) findViewById(R.id.next_btn);
        nextBtn.setOnClickListener(this);

        // Re-checks the next button on every edit of the phone field.
        phoneEt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                chackInfo();
            }


            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }


            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    /**
     * 检查信息
     */
    private void chackInfo() {
        Drawable drawable;
        Resources resource = getResources();
        // Any non-empty text enables the button, even spaces; the trim and the 11-character rule
        // are checked only on click.
        if (phoneEt.getText().toString().length() > 0) {
            drawable = resource.getDrawable(R.drawable.regist_btn_select_bg);
            nextBtn.setBackgroundDrawable(drawable);
            nextBtn.setEnabled(true);
        } else {
            drawable = resource.getDrawable(R.drawable.regist_btn_bg);
            nextBtn.setBackgroundDrawable(drawable);
            nextBtn.setEnabled(false);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.next_btn:

                // Step one: for example, " 12345678901 " trims to 11 characters and goes to the
                // server, while a 10-character entry only shows a toast.
                if (type == 0) {
                    String phone = phoneEt.getText().toString().trim();
                    if (TextUtils.isEmpty(phone)) {
                        ToastUtil.show(this, "请输入手机号码");
                        return;
                    }
                    if (phone.length() != 11) {
                        ToastUtil.show(this, "请输入正确的手机号");
                        return;
                    }
                    ResetPasswordCheckUserBiz(phone);
                } else {
                    // Both fields must be filled, but only msgId, the SMS code, the phone and "2"
                    // are sent for validation; the captcha text is not part of this request.
                    if (TextUtils.isEmpty(etImageCode.getText().toString().trim())) {
                        ToastUtil.show(this, "请输入验证码");
                        return;
                    }
                    if (TextUtils.isEmpty(msgCodeEt.getText().toString().trim())) {
                        ToastUtil.show(this, "请输入短信验证码");
                        return;
                    }
                    ResetPasswordValidateRegistInfoBiz registerBiz = new ResetPasswordValidateRegistInfoBiz(new ResetPasswordValidateRegistInfoBiz.OnHttpShareListListener() {
                        @Override
                        public void onResponse(String result) {
                            // On success, moves to setting the password and finishes this screen,
                            // so back does not return to it.
                            Intent intent = new Intent(ForgetPasswordActivity.this, SetPasswordActivity.class);
                            intent.putExtra("mobile", phoneEt.getText().toString().trim());
                            intent.putExtra("unionId", unionId);
                            intent.putExtra("msgId", msgId);
                            startActivity(intent);
                            finish();
                        }

                        @Override
                        public void onResponeFail(String respMessage, int success) {
                            ToastUtil.show(ForgetPasswordActivity.this, respMessage);
                            dismissLoadingProgress();
                        }
                    });

                    registerBiz.request(msgId, msgCodeEt.getText().toString().trim(), phoneEt.getText().toString().trim(), "2");
                    registerBiz.setLoadingActivity(getClass());
                }

                break;
            case R.id.verification_code_btn:
                String vcode = etImageCode.getText().toString().trim();
                if (TextUtils.isEmpty(vcode)) {
                    ToastUtil.show(this, "请输入图形验证码");
                    return;
                }
                if (TextUtils.isEmpty(unionId)) {
                    ToastUtil.show(this, "请选择站点");
                    return;
                }
                // Reset before the request; the countdown itself starts only in the send-success
                // callback.
                expired_time = 60;
                getMsgcode(vcode, unionId);
                break;
            case R.id.iv_image_code:
                getImageVcode();
                break;
            case R.id.tv_site:
                // The picker's choice comes back through onActivityResult under the same request
                // code.
                Intent intent = new Intent(this, SiteSelectListActivity.class);
                intent.putParcelableArrayListExtra("extra:site_list", sites);
                // SITE_CODE must match the request code handled in onActivityResult.
                startActivityForResult(intent, ActivityRequestCode.SITE_CODE);
                break;
            default:
                break;
        }
    }

    /**
     * 重新设置，检查用户名
     *
     * @param phone
     */
    private void ResetPasswordCheckUserBiz(String phone) {
        // Asks the server for the phone's sites; the response decides whether the flow can move to
        // step two.
        resetPasswordCheckUserBiz = new ResetPasswordCheckUserBiz(new ResetPasswordCheckUserBiz.OnHttpShareListListener() {
            @Override
            public void onResponse(String result) {

                try {
                    JSONObject jsonObject = new JSONObject(result);

                    // Reads the "sites" JSON array into SiteBean objects; a malformed body lands
                    // in the JSONException catch and leaves the screen unchanged.
                    sites = JsonParse.parseArrayList(jsonObject.getString("sites"), new TypeToken<List<SiteBean>>() {
                    });

                    if (!CollectionUtil.isEmpty(sites)) {
                        // A non-empty list loads the first captcha, swaps step one for step two
                        // and sets type so the next button runs validation.
                        getImageVcode();
                        findViewById(R.id.step_one_layout).setVisibility(View.GONE);
                        findViewById(R.id.step_two_layout).setVisibility(View.VISIBLE);
                        type = 1;
                        // With exactly one site, it is chosen automatically, and the site field is
                        // disabled with its drawables removed, so the picker cannot be opened.
                        if (sites.size() == 1) {
                            SiteBean site = sites.get(0);
                            initSiteBean(site);
                            tvSite.setEnabled(false);
                            tvSite.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                        }
                    } else {
                        // An empty list keeps the user on step one.
                        ToastUtil.show(ForgetPasswordActivity.this, "该账户不存在站点");
                    }

                } catch (JSONException exp) {
                    exp.printStackTrace();
                }
            }

            @Override
            public void onResponeFail(String respMessage, int success) {
                // Each failure callback shows the server message and hides the loading indicator.
                ToastUtil.show(ForgetPasswordActivity.this, respMessage);
                dismissLoadingProgress();
            }
        });

        resetPasswordCheckUserBiz.request(phone);
        resetPasswordCheckUserBiz.setLoadingActivity(getClass());

    }

    /**
     * 获取图形验证码
     */
    private void getImageVcode() {
        // Also runs when the captcha image is tapped, so each tap replaces the image and the
        // stored session with new ones.
        registerVcodeBiz = new RegisterVcodeBiz(new RegisterVcodeBiz.OnHttpShareListListener() {
            @Override
            public void onResponse(String result, String session) {
                // The result is a Base64-encoded image turned into a bitmap for display.
                Bitmap bitmap = Base64Util.stringtoBitmap(result);
                ivImageCode.setImageBitmap(bitmap);
                mSession = session;
            }

            @Override
            public void onResponeFail(String respMessage, int success) {
                ToastUtil.show(ForgetPasswordActivity.this, respMessage);
                dismissLoadingProgress();
            }
        });
        // Sends the phone text as typed, without trimming, unlike the other requests.
        registerVcodeBiz.request(phoneEt.getText().toString());
        registerVcodeBiz.setLoadingActivity(getClass());
    }

    /**
     * 获取短信验证码
     *
     * @param vcode
     * @param unionId
     */
    private void getMsgcode(String vcode, String unionId) {
        // Requests an SMS code for the trimmed phone, the chosen site and the entered captcha.
        resetPasswordSendPhoneCodeBiz = new ResetPasswordSendPhoneCodeBiz(new ResetPasswordSendPhoneCodeBiz.OnHttpShareListListener() {
            @Override
            public void onResponse(String msgId) {
                // Stores the id on the activity, not on the callback parameter of the same name.
                ForgetPasswordActivity.this.msgId = msgId;
                // Blocks further sends until the countdown resets the button; the first tick is
                // posted one second later.
                verificationCodeBtn.setClickable(false);
                verificationCodeBtn.setText(expired_time + "秒");
                mHandler.postDelayed(runnable, 1000);
            }

            @Override
            public void onResponeFail(String respMessage, int success) {
                ToastUtil.show(ForgetPasswordActivity.this, respMessage);
                dismissLoadingProgress();
            }
        });
        resetPasswordSendPhoneCodeBiz.request(phoneEt.getText().toString().trim(), unionId, vcode);
        resetPasswordSendPhoneCodeBiz.setLoadingActivity(getClass());
    }

    /**
     * 初始化下发验证码
     */
    private void initVcode() {
        // Called when the countdown reaches 0, so a new code can be requested.
        verificationCodeBtn.setClickable(true);
        verificationCodeBtn.setText("发送验证码");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The countdown must not tick on a closed screen.
        mHandler.removeCallbacks(runnable);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed choice updates the site; a cancel keeps the earlier selection, if any.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case ActivityRequestCode.SITE_CODE:// 选择站点
                    initSiteBean((SiteBean) data
                            .getParcelableExtra("extra:site_item"));
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 站点item
     *
     * @param siteBean
     */
    private void initSiteBean(SiteBean siteBean) {
        // Updates the label and the unionId that the send check and request use.
        tvSite.setText(siteBean.name);
        unionId = siteBean.unionId;
    }

    @Override
    public void initialize() {

    }
}
