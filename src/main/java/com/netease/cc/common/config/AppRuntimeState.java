/*
 * Keeps one lazily made, shared holder of run-time state: whether the app is in the background,
 * plus the media projection manager, projection and callback, all set and read by other code.
 */
package com.netease.cc.common.config;

import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;

public final class AppRuntimeState {

    private static AppRuntimeState mInstance;

    /**
     * Volatile so that a change made on one thread is seen on others.
     */
    public volatile boolean isBackground;
    public MediaProjectionCallback mediaProjectionCallback;
    public MediaProjectionManager mediaProjectionManager;
    public MediaProjection mediaProjection;

    public static synchronized AppRuntimeState getInstance() {
        if (mInstance == null) {
            mInstance = new AppRuntimeState();
        }
        return mInstance;
    }

    public interface MediaProjectionCallback {
        void onGranted();

        void onDenied();
    }
}
