/*
 * Static record of the latest tracked activity and its application; track updates both and then
 * runs the optional callback on the caller's thread.
 */
package com.netease.cc.utils.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import java.lang.ref.WeakReference;

/**
 * The application and the current activity, from the activities tracked.
 */
public final class ActivityTracker {

    private static Runnable mCallback;
    private static Application mApplication;
    /**
     * Weak, so a destroyed activity can be collected; getCurrentActivity then returns null.
     */
    private static WeakReference<Activity> mCurrent = new WeakReference<>(null);

    /**
     * Runs after each tracked activity.
     */
    public static void setCallback(Runnable callback) {
        mCallback = callback;
    }

    public static void track(Activity activity) {
        mCurrent = new WeakReference<>(activity);
        mApplication = activity.getApplication();
        if (mCallback != null) {
            // Runs after the fields are updated, so the callback can read the new activity.
            mCallback.run();
        }
    }

    public static Application getApplication() {
        return mApplication;
    }

    public static Activity getCurrentActivity() {
        return mCurrent.get();
    }

    public static Context getContext() {
        // The same object as getApplication; null until the first track.
        return mApplication;
    }
}
