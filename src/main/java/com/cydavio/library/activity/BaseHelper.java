/*
 * An activity owns this helper to share base behaviour. The constructor registers the activity
 * with BaseApplication and registers a local broadcast receiver on the package name plus
 * ".broadcast". init() attaches the state overlay after setContentView and then calls the
 * extension's findView and initialize. Broadcasts carry an int "intent" code: the exit code
 * finishes the activity, the progress code toggles the overlay, and any other code is forwarded to
 * IBaseActivityExtend.onReceiveBroadcast. The owner must call onDestory to unregister the receiver
 * and leave the activity list.
 */
package com.cydavio.library.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cydavio.library.R;
import com.cydavio.library.app.BaseApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * BaseActivity / BaseAutoLayoutActivity 的帮助类：视图初始化、进度遮罩、进度对话框、数据状态、
 * 本地广播（BaseUtils 发送的 "包名.broadcast"）以及 BaseApplication 的 Activity 栈
 */
@SuppressWarnings("deprecation")
public class BaseHelper {

    /** 退出广播 */
    static final int CODE_EXIT = 36866;
    /** 进度广播，"state" 为 true 显示、false 隐藏 */
    static final int CODE_PROGRESS = 36864;

    /**
     * The activity whose views, window and lifecycle this helper drives; it is fixed at
     * construction.
     */
    private Activity mActivity;
    /**
     * Receives findView and initialize from init(), plus every broadcast code other than exit and
     * progress.
     */
    private IBaseActivityExtend mExtend;

    /** 覆盖整个界面的进度遮罩（id base_progress_view） */
    View mProgressView;
    /**
     * The image inside the overlay. It is looked up in init() and passed along with the overlay to
     * BaseUtils.
     */
    private ImageView mProgressImage;
    /** addProgressView / addProgressImage 加入的进度视图，和遮罩一起显示、隐藏 */
    private List<View> mProgressViews = new ArrayList<View>();

    /**
     * Created lazily by showProgressDialog and then reused, so each helper has at most one dialog.
     */
    private ProgressDialog mProgressDialog;

    /**
     * Created on the constructing thread, so the delayed Runnable from finish(long) runs on that
     * thread's looper.
     */
    private Handler mHandler = new Handler();

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra gives 0, which matches neither built-in code and is forwarded to the
            // extension as code 0.
            int code = intent.getIntExtra("intent", 0);
            if (code == CODE_EXIT) {
                mActivity.finish();
            } else if (code == CODE_PROGRESS) {
                // An absent "state" extra defaults to false, so a progress broadcast without it
                // hides the progress.
                if (intent.getBooleanExtra("state", false)) {
                    showLoadingProgress();
                } else {
                    dismissLoadingProgress();
                }
            } else {
                mExtend.onReceiveBroadcast(code, intent.getExtras());
            }
        }
    };

    public BaseHelper(Activity activity, IBaseActivityExtend extend) {
        mActivity = activity;
        mExtend = extend;
        // 加入 Activity 栈，BaseUtils 按类查找、exitApplication 关闭
        if (activity.getApplication() instanceof BaseApplication) {
            ((BaseApplication) activity.getApplication()).pushActivity(activity);
        }
        // LocalBroadcastManager delivers only within this process, and only intents whose action
        // equals the package name plus ".broadcast" reach mReceiver.
        LocalBroadcastManager.getInstance(activity).registerReceiver(mReceiver,
                new IntentFilter(activity.getPackageName() + ".broadcast"));
    }

    /**
     * setContentView 之后调用：加上状态遮罩（布局里没有 base_progress_view 时），再 findView()、initialize()
     */
    public void init() {
        // If the layout already includes base_state_layout, its overlay is reused. Otherwise the
        // layout is inflated into the content frame after the existing views, so it is drawn above
        // them.
        if (mActivity.findViewById(R.id.base_progress_view) == null) {
            ViewGroup content = (ViewGroup) mActivity.findViewById(android.R.id.content);
            LayoutInflater.from(mActivity).inflate(R.layout.base_state_layout, content, true);
        }
        mProgressView = mActivity.findViewById(R.id.base_progress_view);
        mProgressImage = (ImageView) mActivity.findViewById(R.id.base_progress_image);
        // findView runs before initialize, so initialize can use the views that findView found.
        mExtend.findView();
        mExtend.initialize();
    }

    public void showLoadingProgress() {
        BaseUtils.showProgress(mActivity, progressViews());
    }

    public void dismissLoadingProgress() {
        BaseUtils.dismissProgress(progressViews());
    }

    /**
     * Builds a fresh array on each call from the overlay, its image and every registered extra
     * view. Entries are null when init() has not run, and they are passed on as they are.
     */
    private View[] progressViews() {
        List<View> views = new ArrayList<View>();
        views.add(mProgressView);
        views.add(mProgressImage);
        views.addAll(mProgressViews);
        return views.toArray(new View[views.size()]);
    }

    public void showProgress(View... progress) {
        BaseUtils.showProgress(mActivity, progress);
    }

    public void dismissProgress(View... progress) {
        BaseUtils.dismissProgress(progress);
    }

    /**
     * Extra views are kept for the helper's lifetime and are toggled together with the overlay by
     * showLoadingProgress and dismissLoadingProgress.
     */
    public void addProgressView(View progress) {
        mProgressViews.add(progress);
    }

    public void addProgressImage(ImageView progress) {
        mProgressViews.add(progress);
    }

    public void showProgressDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mActivity);
            mProgressDialog.setMessage(mActivity.getString(R.string.base_loading));
        }
        // The dialog is not shown while the activity is finishing, and a second call while it is
        // visible does nothing.
        if (!mProgressDialog.isShowing() && !mActivity.isFinishing()) {
            mProgressDialog.show();
        }
    }

    public void dimissProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    public void showNodata() {
        // The search starts at the content frame, so state views anywhere in the activity layout
        // or in the inflated overlay are found.
        showState(mActivity.findViewById(android.R.id.content), R.id.base_nodata_view);
    }

    /**
     * @param istimeout true 显示网络错误，false（重新获取数据中）隐藏状态视图
     */
    public void showTimeout(boolean istimeout) {
        // For example, showTimeout(true) passes base_neterror_view, which shows it and hides
        // no-data. showTimeout(false) passes 0, which hides both.
        showState(mActivity.findViewById(android.R.id.content), istimeout ? R.id.base_neterror_view : 0);
    }

    public void showData() {
        showState(mActivity.findViewById(android.R.id.content), 0);
    }

    /**
     * 显示 root 下 id 为 shownId 的状态视图（无数据 / 网络错误），其余的隐藏；shownId 为 0 时全部隐藏
     */
    static void showState(View root, int shownId) {
        // A null root, such as a fragment with no view, makes the call do nothing.
        if (root == null) {
            return;
        }
        // Only these two ids are switched, and the progress overlay is left alone. An id missing
        // from the layout is skipped.
        for (int id : new int[] { R.id.base_nodata_view, R.id.base_neterror_view }) {
            View v = root.findViewById(id);
            if (v != null) {
                v.setVisibility(id == shownId ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * time 毫秒后关闭 Activity
     */
    public void finish(long time) {
        // The delay counts from this call; a time of 0 still waits for the looper's next turn.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mActivity.finish();
            }
        }, time);
    }

    public void onDestory() {
        // Must be called from the owner's onDestroy; otherwise the receiver registration and the
        // application's list keep referencing the activity.
        LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(mReceiver);
        if (mActivity.getApplication() instanceof BaseApplication) {
            ((BaseApplication) mActivity.getApplication()).removeActivity(mActivity);
        }
    }
}
