package com.cydavio.library.activity;

import android.os.Bundle;
import android.view.View;

/**
 * BaseActivity / BaseAutoLayoutActivity 的扩展接口，由 BaseHelper 回调
 */
public interface IBaseActivityExtend {

    /**
     * 由基类的 onCreate(Bundle) 调用，tag 为类名
     */
    void onCreate(Bundle savedInstanceState, String tag);

    /**
     * setContentView 之后由 BaseHelper.init() 调用，先于 initialize()
     */
    void findView();

    /**
     * 在 findView() 之后调用
     */
    void initialize();

    /**
     * 退出程序（所有 BaseHelper 收到 36866 后关闭各自的 Activity）
     */
    void requestExit();

    void sendBroadcast(int intent);

    void sendBroadcast(int intent, Bundle bundle);

    /**
     * 收到 36864（进度）和 36866（退出）以外的广播
     */
    void onReceiveBroadcast(int intent, Bundle bundle);

    void actionFinish(View v);
}
