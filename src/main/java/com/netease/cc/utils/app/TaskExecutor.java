/*
 * Sends work to RxJava's io scheduler, which reuses cached threads.
 */
package com.netease.cc.utils.app;

import io.reactivex.schedulers.Schedulers;

/**
 * Runs work on a background thread.
 */
public final class TaskExecutor {

    public static void execute(Runnable task) {
        Schedulers.io().scheduleDirect(task);
    }
}
