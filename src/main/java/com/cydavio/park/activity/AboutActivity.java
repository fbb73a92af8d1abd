/*
 * Shows the about screen with the installed version name and lets the user check for a newer
 * release. findView wires the row clicks and fills in the version label. A tap on the update row
 * sends a version request, and its callback either opens the update reminder dialog or shows an
 * "already latest" toast. onResume and onPause bracket each visible period with Umeng page and
 * session calls.
 */
package com.cydavio.park.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cydavio.library.activity.BaseActivity;
import com.cydavio.library.utils.AppUtil;
import com.cydavio.library.utils.ToastUtil;
import com.cydavio.park.utils.OnlyouUpdateManager;
import com.cydavio.park.R;
import com.cydavio.park.biz.VersionBiz;
import com.umeng.analytics.MobclickAgent;

public class AboutActivity extends BaseActivity implements View.OnClickListener {

	@Override
	public void findView() {
		findViewById(R.id.update_version_layout).setOnClickListener(this);
		findViewById(R.id.grade_layout).setOnClickListener(this);
		((TextView)findViewById(R.id.version_name_tv)).setText("版本号："+AppUtil.getVersionName(this));
	}

	@Override
	public void onCreate(Bundle savedInstanceState, String tag) {
		setContentView(R.layout.activity_about);
	}

	@Override
	public void initialize() {
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()){
			case R.id.update_version_layout:
				checkVersion();
				break;
		}

	}
	
	/**
	 * Each tap sends a fresh request; the server's version reaches onResponse, which builds an
	 * update manager around it and lets checkNeedUpdate choose between the dialog and the toast.
	 */
	private void checkVersion(){
		VersionBiz versionBiz = new VersionBiz(new VersionBiz.abountHttpVersionListListener() {

			@Override
			public void onResponse(final OnlyouUpdateManager.Version version) {
				final OnlyouUpdateManager manager = new OnlyouUpdateManager<>(AboutActivity.this, version);
				//判断是否需要升级
				if(manager.checkNeedUpdate()){
					manager.showRemindDialog(false);
				}else {
					ToastUtil.showShortToast(AboutActivity.this, "当前已是最新版本");
				}

				
			}

			// A failed request is ignored, so the user gets no feedback when the check cannot
			// reach the server.
			@Override
			public void onResponeFail(String message, int status) {
			}
		});
		versionBiz.request();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Page start here and page end in onPause must stay paired so Umeng can time each visit to
		// this screen.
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
