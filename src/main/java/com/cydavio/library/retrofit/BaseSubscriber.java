/*
 * Rx subscriber that turns request lifecycle events into UI callbacks. onStart shows loading;
 * onNext dismisses it, shows the data and passes the item on; onError dismisses it and sorts the
 * failure. onCompleted does nothing, so loading is dismissed only from onNext or onError.
 */
package com.cydavio.library.retrofit;

import com.google.gson.JsonParseException;

import java.net.ConnectException;

import retrofit2.adapter.rxjava.HttpException;

import rx.Subscriber;

public abstract class BaseSubscriber<T> extends Subscriber<T> {
    @Override
    public void onNext(T response) {
        dimissLoading();
        showData();
        onResponseOk(response);
    }

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
        dimissLoading();
        // Codes 101 and 192 show the empty state and still reach onResponseFail. Code 193 calls
        // ExistLogin and returns without it, and any other NetException code goes straight on.
        if (e instanceof NetException) {

            switch (((NetException) e).errorCode) {

                /**
                 * 查看(101):返回空数据
                 */
                case 101:
                    showNoData();
                    break;

                /**
                 * 处理数据为空
                 */
                case 192:
                    showNoData();
                    break;

                /**
                 * 需要重新登录
                 */
                case 193:
                    ExistLogin();
                    return;
            }
        }

        // A NetException is neither of these, so the network error view is shown only for
        // connection and HTTP failures.
        if (e instanceof ConnectException || e instanceof HttpException) {
            //网络问题
            showNetWorkError();
        } else if (e instanceof JsonParseException) {
        }

        if(e instanceof HttpException){ //code为非200
            HttpException exception = (HttpException)e;
            int code = exception.code();
        }
        onResponseFail(e);
    }

    @Override
    public void onStart() {
        showLoading();
    }

    protected abstract void ExistLogin();
    public abstract void showLoading();
    public abstract void showNoData();
    public abstract void showNetWorkError();
    public abstract void onResponseOk(T ret);

    public abstract void dimissLoading();
    public abstract void showData();
    public abstract void onResponseFail(Throwable e);
}
