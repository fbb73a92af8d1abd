package com.cydavio.library.mvp;

import android.view.View;

/**
 * MVP Activity基类的扩展方法，onCreate中按顺序调用
 */
public interface IExtends {

    /**
     * 布局id
     */
    int getLayoutId();

    /**
     * 初始化变量
     */
    void initVariable();

    /**
     * 初始化view
     */
    void initView();

    /**
     * 初始化真实数据
     */
    void initData();

    /**
     * toolBar的finish Action
     */
    void actionFinish(View view);
}
