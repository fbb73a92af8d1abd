/*
 * Builds an Rx transformer that turns a stream of BaseResponse into a stream of the result type,
 * using ResponseStatusUtil to classify each response. The errors it raises carry the codes
 * BaseSubscriber switches on: 101 for an empty result, 193 for a new login and 192 for a null
 * response.
 */
package com.cydavio.library.retrofit;

import com.cydavio.library.utils.ResponseStatusUtil;

import rx.Observable;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 根据状态process数据
 */
public class RetrofitBiz {

    public static <T> Observable.Transformer<BaseResponse, T> transform(final ResponseStatusUtil responseStatusUtil) {
        return new Observable.Transformer<BaseResponse, T>() {
            @Override
            public Observable<T> call(Observable<BaseResponse> responseObservable) {
                // retryWhen sits before flatMap, so only upstream request failures are retried,
                // not the NetExceptions raised below. No observeOn is applied here, so downstream
                // work also runs on the io scheduler unless the caller adds one.
                return responseObservable
                        .retryWhen(new RetryWithDelay(3, 3000))
                        .subscribeOn(Schedulers.io())
                        .flatMap(new Func1<BaseResponse, Observable<T>>() {
                            @Override
                            public Observable<T> call(BaseResponse response) {
                                // 这里判断错误码，处理数据
                                if (response != null) {

                                    int state = responseStatusUtil.isOk(response);
                                    switch (state) {
                                        case 1:
                                            // This is an unchecked cast, so T must match the
                                            // runtime type of result.
                                            return Observable.just((T) response.result);

                                            // 查看(101):返回空数据
                                        case 2:
                                            return Observable.error(new NetException(response.error, 101));

                                            // 需要重新登陆
                                        case 3:
                                            return Observable.error(new NetException(response.error, 193));
                                    }
                                    // Any other state emits nothing and simply completes.
                                    return Observable.empty();

                                } else {
                                    //在Gson解析时如果结果为空也不是一个error，这里就需要处理了
                                    return Observable.error(new NetException("数据为空", 192));
                                }
                            }
                        });
            }
        };
    }
}
