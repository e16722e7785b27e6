/*
 * Builds a reusable compose() transformer that moves subscription, and so the upstream's work,
 * onto one scheduler, such as RxTaskController.scheduler.
 */
package com.netease.cc.common.rx2.transformer;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.Scheduler;

/**
 * Subscribes the upstream on the given scheduler.
 */
public final class RxSchedulerTransformer {

    public static <T> ObservableTransformer<T, T> create(final Scheduler scheduler) {
        return new ObservableTransformer<T, T>() {
            @Override
            public ObservableSource<T> apply(Observable<T> upstream) {
                // subscribeOn only picks where the source subscribes; emissions arrive on that
                // thread unless an observeOn follows.
                return upstream.subscribeOn(scheduler);
            }
        };
    }
}
