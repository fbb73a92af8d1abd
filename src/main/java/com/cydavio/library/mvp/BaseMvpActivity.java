/*
 * Base activity that inflates the subclass's layout, sets it as content, binds ButterKnife views,
 * optionally makes the status bar transparent and registers with EventBus, then calls the hooks
 * initVariable, initView and initData in that order. It also owns two loading dialogs, each built
 * on first use: a QMUI tip and a ProgressDialog with a caller-supplied message.
 * dissmissLoadingDialog closes both together. onDestroy closes them and undoes the EventBus
 * registration, so the subclass's isBindEventBus answer must stay the same between create and
 * destroy.
 */
package com.cydavio.library.mvp;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;

import butterknife.ButterKnife;

import com.blankj.utilcode.util.BarUtils;
import com.hannesdorfmann.mosby3.mvp.MvpActivity;
import com.hannesdorfmann.mosby3.mvp.MvpPresenter;
import com.hannesdorfmann.mosby3.mvp.MvpView;
import com.orhanobut.logger.Logger;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

import org.greenrobot.eventbus.EventBus;

/**
 * @desc: Activity的基类
 */
public abstract class BaseMvpActivity<V extends MvpView, P extends MvpPresenter<V>> extends MvpActivity<V, P> implements IExtends {
    protected final String TAG = this.getClass().getSimpleName();

    /**
     * Set to the activity itself in onCreate and null before that.
     */
    protected Context mContext;

    private View rootView;
    /**
     * qmuiTipDialog
     */
    private QMUITipDialog qmuiTipDialog;
    /**
     * 加载中的dialog
     */
    private ProgressDialog mDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.d(TAG + " onCreate");
        mContext = this;

        // Inflated without a parent and then handed to setContentView; this must happen before
        // ButterKnife.bind below, which looks views up in the content.
        rootView = this.getLayoutInflater().inflate(getLayoutId(), null);
        /**
         * 设置content内容
         */
        setContentView(rootView);

        ButterKnife.bind(this);

        if (isChangeStatusBarColor()) {
            /**
             * 设置透明状态栏
             */
            BarUtils.setStatusBarAlpha(this, 0);
        }

        if (isBindEventBus()) {
            //注册EventBus
            EventBus.getDefault().register(this);
        }

        //初始化变量
        initVariable();
        //初始化view
        initView();
        //初始化真实数据
        initData();
    }

    /**
     * toolBar的finish Action
     */
    @Override
    public void actionFinish(View view) {
        finish();
    }

    /**
     * show dialog
     */
    public void showLoadingDialog() {
        // Built once and then reused; the isShowing check keeps repeated calls from showing it
        // again.
        if (qmuiTipDialog == null) {
            qmuiTipDialog = new QMUITipDialog.Builder(this)
                    .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                    .setTipWord("正在加载")
                    .create();
        }
        if (qmuiTipDialog != null && !qmuiTipDialog.isShowing()) {
            qmuiTipDialog.show();
        }
    }

    /**
     * 显示加载dialog，可显示不同文字
     */
    public void showLoadingDialog(String message) {
        if (mDialog == null) {
            mDialog = new ProgressDialog(this);
            mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mDialog.setCanceledOnTouchOutside(false);
            mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        }

        // The message is replaced on every call, even when the dialog is already visible, so a
        // second call only changes the text.
        mDialog.setMessage(message);
        if (mDialog != null && !mDialog.isShowing()) {
            mDialog.show();
        }
    }

    /**
     * dismiss dialog
     */
    public void dissmissLoadingDialog() {
        // Closes whichever of the two dialogs is up; calling it when neither exists or shows does
        // nothing.
        if (qmuiTipDialog != null && qmuiTipDialog.isShowing()) {
            qmuiTipDialog.dismiss();
        }
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.d(TAG + "onDestroy");
        // Closing here keeps a showing dialog from outliving the activity's window.
        dissmissLoadingDialog();
        if (isBindEventBus()) {
            //反注册EventBus
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * 是否绑定eventBus
     */
    protected boolean isBindEventBus() {
        // Defaults to false; a subclass returns true to be registered in onCreate and unregistered
        // in onDestroy.
        return false;
    }

    /**
     * 是否设置透明状态栏
     */
    protected boolean isChangeStatusBarColor() {
        return true;
    }

}
