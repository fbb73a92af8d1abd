/*
 * Collects a phone number and a site before registration. The site arrives through an EventRegist
 * event: type 1 fills the site fields and label, and type 2 closes this screen. The subscription
 * lasts from onCreate to onDestroy. chackInfo enables the next button only when both the phone
 * text and the site label are non-empty. A tap then requires a site and an 11-character number
 * before the server checks the phone, and on success the phone and every site field go to
 * RegistGetPhoneCodeActivity.
 */
package com.cydavio.park.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cydavio.library.activity.BaseActivity;
import com.cydavio.library.utils.ToastUtil;
import com.cydavio.library.widget.ClearEditText;
import com.cydavio.park.Event.EventRegist;
import com.cydavio.park.R;
import com.cydavio.park.biz.RegistCheckMobileBiz;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RegistActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_site;
    private ClearEditText et_phone;
    private Button btn_net;
    private RegistCheckMobileBiz registCheckMobileBiz;
    /**
     * These fields are copied from the last type 1 EventRegist. unionId stays null until one
     * arrives, which onClick uses to tell that no site has been chosen.
     */
    private String unionId;
    private String loginBgFileld;
    private String name;
    private String id;
    private String domainName;
    private String appType;

    @Override
    public void onCreate(Bundle savedInstanceState, String tag) {
        setContentView(R.layout.activity_regist);
        // Registered before any event can arrive, so the site choice reaches getName; onDestroy
        // unregisters it.
        EventBus.getDefault().register(this);
        et_phone = (ClearEditText) findViewById(R.id.ed_phone);
        tv_site = (TextView) findViewById(R.id.tv_site);
        btn_net = (Button) findViewById(R.id.btn_net);
        chackInfo();
        btn_net.setOnClickListener(this);
        et_phone.addTextChangedListener(new TextWatcher() {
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
        // Disabled again after the first chackInfo; with an empty phone field this matches the
        // state chackInfo has already set.
        btn_net.setEnabled(false);
        findViewById(R.id.back_iv).setOnClickListener(this);
        findViewById(R.id.layout_login).setOnClickListener(this);
        findViewById(R.id.layou_select_site).setOnClickListener(this);
        findViewById(R.id.btn_net).setOnClickListener(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getName(EventRegist eventRegist) {
        // Other Type values match no case and are ignored.
        switch (eventRegist.Type) {
            case 1:
                tv_site.setText(eventRegist.name);
                unionId = eventRegist.unionId;
                loginBgFileld = eventRegist.loginBgFileld;
                domainName = eventRegist.domainName;
                id = eventRegist.id;
                name = eventRegist.name;
                appType = eventRegist.appType;
                chackInfo();
                break;
            case 2:
                this.finish();
                break;
        }
    }

    @Override
    public void findView() {

    }

    @Override
    public void initialize() {

    }

    /**
     * 校验手机号
     *
     * @param phone
     */
    private void checkMobile(final String phone) {
        registCheckMobileBiz = new RegistCheckMobileBiz(new RegistCheckMobileBiz.OnHttpShareListListener() {
            @Override
            public void onResponse(String t) {

                // The number the server checked is passed on, even if the field was edited
                // during the request.
                Intent intent = new Intent(RegistActivity.this, RegistGetPhoneCodeActivity.class);
                intent.putExtra("PHONE", phone);
                intent.putExtra("UNIONID", unionId);
                intent.putExtra("NAME", name);
                intent.putExtra("ID", id);
                intent.putExtra("DOMAINNAME", domainName);
                intent.putExtra("APPTYPE", appType);
                intent.putExtra("LOGINBGFILELD", loginBgFileld);
                startActivity(intent);
            }

            @Override
            public void onResponeFail(String msg, int code) {
                ToastUtil.show(RegistActivity.this, msg);
                dismissLoadingProgress();
            }
        });
        registCheckMobileBiz.request(phone, unionId);
        registCheckMobileBiz.setLoadingActivity(getClass());
    }

    private void chackInfo() {
        Resources res = getResources();
        // Both conditions only test for non-empty text; the 11-character rule is enforced at click
        // time. Example: phone "138" with a site chosen enables the button, and the click then
        // shows 请输入正确的手机号.
        if (et_phone.getText().toString().length() > 0 && tv_site.getText().toString().length() > 0) {
            Drawable drawable = res.getDrawable(R.drawable.regist_btn_select_bg);
            btn_net.setBackgroundDrawable(drawable);
            btn_net.setEnabled(true);
        } else {
            Drawable drawable = res.getDrawable(R.drawable.regist_btn_bg);
            btn_net.setBackgroundDrawable(drawable);
            btn_net.setEnabled(false);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Hides the shared progress view each time this screen becomes visible.
        findViewById(R.id.base_progress_view).setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_iv:
                this.finish();
                break;
            case R.id.layou_select_site:
                Intent intent = new Intent(RegistActivity.this,
                        AllSiteActivity.class);
                startActivity(intent);
                break;
            case R.id.btn_net:
                String phone = et_phone.getText().toString();
                // A missing site is reported first, so when both checks fail only 请选择站点 is shown.
                if (unionId == null || phone.length() != 11) {
                    if (unionId == null) {
                        ToastUtil.show(RegistActivity.this, "请选择站点");
                    } else if (phone.length() != 11) {
                        ToastUtil.show(RegistActivity.this, "请输入正确的手机号");
                    }
                    return;
                }

                checkMobile(et_phone.getText().toString());
                break;
            case R.id.layout_login:
                this.finish();
                break;
            default:
                break;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
