/*
 * Keeps one lazily made, shared instance whose notifyBackground only logs the flag it is given.
 * getInstance is synchronized so that only one instance is made.
 */
package com.netease.cc.background;

import com.netease.cc.common.log.CLog;

public final class BackgroundNotifier {

    private static BackgroundNotifier mInstance;

    public static synchronized BackgroundNotifier getInstance() {
        if (mInstance == null) {
            mInstance = new BackgroundNotifier();
        }
        return mInstance;
    }

    public void notifyBackground(boolean background) {
        CLog.i("BackgroundNotifier", "background=%s", background);
    }
}
