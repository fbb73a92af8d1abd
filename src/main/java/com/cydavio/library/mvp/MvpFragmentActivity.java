/*
 * Plugs the Mosby MVP delegate into a plain FragmentActivity. Each lifecycle callback runs the
 * framework method first and then the delegate method of the same name. The delegate obtains the
 * presenter from createPresenter, stores it via setPresenter, and attaches or detaches getMvpView.
 * Subclasses must also implement their view interface V, because getMvpView casts this to V.
 */
package com.cydavio.library.mvp;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.hannesdorfmann.mosby3.mvp.MvpPresenter;
import com.hannesdorfmann.mosby3.mvp.MvpView;
import com.hannesdorfmann.mosby3.mvp.delegate.ActivityMvpDelegate;
import com.hannesdorfmann.mosby3.mvp.delegate.ActivityMvpDelegateImpl;
import com.hannesdorfmann.mosby3.mvp.delegate.MvpDelegateCallback;

/**
 * mosby3的MvpActivity，但基于FragmentActivity：生命周期交给ActivityMvpDelegate，由它创建presenter并attach/detach view
 */
public abstract class MvpFragmentActivity<V extends MvpView, P extends MvpPresenter<V>> extends FragmentActivity
        implements MvpView, MvpDelegateCallback<V, P> {

    /**
     * Created on first use by getMvpDelegate and kept for the activity's lifetime.
     */
    protected ActivityMvpDelegate mvpDelegate;
    /**
     * Set by the delegate through setPresenter and null until then.
     */
    protected P presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, so the activity is initialised before the delegate sets up
        // the presenter.
        getMvpDelegate().onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy, so the delegate detaches the view at the very end of
        // teardown.
        getMvpDelegate().onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        getMvpDelegate().onSaveInstanceState(outState);
    }

    @Override
    protected void onPause() {
        super.onPause();
        getMvpDelegate().onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        getMvpDelegate().onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        getMvpDelegate().onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        getMvpDelegate().onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        getMvpDelegate().onRestart();
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        getMvpDelegate().onContentChanged();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        getMvpDelegate().onPostCreate(savedInstanceState);
    }

    @Override
    public abstract P createPresenter();

    protected ActivityMvpDelegate<V, P> getMvpDelegate() {
        if (mvpDelegate == null) {
            // The third argument, true, is Mosby's flag for keeping the presenter instance across
            // configuration changes.
            mvpDelegate = new ActivityMvpDelegateImpl<V, P>(this, this, true);
        }
        return mvpDelegate;
    }

    @Override
    public P getPresenter() {
        return presenter;
    }

    @Override
    public void setPresenter(P presenter) {
        this.presenter = presenter;
    }

    @SuppressWarnings("unchecked")
    @Override
    public V getMvpView() {
        // Unchecked cast: a subclass that does not implement V fails only later, where the
        // returned view is used as V.
        return (V) this;
    }
}
