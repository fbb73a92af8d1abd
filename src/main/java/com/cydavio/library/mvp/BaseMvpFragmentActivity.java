/*
 * Base FragmentActivity with the same startup as the plain base activity: it inflates the subclass
 * layout, sets it as content, binds ButterKnife, optionally clears the status bar and registers
 * with EventBus. It then runs initVariable, initView, initView(savedInstanceState) and initData in
 * that order. It keeps the same pair of loading dialogs, each built on first use, and closes them
 * in onDestroy together with the EventBus registration.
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
import com.hannesdorfmann.mosby3.mvp.MvpPresenter;
import com.hannesdorfmann.mosby3.mvp.MvpView;
import com.orhanobut.logger.Logger;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

import org.greenrobot.eventbus.EventBus;

/**
 * @desc: FragmentActivity的基类
 */
public abstract class BaseMvpFragmentActivity<V extends MvpView, P extends MvpPresenter<V>> extends MvpFragmentActivity<V, P> implements IExtends {

    protected final String TAG = this.getClass().getSimpleName();

    /**
     * Points at this activity once onCreate has run.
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
        // The layout must be the content before ButterKnife.bind, which finds views in it.
        rootView = this.getLayoutInflater().inflate(getLayoutId(), null);
        /**
         * 设置content内容
         */
        setContentView(rootView);
        ButterKnife.bind(this);
        // On by default; a subclass that keeps the normal status bar overrides
        // isChangeStatusBarColor to return false.
        if (isChangeStatusBarColor()) {
            /**
             * 设置透明状态栏
             */
            BarUtils.setStatusBarAlpha(this, 0);
        }
        // Registering here and unregistering in onDestroy both read isBindEventBus, so an override
        // should return a constant.
        if (isBindEventBus()) {
            //注册EventBus
            EventBus.getDefault().register(this);
        }
        //初始化变量
        initVariable();
        //初始化view
        initView();
        //初始化view
        initView(savedInstanceState);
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
        // Created on first use and kept; a call made while it is already showing does nothing
        // more.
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

        // The text changes on each call, even if the dialog is already up.
        mDialog.setMessage(message);
        if (mDialog != null && !mDialog.isShowing()) {
            mDialog.show();
        }
    }

    /**
     * dismiss dialog
     */
    public void dissmissLoadingDialog() {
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
        // Both dialogs are dismissed before the EventBus step so neither stays attached to the
        // finishing window.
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
        // False by default, so a subclass has to opt in to EventBus.
        return false;
    }

    /**
     * 是否设置透明状态栏
     */
    protected boolean isChangeStatusBarColor() {
        return true;
    }

    /**
     * 特殊处理view
     *
     * @param savedInstanceState
     */
    protected void initView(Bundle savedInstanceState) {
    }
}
