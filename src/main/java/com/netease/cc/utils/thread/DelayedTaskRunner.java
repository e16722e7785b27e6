/*
 * Posts work onto the main looper's queue from any thread.
 */
package com.netease.cc.utils.thread;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs work later on the main thread.
 */
public final class DelayedTaskRunner {

    public static void post(Runnable task) {
        // A new Handler for each call; the task runs after messages already queued, even when
        // posted from the main thread.
        new Handler(Looper.getMainLooper()).post(task);
    }

    public static void postDelayed(Runnable task, long delayMillis) {
        new Handler(Looper.getMainLooper()).postDelayed(task, delayMillis);
    }
}
