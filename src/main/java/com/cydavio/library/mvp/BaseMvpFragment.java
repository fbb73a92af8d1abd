/*
 * Base fragment that gets its view from the subclass, binds ButterKnife to it and optionally
 * registers with EventBus. It holds back initData until the view exists and the fragment is
 * visible. Visibility arrives from two places, setUserVisibleHint as used by pagers and
 * onHiddenChanged for show and hide, and both feed the same isVisible flag and the lazyLoad gate.
 * Each onCreateView sets isFirstLoad back to true, so initData runs at most once per created view.
 */
package com.cydavio.library.mvp;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.hannesdorfmann.mosby3.mvp.MvpFragment;
import com.hannesdorfmann.mosby3.mvp.MvpPresenter;
import com.hannesdorfmann.mosby3.mvp.MvpView;

import org.greenrobot.eventbus.EventBus;

/**
 * 
 * @desc: Fragment的基类
 */
public abstract class BaseMvpFragment<V extends MvpView, P extends MvpPresenter<V>>
		extends MvpFragment<V, P> {

	protected final String TAG = this.getClass().getSimpleName();
	/**
	 * Fragment的View是否加载完毕
	 */
	private boolean isPrepared;
	/**
	 * 是否第一次加载
	 */
	private boolean isFirstLoad = true;
	/**
	 * 是否可见
	 */
	private boolean isVisible = true;

	/**
	 * Butterknife
	 */
	Unbinder unbinder;

	protected LayoutInflater inflater;
	protected String fragmentTitle;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
		/*初始化的时候去加载数据*/
        isFirstLoad = true;

        View view = initView(inflater, container, savedInstanceState);
        // Binding needs the view returned by the subclass, and the Unbinder kept here is released
        // in onDestroyView.
        unbinder = ButterKnife.bind(this,view);
        /*Fragment已被加载*/
        isPrepared = true;

        if (isBindEventBus()) {
            //注册EventBus
            EventBus.getDefault().register(this);
        }

        //初始化变量
        initVariable();
        //初始化view
        initView();
        //懒加载数据
        lazyLoad();
        // isVisible starts true, as a fragment's user visible hint does, so a plain add loads at
        // once; after setUserVisibleHint(false) or a hide, loading waits until it is shown.
        return view;
    }

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// When the hint arrives before onCreateView, isPrepared is still false and lazyLoad
		// returns. For example, a pager page first marked invisible and later visible loads only
		// on the true call that comes after its view exists.
		if (getUserVisibleHint()) {
			isVisible = true;
			onVisible();
		} else {
			isVisible = false;
			onInvisible();
		}
	}

    /**
     * 实现Activity的findViewById()方法
     */
    protected final View findViewById(int id) {
        // Only valid while the view exists, because getView() is null before onCreateView returns
        // and after onDestroyView.
        return getView().findViewById(id);
    }

    /**
     * 数据初始化
     */
    protected abstract void initVariable();

    /**
     * 加载ContentView
     */
    protected abstract View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    /**
     * 初始化View的函数
     */
    protected abstract void initView();

	/**
	 * 初始化数据,只被调用一次
	 */
	protected abstract void initData();

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			isVisible = true;
			onVisible();
		} else {
			isVisible = false;
			onInvisible();
		}
	}

	/**
	 * 当前页面显示时候调用
	 */
	protected void onVisible() {
        lazyLoad();
	}

	/**
	 * 当前页面不显示时调用
	 */
	protected void onInvisible() {
	}

	protected void lazyLoad() {
		// All three must hold: the view is built, the fragment is shown and data has not yet
		// loaded. Clearing isFirstLoad before initData makes later onVisible calls return here.
		if (!isPrepared || !isVisible || !isFirstLoad) {
			return;
		}
        isFirstLoad = false;
        initData();
	}

	public String getTitle() {
		// Null and empty titles both come back as an empty string.
		return TextUtils.isEmpty(fragmentTitle) ? "" : fragmentTitle;
	}

	public void setTitle(String title) {
		this.fragmentTitle = title;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Undoes the ButterKnife binding and EventBus registration made in onCreateView.
		unbinder.unbind();
        if (isBindEventBus()) {
            //反注册EventBus
            EventBus.getDefault().unregister(this);
        }
	}

    /**
     * 是否绑定eventBus
     */
    protected boolean isBindEventBus() {
        return false;
    }

}
