/*
 * Feeds hand-built BaseResponse values and failing sources through RetrofitBiz.transform and
 * records which BaseSubscriber callbacks fire, in order. RxJava hooks swap the IO scheduler for
 * immediate execution and the computation scheduler for a TestScheduler. The chain therefore runs
 * synchronously, and retry delays pass only when the test advances virtual time. The hooks are
 * global, so they are reset after each test.
 */
package com.cydavio.library.retrofit;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.cydavio.library.utils.ResponseStatusUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;
import rx.schedulers.TestScheduler;

/** L4 (on the host, as rx picks its platform from android.os.Build): RetrofitBiz.transform with ResponseStatusUtil and RetryWithDelay, seen through a BaseSubscriber. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RetrofitBizTest {

    /**
     * Virtual clock for the retry delays; nothing scheduled on it runs until advanceTimeBy.
     */
    private final TestScheduler time = new TestScheduler();

    @Before
    public void setUp() {
        // Immediate execution runs the subscription on the calling thread, so run() returns with
        // the synchronous callbacks already recorded.
        RxJavaHooks.setOnIOScheduler(s -> Schedulers.immediate());
        RxJavaHooks.setOnComputationScheduler(s -> time);
    }

    @After
    public void tearDown() {
        // The hooks are static RxJava state; leaving them set would change scheduling in other
        // tests.
        RxJavaHooks.reset();
    }

    /** Records the callbacks BaseSubscriber calls, in order. */
    static class Recorder extends BaseSubscriber<Object> {
        final List<String> calls = new ArrayList<>();

        @Override protected void ExistLogin() { calls.add("login"); }
        @Override public void showLoading() { calls.add("loading"); }
        @Override public void showNoData() { calls.add("noData"); }
        @Override public void showNetWorkError() { calls.add("netError"); }
        @Override public void onResponseOk(Object ret) { calls.add("ok " + ret); }
        @Override public void dimissLoading() { calls.add("dismiss"); }
        @Override public void showData() { calls.add("data"); }
        /**
         * The errorCode is put before the message only for a NetException, so a plain exception's
         * entry shows just its message.
         */
        @Override public void onResponseFail(Throwable e) {
            calls.add("fail " + (e instanceof NetException ? ((NetException) e).errorCode + " " : "") + e.getMessage());
        }
    }

    /**
     * Building the response by hand lets any mix of code, result and error be set, including a
     * null result.
     */
    private static BaseResponse response(int code, Object result, String error) {
        BaseResponse<Object> response = new BaseResponse<>();
        response.code = code;
        response.result = result;
        response.error = error;
        return response;
    }

    private static List<String> run(Observable<BaseResponse> upstream) {
        Recorder recorder = new Recorder();
        // The returned list keeps filling after run() returns when work is still scheduled on the
        // virtual clock, which the retry test relies on.
        upstream.compose(RetrofitBiz.transform(new ResponseStatusUtil())).subscribe(recorder);
        return recorder.calls;
    }

    @Test
    public void statusesBecomeResultOrNetException() {
        // A 200 answer with a non-empty result gives loading, dismiss, data, then the result
        // itself.
        assertEquals(Arrays.asList("loading", "dismiss", "data", "ok [a, b]"),
                run(Observable.just(response(200, Arrays.asList("a", "b"), null))));
        // 2: an error code or an empty result -> 101 with the server's text, no-data shown
        assertEquals(Arrays.asList("loading", "dismiss", "noData", "fail 101 busy"),
                run(Observable.just(response(500, null, "busy"))));
        assertEquals(Arrays.asList("loading", "dismiss", "noData", "fail 101 none"),
                run(Observable.just(response(200, Collections.emptyList(), "none"))));
        // 3: login needed -> 193, only ExistLogin
        assertEquals(Arrays.asList("loading", "dismiss", "login"),
                run(Observable.just(response(401, null, "expired"))));
        // a null response -> 192
        assertEquals(Arrays.asList("loading", "dismiss", "noData", "fail 192 数据为空"),
                run(Observable.<BaseResponse>just(null)));
    }

    @Test
    public void failingRequestIsRetriedThreeTimesAfterTheDelay() {
        final int[] requests = {0};
        // defer builds the source again on each subscribe, so requests counts every attempt,
        // retries included.
        List<String> calls = run(Observable.defer(() -> {
            requests[0]++;
            return Observable.<BaseResponse>error(new ConnectException("refused"));
        }));
        assertEquals(1, requests[0]);
        // The first retry waits 3000 ms: at 2999 ms there is still one attempt, at 3000 ms the
        // second.
        time.advanceTimeBy(2999, TimeUnit.MILLISECONDS);
        assertEquals(1, requests[0]);
        time.advanceTimeBy(1, TimeUnit.MILLISECONDS);
        assertEquals(2, requests[0]);
        assertEquals(Collections.singletonList("loading"), calls);
        // Two more attempts within the next 6000 ms bring the total to four; only then does the
        // error reach the subscriber, as dismiss, netError and the exception's message with no
        // code.
        time.advanceTimeBy(6000, TimeUnit.MILLISECONDS);
        assertEquals(4, requests[0]);
        assertEquals(Arrays.asList("loading", "dismiss", "netError", "fail refused"), calls);
        // A further minute adds no attempt, so retrying stops after three retries.
        time.advanceTimeBy(1, TimeUnit.MINUTES);
        assertEquals(4, requests[0]);
    }
}
