package cn.com.valmevo.qcxtaxisj.util;

import android.os.Handler;
import android.os.Looper;

import cn.com.valmevo.qcxtaxisj.common.Callback;
import cn.com.valmevo.qcxtaxisj.common.LoadCallback;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs work off the main thread and hands the outcome to a callback on the main thread:
 * onStart on the calling thread, then handle(result) or error(throwable), then complete.
 * The callback may be null.
 */
public class AsyncUtil {
    private static final ExecutorService pool = Executors.newFixedThreadPool(3);

    /**
     * Runs callable on a new thread.
     */
    public static <T> void goAsync(Callable<T> callable, LoadCallback<T> callback) {
        if (callback != null) {
            callback.onStart();
        }
        new Thread(task(callable, callback)).start();
    }

    /**
     * Runs callable on a shared pool of three threads, queued when all are busy.
     */
    public static <T> void goAsyncInPool(Callable<T> callable, LoadCallback<T> callback) {
        if (callback != null) {
            callback.onStart();
        }
        pool.execute(task(callable, callback));
    }

    /**
     * Calls callback.handle(param), then complete, on the main thread, after the current main
     * thread work.
     */
    public static <T> void handle(Callback<T> callback, T param) {
        deliver(callback, param, null);
    }

    private static <T> Runnable task(final Callable<T> callable, final LoadCallback<T> callback) {
        return new Runnable() {
            @Override
            public void run() {
                T result = null;
                Throwable error = null;
                try {
                    result = callable.call();
                } catch (Throwable e) {
                    error = e;
                }
                if (callback != null) {
                    deliver(callback, result, error);
                }
            }
        };
    }

    private static <T> void deliver(final Callback<T> callback, final T result, final Throwable error) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (error == null) {
                        callback.handle(result);
                    } else {
                        callback.error(error);
                    }
                } finally {
                    callback.complete();
                }
            }
        });
    }
}
