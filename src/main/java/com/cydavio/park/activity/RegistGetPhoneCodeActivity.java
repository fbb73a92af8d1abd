/*
 * Handles the phone-verification step of registration: it loads a captcha image for the phone
 * number it is given, sends an SMS code after the user has typed the captcha, and checks the SMS
 * code before moving on to SetPasswordActivity. Each network step builds a new biz object with a
 * callback, calls request and then setLoadingActivity. On failure, each step shows the server's
 * description and dismisses the loading progress. The validate step depends on the msgId returned
 * by the send step, and a Handler-driven countdown stops repeat sends for 60 seconds.
 */
package com.cydavio.park.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.cydavio.library.activity.BaseActivity;
import com.cydavio.library.utils.ToastUtil;
import com.cydavio.park.Event.EventRegist;
import com.cydavio.park.R;
import com.cydavio.park.biz.RegisterSendPhoneCodeBiz;
import com.cydavio.park.biz.RegisterVcodeBiz;
import com.cydavio.park.biz.RegiterValidateRegistInfoBiz;
import com.cydavio.park.utils.Base64Util;

import org.greenrobot.eventbus.EventBus;

public class RegistGetPhoneCodeActivity extends BaseActivity implements View.OnClickListener {
	
	private ImageView imgv_code;
	private EditText et_phone_code,et_image_code;
	private Button btn_send_code,btn_regist;
	/**
	 * Seconds left before another SMS code may be requested; the countdown runnable lowers it and
	 * initVcode puts it back to 60.
	 */
	private int expired_time = 60;
	private Handler mHandler = new Handler();
	private String phone,unionId;
	private String appType;
	private String domainName;
	private String name;
	private String id;
	private String loginBgFileld;
	private String mUrl;
	private RegisterVcodeBiz registerVcodeBiz;
	/**
	 * Set only by a successful send-code response and passed to the validation request, so a
	 * validation before any code was sent passes null.
	 */
	public String msgId;
	private RegisterSendPhoneCodeBiz registerSendPhoneCodeBiz;
	private RegiterValidateRegistInfoBiz regiterValidateRegistInfoBiz;
	private String session;

	@Override
	public void onCreate(Bundle savedInstanceState, String s) {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regist_getphonecode);
		imgv_code = (ImageView)findViewById(R.id.imgv_code);
		et_phone_code = (EditText)findViewById(R.id.et_phone_code);
		et_image_code = (EditText)findViewById(R.id.et_image_code);
		btn_send_code = (Button)findViewById(R.id.btn_send_code);
		btn_regist = (Button) findViewById(R.id.btn_regist);
		// Registration stays disabled until chackInfo sees that both code fields are non-empty.
		btn_regist.setEnabled(false);
		// The extras arrive under upper-case keys and are held only to be forwarded, under
		// lower-case keys, to SetPasswordActivity after validation.
		phone = this.getIntent().getStringExtra("PHONE");
		unionId = this.getIntent().getStringExtra("UNIONID");
		loginBgFileld = this.getIntent().getStringExtra("LOGINBGFILELD");
		id =  this.getIntent().getStringExtra("ID");
		domainName =  this.getIntent().getStringExtra("DOMAINNAME");
		name = this.getIntent().getStringExtra("NAME");
		appType = this.getIntent().getStringExtra("APPTYPE");
		// Both watchers call chackInfo on every edit, so the button state follows the current text
		// of the two fields.
		et_image_code.addTextChangedListener(new TextWatcher() {
			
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
		et_phone_code.addTextChangedListener(new TextWatcher() {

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
		this.findViewById(R.id.layout_login).setOnClickListener(this);
		this.findViewById(R.id.layou_image_code).setOnClickListener(this);
		this.findViewById(R.id.btn_send_code).setOnClickListener(this);
		this.findViewById(R.id.btn_regist).setOnClickListener(this);
		this.findViewById(R.id.tv_agree).setOnClickListener(this);
		// The captcha is requested as soon as the screen opens; tapping the image area requests a
		// new one.
		this.getImageVcode();
	}
	
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_login:
			// An EventRegist with Type 2 is posted on the default EventBus before this screen
			// finishes; its effect depends on the subscribers.
			EventRegist eventRegist = new EventRegist();
			eventRegist.Type = 2;
			EventBus.getDefault().post(eventRegist);
			this.finish();
			break;
		
		case R.id.layou_image_code:
			this.getImageVcode();
			break;
		
		case R.id.btn_send_code:
			this.sendCode();
			break;
			
		case R.id.btn_regist:
			this.validateRegistInfo();
			break;
			
		case R.id.tv_agree:
			// The agreement page needs a site id, so a missing or empty id shows a prompt to
			// choose a site instead.
			if(id == null || id.length()<1) {
				ToastUtil.show(this, "请选择站点");
				return;
			}
			Intent intent = new Intent(this, WBNextActivity.class);
			// The site id goes into the siteId query parameter, and the page opens in
			// WBNextActivity.
			mUrl = "http://m.park.example/weixin/appRh/user/register/registerAgreement.htm?siteId="+id;
			intent.putExtra("extra:url", mUrl);
			startActivity(intent);
			break;
		}
	}
	
	/**
	 * The response is a Base64 string that is decoded into the captcha bitmap, and the session id
	 * that comes with it is kept in session.
	 */
	private void getImageVcode(){
		registerVcodeBiz = new RegisterVcodeBiz(new RegisterVcodeBiz.OnHttpShareListListener() {
			
			@Override
			public void onResponse(String result,String sessionId) {
				Bitmap bitmap = Base64Util.stringtoBitmap(result);
				imgv_code.setImageBitmap(bitmap);
				session = sessionId;
			}
			@Override
			public void onResponeFail(String description, int code) {
				ToastUtil.show(RegistGetPhoneCodeActivity.this, description);
				dismissLoadingProgress();
			}
		});
		registerVcodeBiz.request(phone);
		registerVcodeBiz.setLoadingActivity(this.getClass());
	}
	
	private void sendCode(){
		// The SMS request carries the typed captcha, so an empty captcha field stops here with a
		// prompt.
		if(et_image_code.length()<1){
			ToastUtil.show(this, "请输入图形验证码");
			return ;
		}
		registerSendPhoneCodeBiz = new RegisterSendPhoneCodeBiz(new RegisterSendPhoneCodeBiz.OnHttpShareListListener() {
			@Override
			public void onResponse(String msgId) {
				RegistGetPhoneCodeActivity.this.msgId = msgId;
				// The button stops taking clicks and shows 60秒 only after the server accepts the
				// request; the first tick is posted one second later.
				btn_send_code.setClickable(false);
				btn_send_code.setText(expired_time +"秒");
				mHandler.postDelayed(runnable, 1000);
			}
			@Override
			public void onResponeFail(String description, int code) {
				ToastUtil.show(RegistGetPhoneCodeActivity.this, description);
				dismissLoadingProgress();
			}
		});
		registerSendPhoneCodeBiz.request(phone, et_image_code.getText().toString(), unionId);
		registerSendPhoneCodeBiz.setLoadingActivity(this.getClass());
	}

	@Override
	public void findView() {
	}
	@Override
	public void initialize() {
	}
	
	// Counts down once per second, then restores the send-code button
	private Runnable runnable = new Runnable() {
	    @Override
	    public void run() {
	        // Example: starting at 60, the first tick shows 59秒 and the sixtieth tick reaches 0,
	        // where initVcode replaces the label instead of posting again.
	        expired_time--;
	        btn_send_code.setText(expired_time+"秒");
	        if(expired_time == 0){
	            initVcode();
	        	return;
	        }
	        mHandler.postDelayed(this, 1000);
	    }
	};
	  
	/**
	 * Resets the counter so the next successful send starts a fresh 60-second countdown, and makes
	 * the button clickable again with its original label.
	 */
	private void initVcode(){
		expired_time = 60;
		btn_send_code.setClickable(true);
        btn_send_code.setText("发送验证码");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The countdown must not tick on a closed screen.
		mHandler.removeCallbacks(runnable);
	}
	
	/**
	 * When both fields hold at least one character, the button gets the selected background and is
	 * enabled; otherwise it gets the plain background and is disabled.
	 */
	private void chackInfo(){
		Resources resources = getResources();
		if(et_phone_code.getText().toString().length()>0&&et_image_code.getText().toString().length()> 0){
			Drawable drawable = resources.getDrawable(R.drawable.regist_btn_select_bg);
			btn_regist.setBackgroundDrawable(drawable);
			btn_regist.setEnabled(true);
		}else{
			Drawable drawable = resources.getDrawable(R.drawable.regist_btn_bg);
			btn_regist.setBackgroundDrawable(drawable);
			btn_regist.setEnabled(false);
		}
		
	}

	private void validateRegistInfo() {
		// Guards against a click that arrives while the SMS code field is empty.
		if(et_phone_code.getText().toString().length()<1){
			ToastUtil.show(this, "请输入短信验证码");
			return ;
		}

		regiterValidateRegistInfoBiz = new RegiterValidateRegistInfoBiz(new RegiterValidateRegistInfoBiz.OnHttpShareListListener() {
			@Override
			public void onResponse(String result) {
				// TYPE 1 makes SetPasswordActivity take its registration path rather than its
				// reset path; the other extras pass on the values this screen received.
				Intent intent = new Intent(RegistGetPhoneCodeActivity.this, SetPasswordActivity.class);
				intent.putExtra("mobile",phone);
				intent.putExtra("unionId",unionId);
				intent.putExtra("TYPE",1);
				intent.putExtra("domainName",domainName);
				intent.putExtra("name",name);
				intent.putExtra("loginBgFileld",loginBgFileld);
				intent.putExtra("id",id);
				intent.putExtra("appType",appType);
				startActivity(intent);
			}
			@Override
			public void onResponeFail(String description, int code) {
				ToastUtil.show(RegistGetPhoneCodeActivity.this, description);
				dismissLoadingProgress();
			}
		});
		regiterValidateRegistInfoBiz.request(msgId, et_phone_code.getText().toString(), phone, "2");
		regiterValidateRegistInfoBiz.setLoadingActivity(this.getClass());
	}
	
}
