/*
 * Retry policy for retryWhen. Each error from the source waits delayMillis and then resubscribes,
 * until the count passes maxRetries and the error is passed on.
 */
package com.cydavio.library.retrofit;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.functions.Func1;

/**
 * 用于retryWhen：出错后等待delayMillis再重试，最多maxRetries次，之后把错误传下去
 */
public class RetryWithDelay implements Func1<Observable<? extends Throwable>, Observable<?>> {

    private final int maxRetries;
    private final int delayMillis;

    public RetryWithDelay(int maxRetries, int delayMillis) {
        this.maxRetries = maxRetries;
        this.delayMillis = delayMillis;
    }

    @Override
    public Observable<?> call(Observable<? extends Throwable> errors) {
        return errors.flatMap(new Func1<Throwable, Observable<?>>() {
            // 每次订阅单独计数
            private int retryCount;

            @Override
            public Observable<?> call(Throwable throwable) {
                // Example with maxRetries 2: the first and second errors each wait and retry, and
                // the third error is emitted. The source therefore runs at most three times.
                if (++retryCount <= maxRetries) {
                    // The timer's single emission is what makes retryWhen resubscribe.
                    return Observable.timer(delayMillis, TimeUnit.MILLISECONDS);
                }
                return Observable.error(throwable);
            }
        });
    }
}
