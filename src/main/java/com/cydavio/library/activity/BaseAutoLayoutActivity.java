/*
 * Mirrors BaseActivity on top of AutoLayoutActivity: a lazily created BaseHelper binds to the
 * layout after each setContentView, drives progress and the no-data, timeout and data screens, and
 * is torn down in onDestroy, while exit and numbered broadcasts go through BaseUtils. The
 * differences are that loading progress here is a dialog shown and hidden through the helper, the
 * activity keeps itself in mContext from onCreate, and setContentView(int) puts no click consumer
 * on the progress view.
 */
package com.cydavio.library.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zhy.autolayout.AutoLayoutActivity;

/**
 * 基础Activity，所有Activity继承此类
 */
@SuppressWarnings({ "deprecation","unchecked" })
public abstract class BaseAutoLayoutActivity extends AutoLayoutActivity implements IBaseActivityExtend {
	/** Log tag */
	protected String TAG;

	private BaseHelper mBaseHelper;

	private Intent mIntent = null;
	// Set to this activity in onCreate; null before that.
	public Context mContext;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		// TAG is still null during this call, since it is assigned afterwards.
		onCreate(savedInstanceState, getClass().getSimpleName());
		TAG = this.getClass().getSimpleName();

	}
	@Override
	public View onCreateView(String name, Context context, AttributeSet attrs) {
		return super.onCreateView(name, context, attrs); 
	}
	@Override
	public void setContentView(int layoutResID) {
		// The layout must exist before the helper binds its views.
		super.setContentView(layoutResID);
		// 视图绑定
		getBaseHelper().init();
	}

	// False skips helper binding for this layout.
	public void setContentView(int layoutResID, boolean isInitViews) {
		super.setContentView(layoutResID);
		if (isInitViews) {
			getBaseHelper().init();
		}
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		getBaseHelper().init();
	}

	public void setContentView(View view, boolean isInitViews) {
		super.setContentView(view);
		if (isInitViews) {
			getBaseHelper().init();
		}
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		super.setContentView(view, params);
		getBaseHelper().init();
	}

	/**
	 * Http request progress show method
	 */
	public void showLoadingProgress() {
		// Shows the helper's progress dialog, unlike BaseActivity, which shows the helper's
		// loading progress view.
		getBaseHelper().showProgressDialog();
	}
	
	protected void showLoadingProgress(View... loadingProgress){
		getBaseHelper().showProgress(loadingProgress);
	}

	/**
	 * Http request progress dissmiss method
	 */
	public void dismissLoadingProgress() {
		// Dismisses the same dialog; onDestroy also calls this.
		getBaseHelper().dimissProgressDialog();
	}
	
	protected void dismissProgress(View... loadingProgress){
		getBaseHelper().dismissProgress(loadingProgress);
	}
	/**
	 * Http request progress must be base activity show,extends BaseActivity
	 * @param progress
	 */
	public void addProgressView(View progress) {
		getBaseHelper().addProgressView(progress);
	}

	public void addProgressImage(ImageView progress) {
		getBaseHelper().addProgressImage(progress);
	}

	/** {@link IBaseActivityExtend#requestExit()} **/
	@Override
	public void requestExit() {

		// Sends BaseHelper.CODE_EXIT as a local broadcast instead of finishing directly.
		BaseUtils.requestExit(BaseAutoLayoutActivity.this);

	}

	@Override
	public void sendBroadcast(int intent) {
		sendBroadcast(intent, null);
	}

	@Override
	public void sendBroadcast(int intent, Bundle bundle) {
		BaseUtils.sendBroadcast(BaseAutoLayoutActivity.this, intent, bundle);
	}

	/**
	 * 关闭并且执行一个任务
	 * @param time
	 */
	public void finish(long time) {

		getBaseHelper().finish(time);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// The dialog is dismissed before the helper's own teardown.
		dismissLoadingProgress();

		getBaseHelper().onDestory();

	}
	@Override
	public void onReceiveBroadcast(int intent, Bundle bundle) {
	}

	public void startIntent(Class<?> cls) {
		startIntent(BaseAutoLayoutActivity.this, cls);
	}

	public void startIntent(Class<?> cls, Bundle bundle) {
		startIntent(BaseAutoLayoutActivity.this, cls, bundle);
	}

	public void startIntent(Context context, Class<?> cls) {
		startIntent(context, cls, null);
	}

	// A null bundle adds no extras; the given context, not necessarily this activity, starts the
	// target.
	public void startIntent(Context context, Class<?> cls, Bundle bundle) {
		mIntent = new Intent(context, cls);

		if (null != bundle) {
			mIntent.putExtras(bundle);
		}

		context.startActivity(mIntent);
	}

	public void startActivityForResult(Class<?> cls, int requestCode) {
		mIntent = new Intent(this, cls);
		startActivityForResult(mIntent, requestCode);
	}

	public void startActivityForResult(Class<?> cls, Bundle bundle, int requestCode) {
		mIntent = new Intent(this, cls);
		mIntent.putExtras(bundle);
		startActivityForResult(mIntent, requestCode);
	}

	@Override
	public void actionFinish(View v) {
		// The View argument is unused, so this can serve as a layout onClick handler.
		finish();
	}

	// Lazily creates the helper the first time any setContentView, progress or onDestroy path
	// needs it.
	public BaseHelper getBaseHelper() {
		if (mBaseHelper == null) {
			// Created once per activity on first use. This class implements IBaseActivityExtend,
			// so the activity is passed both as context and as callback.
			mBaseHelper = new BaseHelper(BaseAutoLayoutActivity.this, BaseAutoLayoutActivity.this);
		}
		return mBaseHelper;

	}
	public void showNoData(){
		getBaseHelper().showNodata();
	}
	// True shows the timeout screen; BaseUtils passes false for its loading state.
	public void showTimeout(boolean istimeout){
		getBaseHelper().showTimeout(istimeout);
	}
	public void showData(){
		getBaseHelper().showData();
	}
}
