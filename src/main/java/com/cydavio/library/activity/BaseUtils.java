/*
 * Static helpers shared by the base activities and fragments. Exit, progress and numbered events
 * go out as in-process LocalBroadcastManager broadcasts whose action is the app's package name
 * plus ".broadcast" and whose int extra "intent" holds the code. Other helpers skip the broadcast:
 * when the Application is a BaseApplication they look up the activity or fragment it holds for a
 * given class and call its progress or data-state methods directly, doing nothing or falling back
 * to a broadcast when no matching base type is found. Progress views are shown or hidden by
 * toggling visibility, with a spinning animation for ImageViews.
 */
package com.cydavio.library.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.cydavio.library.R;
import com.cydavio.library.app.BaseApplication;
import com.cydavio.library.utils.LogUtil;
import com.cydavio.library.widget.GifView;

/**
 * 
 * @description Base utils 
 *
 */
public class BaseUtils {

	/**
	 * 
	 * @description Quit application global method
	 *
	 */
	public static final void requestExit(Context context) {
		try {
			// Looking up the app's own package only serves to get its name; NameNotFoundException
			// must still be caught and is only logged.
			PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			Intent intent = new Intent();
			// For a package "com.example.app" the action is "com.example.app.broadcast"; receivers
			// must register for that exact action with LocalBroadcastManager, so nothing leaves
			// the process.
			intent.setAction(pi.packageName + ".broadcast");
			intent.putExtra("intent", BaseHelper.CODE_EXIT);
			LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
		} catch (PackageManager.NameNotFoundException e) {
			LogUtil.error(BaseUtils.class, e.getMessage());
		}
	}
	
	/**
	 * @description 发送取消进度条弹框广播
	 *
	 */
	public static void sendProgressBroadcast(Context context,Boolean isShow) {
		BaseApplication baseApp = null;
		if(context.getApplicationContext() instanceof BaseApplication)
			baseApp = (BaseApplication) context.getApplicationContext();
			
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			Intent intent = new Intent();
			intent.setAction(pi.packageName + ".broadcast");
			intent.putExtra("intent", BaseHelper.CODE_PROGRESS);
			// Receivers of CODE_PROGRESS read the show or hide flag from the "state" extra.
			intent.putExtra("state", isShow);
			LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
		} catch (PackageManager.NameNotFoundException e) {
			LogUtil.error(BaseUtils.class, e.getMessage());
		}
	}
	
	/**
	 * 
	 * @description 发送进度条广播
	 *
	 */
	public static void sendProgressBroadcast(Context context,Boolean isShow,Class preClass) {
		// Without a target class the progress state can only be broadcast.
		if (null == preClass) {
			sendProgressBroadcast(context,isShow);
			return;
		}
		if(context.getApplicationContext() instanceof BaseApplication){
			BaseApplication baseApp = (BaseApplication) context.getApplicationContext();
			Activity activity = baseApp.getActivity(preClass);
			// A null or unmatched activity fails both instanceof checks and falls to the broadcast
			// branch below.
			if (activity instanceof BaseActivity) {
				if (isShow)
					((BaseActivity) activity).showLoadingProgress();
				else
					((BaseActivity) activity).dismissLoadingProgress();
			} else if (activity instanceof BaseAppCompatActivity){
				if (isShow)
					((BaseAppCompatActivity) activity).showLoadingProgress();
				else
					((BaseAppCompatActivity) activity).dismissLoadingProgress();
			}else{
				sendProgressBroadcast(context,isShow);
			}
			
		}else{
			sendProgressBroadcast(context,isShow);
		}
		
	}
	
	
	/**
	 * @description Broadcast method
	 * 
	 * @param action
	 *            BroadCastIntent data
	 */
	public static final void sendBroadcast(Context context, int action) {
		sendBroadcast(context, action, null);
	}

	/**
	 * @description Broadcast method
	 * 
	 * @param action
	 *            BroadCastIntent data
	 */
	public static final void sendBroadcast(Context context, int action, Bundle bd) {
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			Intent intent = new Intent();
			intent.setAction(pi.packageName + ".broadcast");
			// The code is put before the bundle's extras are merged, so a bundle key "intent"
			// overrides it: sending code 5 with a bundle holding "intent"=7 delivers 7.
			intent.putExtra("intent", action);
			if (bd != null)
				intent.putExtras(bd);

			LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

		} catch (PackageManager.NameNotFoundException e) {
			
			LogUtil.error(BaseUtils.class, e.getMessage());
			
		}
	}
	
	/**
	 * @description 设置界面是否有数据状态
	 * 
	 * @param state 0:nodata  1:getingdata  2:havedata  3:timeout
	 */
	public static final void setDataState(Context context,int state,Class preClass) {
		// Does nothing unless the Application is a BaseApplication.
		if (!(context.getApplicationContext() instanceof BaseApplication)) {
			return;
		}
		BaseApplication baseApp = (BaseApplication) context.getApplicationContext();
		Activity activity = baseApp.getActivity(preClass);
		if (null == activity) {
			return;
		} else if (!activity.isFinishing() && activity instanceof BaseActivity) {
			// State 0 shows no data, 1 shows the non-timeout screen, 2 shows data, 3 shows
			// timeout; any other value changes nothing.
			if (state == 0) {
				((BaseActivity) activity).showNoData();
			}
			if (state == 1) {
				((BaseActivity) activity).showTimeout(false);
			}
			if (state == 2) {
				((BaseActivity) activity).showData();
			}
			if (state == 3) {
				((BaseActivity) activity).showTimeout(true);
			}
		}

	}

	/**
	 *@description Controller progress show method
	 * 
	 */
	public static void showProgress(Context context,View... progress) {
		// A null array returns at once; null elements fail every instanceof test and the final
		// null check, so they are skipped.
		if (null == progress)
			return;
		for (View v : progress) {
			if (v instanceof ImageView) {
				v.setVisibility(View.VISIBLE);
				// ImageViews are spun with rotate_progress; the linear interpolator keeps the
				// rotation speed constant.
				Animation operatingAnim = AnimationUtils.loadAnimation(context, R.anim.rotate_progress);
				LinearInterpolator lin = new LinearInterpolator();
				operatingAnim.setInterpolator(lin);
				v.startAnimation(operatingAnim);
			} else if (v instanceof ProgressBar) {
				// Every non-null view ends up VISIBLE; only the ImageView branch adds an
				// animation.
				v.setVisibility(View.VISIBLE);
			} else if (v instanceof GifView) {
				v.setVisibility(View.VISIBLE);

			} else if (v != null) {
				v.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 *@description Controller progress dismiss method
	 */

	public static void dismissProgress(View... progress) {
		if (null == progress)
			return;
		for (View v : progress) {
			if (v instanceof ImageView) {
				// INVISIBLE keeps the view's layout space, and clearing the animation stops the
				// spin started in showProgress.
				v.setVisibility(View.INVISIBLE);
				v.clearAnimation();
			} else if (v instanceof ProgressBar) {
				v.setVisibility(View.INVISIBLE);
			} else if (v instanceof GifView) {
				v.setVisibility(View.INVISIBLE);
			} else if (v != null) {
				v.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * 
	 * @description Controller progress show method, for genernal show
	 * 
	 * @param context
	 * @param preClass
	 *            All activity
	 */
	public static void showProgress(Context context,Class preClass) {
		// A null class, or an Application that is not a BaseApplication, makes this a no-op.
		if (null == preClass)
			return;
		if(context.getApplicationContext() instanceof BaseApplication ){
			BaseApplication baseApp = (BaseApplication) context.getApplicationContext();
			Activity activity = baseApp.getActivity(preClass);
			// Only a BaseAutoLayoutActivity is handled as an activity; for any other result,
			// including a BaseActivity, the same class is looked up as a fragment.
			if (null != activity && activity instanceof BaseAutoLayoutActivity) {
				((BaseAutoLayoutActivity) activity).showLoadingProgress();
			} else {
				Fragment fragment = baseApp.getFragment(preClass);
				if (null != fragment && fragment instanceof BaseFragment)
					((BaseFragment) fragment).showLoadingProgress();
			}
		}
		
	}

	/**
	 * 
	 * @description Controller progress dismiss method for all genernal dismiss
	 * 
	 * @param context
	 * @param preClass
	 *            All activity
	 */
	public static void dimissProgress(Context context,Class preClass) {
		if (null == preClass)
			return;
		if(context.getApplicationContext() instanceof BaseApplication){
			BaseApplication baseApp = (BaseApplication) context.getApplicationContext();
			Activity activity = baseApp.getActivity(preClass);
			// Same lookup order as showProgress: a BaseAutoLayoutActivity first, then a
			// BaseFragment for the class.
			if (null != activity && activity instanceof BaseAutoLayoutActivity) {
				((BaseAutoLayoutActivity) activity).dismissLoadingProgress();
			} else {
				Fragment fragment = baseApp.getFragment(preClass);
				if (null != fragment && fragment instanceof BaseFragment)
					((BaseFragment) fragment).dismissLoadingProgress();
			}
		}
		
	}
	
	
	/**
	 * @description 设置页面为无数据情况
	 *
	 */
	public static void showNodata(Context context,Class preClass) {
		if (null == preClass)
			return;
		if(context.getApplicationContext() instanceof BaseApplication ){
			BaseApplication baseApp = (BaseApplication) context.getApplicationContext();
			// Only fragments are checked here; an activity registered for the class is not
			// updated.
			Fragment fragment = baseApp.getFragment(preClass);
			if (null != fragment && fragment instanceof BaseFragment)
				((BaseFragment) fragment).showNoData();
		}
	}
	
	/**
	 * @description 设置页面为有数据情况
	 *
	 */
	public static void showData(Context context,Class preClass) {
		if (null == preClass)
			return;
		if(context.getApplicationContext() instanceof BaseApplication ){
			BaseApplication baseApp = (BaseApplication) context.getApplicationContext();
			// Switches a BaseFragment to its data view; other fragment types and missing fragments
			// are ignored.
			Fragment fragment = baseApp.getFragment(preClass);
			if (null != fragment && fragment instanceof BaseFragment)
				((BaseFragment) fragment).showData();
		}
	}
	/**
	 * @description 设置页面为网络连接错误情况
	 *
	 */
	public static void showNetWorkError(Context context,Class preClass) {
		if (null == preClass)
			return;
		if(context.getApplicationContext() instanceof BaseApplication ){
			BaseApplication baseApp = (BaseApplication) context.getApplicationContext();
			Fragment fragment = baseApp.getFragment(preClass);
			// Shows the fragment's no-network state; nothing happens if the class maps to no
			// BaseFragment.
			if (null != fragment && fragment instanceof BaseFragment)
				((BaseFragment) fragment).showNoNet();
		}
	}
	
}
