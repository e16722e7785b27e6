/*
 * Keeps one shared holder of two receivers: a PhoneNetworkReceiver, and an inline receiver that
 * logs each phone-state broadcast's action and state. registerReceiver puts a receiver on
 * ActivityTracker's application rather than on an Activity, so it outlives any single screen.
 * start only logs.
 */
package com.netease.cc.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.TelephonyManager;

import com.netease.cc.common.log.CLog;
import com.netease.cc.utils.app.ActivityTracker;

/**
 * Holds the network and phone-state receivers, which are registered on the application.
 */
public final class BroadcastManager {

    private static BroadcastManager mInstance;

    /**
     * Starts disabled, so it ignores broadcasts until its enabled flag is set.
     */
    public final PhoneNetworkReceiver networkReceiver = new PhoneNetworkReceiver();

    public final BroadcastReceiver phoneStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            CLog.i("BroadcastManager", "%s state=%s", intent.getAction(), intent.getStringExtra(TelephonyManager.EXTRA_STATE));
        }
    };

    public static synchronized BroadcastManager getInstance() {
        if (mInstance == null) {
            mInstance = new BroadcastManager();
        }
        return mInstance;
    }

    public void start() {
        CLog.i("BroadcastManager", "start");
    }

    public static void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        ActivityTracker.getApplication().registerReceiver(receiver, filter);
    }
}
