/*
 * Process-wide entry object for the game: it keeps the game's activity, login token and init
 * config, and hands start-up to SdkInitializer. initHandler must be called before init, because
 * init posts through mHandler.
 */
package com.netease.ccrlsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.netease.cc.common.log.CLog;

/**
 * What the game calls: {@link #init} with its Activity and the init config starts the SDK.
 */
public final class CCRecordLiveSDKMgr {

    /** The ticket type a game hands when its players sign in through the channel framework. */
    private static final int TICKET_TYPE_UNISDK = 1;

    private static CCRecordLiveSDKMgr mInstance;
    /**
     * A public strong reference, so it holds the game activity until init runs again.
     */
    public Activity mGameActivity;
    public String loginToken;
    private LiveSdkInitConfig mInitConfig;
    private Handler mHandler;

    public static CCRecordLiveSDKMgr getInstance() {
        if (mInstance == null) {
            synchronized (CCRecordLiveSDKMgr.class) {
                if (mInstance == null) {
                    mInstance = new CCRecordLiveSDKMgr();
                }
            }
        }
        return mInstance;
    }

    /**
     * Starts the SDK: SdkInitializer registers this manager and queues the start-up work on an
     * inactive controller; startMonitors, posted to the game's main thread, activates it.
     */
    public void init(Activity gameActivity, LiveSdkInitConfig config, String loginToken, boolean isDebug) {
        mGameActivity = gameActivity;
        mInitConfig = config;
        this.loginToken = loginToken;
        // A null config throws here, before any start-up work runs.
        CLog.i("TAG_SDK", "init ticketType " + config.ticketType);
        SdkInitializer.init(isDebug, gameActivity.getApplicationContext());
        // Posted rather than called, so startMonitors runs after the current main-thread message
        // finishes, even when init itself is called on the main thread.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                SdkInitializer.startMonitors();
            }
        });
    }

    public void initHandler() {
        mHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Null until init runs.
     */
    public LiveSdkInitConfig getLiveSdkInitConfig() {
        return mInitConfig;
    }

    public boolean isUnisdkTargetTicketType(int ticketType) {
        // Only type 1 matches; any other value gives false.
        return ticketType == TICKET_TYPE_UNISDK;
    }

    /** The game's sign-in: its ticket type and URS account. */
    public static final class LiveSdkInitConfig {
        public int ticketType;
        public String urs;
    }
}
