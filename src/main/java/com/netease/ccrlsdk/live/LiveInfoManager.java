/*
 * Lazily created singleton holding the current live channel id.
 */
package com.netease.ccrlsdk.live;

/**
 * The live room the SDK works in.
 */
public final class LiveInfoManager {

    private static LiveInfoManager mInstance;
    /**
     * Plain public field: 0 until someone sets it, with no checks or notifications.
     */
    public int channelId;

    public static LiveInfoManager getInstance() {
        if (mInstance == null) {
            synchronized (LiveInfoManager.class) {
                if (mInstance == null) {
                    mInstance = new LiveInfoManager();
                }
            }
        }
        return mInstance;
    }
}
