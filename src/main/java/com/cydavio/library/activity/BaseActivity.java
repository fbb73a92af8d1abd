/*
 * Provides a base activity that hands view binding, progress display, the no-data, timeout and
 * data screens and delayed finishing to one lazily created BaseHelper, and sends exit and numbered
 * broadcasts through BaseUtils. Each setContentView overload calls the framework first so the
 * layout exists, then lets the helper bind to it, unless a boolean overload is told not to. The
 * activity passes itself to the helper both as context and as the IBaseActivityExtend callback. On
 * destroy it hides the loading progress and then lets the helper tear down.
 */
package com.cydavio.library.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * 基础Activity，所有Activity继承此类
 */
@SuppressWarnings({ "deprecation","unchecked" })
public abstract class BaseActivity extends AppCompatActivity implements IBaseActivityExtend {

	/** Log tag */
	protected String TAG;

	// Never read directly; getBaseHelper() creates it on first use, so every caller sees a
	// non-null helper.
	private BaseHelper mBaseHelper;

	// Holds the intent most recently built by a startIntent or startActivityForResult call; each
	// call replaces it.
	private Intent mIntent = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// TAG is still null while this two-argument onCreate runs, because it is assigned only on
		// the next line.
		onCreate(savedInstanceState, this.getClass().getSimpleName());
		TAG = this.getClass().getSimpleName();

	}
	@Override
	public View onCreateView(String name, Context context, AttributeSet attrs) {
		return super.onCreateView(name, context, attrs); 
	}

	@Override
	public void setContentView(int layoutResID) {
		// The layout must be set before init() so the helper can find its views in it.
		super.setContentView(layoutResID);
		// 视图绑定
		getBaseHelper().init();
		// consume clicks on the progress view so they don't reach the views below
		if(getBaseHelper().mProgressView!=null)
			getBaseHelper().mProgressView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
				}
			});
	}

	// Passing false skips helper init entirely; unlike setContentView(int), no click consumer is
	// put on the progress view either.
	public void setContentView(int layoutResID, boolean isInitViews) {
		super.setContentView(layoutResID);
		if (isInitViews) {
			getBaseHelper().init();
		}
	}


	@Override
	public void setContentView(View view) {
		// The View overloads bind the helper but install no click consumer on the progress view.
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
		// Uses the helper's loading progress; BaseAutoLayoutActivity shows a progress dialog here
		// instead.
		getBaseHelper().showLoadingProgress();
	}
	
	// Shows caller-supplied views rather than the helper's own progress view.
	protected void showLoadingProgress(View... loadingProgress){
		getBaseHelper().showProgress(loadingProgress);
	}

	/**
	 * Http request progress dissmiss method
	 */
	public void dismissLoadingProgress() {
		getBaseHelper().dismissLoadingProgress();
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

		// Exit is requested by a local broadcast carrying BaseHelper.CODE_EXIT rather than by
		// finishing this activity directly.
		BaseUtils.requestExit(BaseActivity.this);

	}

	@Override
	public void sendBroadcast(int intent) {
		// A null bundle means receivers get only the int code.
		sendBroadcast(intent, null);
	}

	@Override
	public void sendBroadcast(int intent, Bundle bundle) {
		BaseUtils.sendBroadcast(BaseActivity.this, intent, bundle);
	}

	/**
	 * 关闭并且执行一个任务
	 * @param time
	 */
	public void finish(long time) {

		// The delay handling is left entirely to the helper.
		getBaseHelper().finish(time);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Calls getBaseHelper(), so a helper is created here even if none existed, and is then
		// torn down on the next step.
		dismissLoadingProgress();

		getBaseHelper().onDestory();

	}
	// Default does nothing; subclasses override it to react to broadcast codes.
	@Override
	public void onReceiveBroadcast(int intent, Bundle bundle) {
	}

	public void startIntent(Class<?> cls) {
		startIntent(BaseActivity.this, cls);
	}

	public void startIntent(Class<?> cls, Bundle bundle) {
		startIntent(BaseActivity.this, cls, bundle);
	}

	public void startIntent(Context context, Class<?> cls) {
		startIntent(context, cls, null);
	}

	// The given context starts the activity, so it may differ from this one; a null bundle adds no
	// extras.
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
		// The View argument is ignored, which fits use as a layout onClick handler.
		finish();
	}

	// Lazily creates the helper on first call from any of the setContentView overloads, the
	// progress methods or onDestroy.
	public BaseHelper getBaseHelper() {
		if (mBaseHelper == null) {
			// This class implements IBaseActivityExtend, so the activity is passed both as context
			// and as callback.
			mBaseHelper = new BaseHelper(BaseActivity.this, BaseActivity.this);
		}
		return mBaseHelper;

	}
	public void showNoData(){
		getBaseHelper().showNodata();
	}
	public void showTimeout(boolean istimeout){
		// BaseUtils.setDataState passes false for its loading state (1) and true for timeout (3).
		getBaseHelper().showTimeout(istimeout);
	}
	public void showData(){
		getBaseHelper().showData();
	}
}
