/*
 * Gives an AppCompat activity a loading dialog and, when the application is a BaseApplication,
 * registers the activity there in onCreate and unregisters it in onDestroy. The dialog is built on
 * the first show and then reused. onDestroy dismisses it before the activity leaves the
 * application's list.
 */
package com.cydavio.library.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.cydavio.library.R;
import com.cydavio.library.app.BaseApplication;

/**
 * 不需要 BaseHelper 的 AppCompatActivity 基类：加入 BaseApplication 的 Activity 栈，
 * BaseUtils.sendProgressBroadcast(context, isShow, 类) 可按类找到它并显示、隐藏进度对话框
 */
@SuppressWarnings("deprecation")
public abstract class BaseAppCompatActivity extends AppCompatActivity {

    /**
     * Null until the first showLoadingProgress call and reused afterwards, so repeated calls never
     * create a second dialog.
     */
    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any other Application class is accepted, and the activity is then simply not registered.
        if (getApplication() instanceof BaseApplication) {
            ((BaseApplication) getApplication()).pushActivity(this);
        }
    }

    public void showLoadingProgress() {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setMessage(getString(R.string.base_loading));
        }
        // Showing is skipped when the dialog is already visible or when the activity is finishing
        // and its window is going away.
        if (!mProgressDialog.isShowing() && !isFinishing()) {
            mProgressDialog.show();
        }
    }

    public void dismissLoadingProgress() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissed here so the dialog does not outlive the activity's window.
        dismissLoadingProgress();
        if (getApplication() instanceof BaseApplication) {
            ((BaseApplication) getApplication()).removeActivity(this);
        }
    }
}
