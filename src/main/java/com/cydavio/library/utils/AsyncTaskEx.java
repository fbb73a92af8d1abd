/*
 * Small task runner. execute calls onPreExecute on the caller's thread, runs doInBackground on a
 * shared cached thread pool, and posts the result to onPostExecute on the main looper.
 * publishProgress posts its values to onProgressUpdate on the main thread in the same way.
 */
package com.cydavio.library.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 异步任务：doInBackground在线程池中执行，onPreExecute、onProgressUpdate、onPostExecute在主线程执行
 */
public abstract class AsyncTaskEx<Params, Progress, Result> {

    /**
     * Shared by every task. A cached pool creates threads as needed, so tasks run in parallel
     * rather than one after another.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    protected void onPreExecute() {
    }

    protected abstract Result doInBackground(Params... params);

    protected void onProgressUpdate(Progress... values) {
    }

    protected void onPostExecute(Result result) {
    }

    @SafeVarargs
    public final AsyncTaskEx<Params, Progress, Result> execute(final Params... params) {
        // Runs synchronously on whatever thread called execute, before the background work is
        // submitted.
        onPreExecute();
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // An exception thrown here is not caught, so onPostExecute is not posted for that
                // task.
                final Result result = doInBackground(params);
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        onPostExecute(result);
                    }
                });
            }
        });
        // Returns this for chaining; nothing stops the same task from being executed again.
        return this;
    }

    @SafeVarargs
    protected final void publishProgress(final Progress... values) {
        // Meant to be called from doInBackground. Each call posts its own message, so updates
        // reach the main thread in order.
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                onProgressUpdate(values);
            }
        });
    }
}
