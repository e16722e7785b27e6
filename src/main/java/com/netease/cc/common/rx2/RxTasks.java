/*
 * Small RxJava helpers: a lazy Observable around a Callable, and a sink that logs the errors
 * RxJava cannot route to a subscriber.
 */
package com.netease.cc.common.rx2;

import com.netease.cc.common.log.CLog;

import java.util.concurrent.Callable;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

public final class RxTasks {

    /**
     * An Observable that runs the task when subscribed and emits its result.
     */
    public static <T> Observable<T> create(Callable<T> task) {
        // The task runs again on each subscription, on the subscribing thread; fromCallable
        // signals a null result as an error.
        return Observable.fromCallable(task);
    }

    /**
     * Logs the errors RxJava has nowhere else to deliver.
     */
    public static class RxJavaErrorHandler implements Consumer<Throwable> {
        @Override
        public void accept(Throwable e) {
            // Only logs; nothing is rethrown.
            CLog.e("RxJavaErrorHandler", e);
        }
    }
}
