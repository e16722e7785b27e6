/*
 * Logs the type name of the active network on each broadcast it gets, or "none" when there is
 * none, unless it is switched off.
 */
package com.netease.cc.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.netease.cc.common.log.CLog;

/**
 * Logs the active network when it changes, only while enabled.
 */
public class PhoneNetworkReceiver extends BroadcastReceiver {

    /**
     * Volatile so that a change made on another thread is seen by onReceive on the main thread;
     * false by default.
     */
    public volatile boolean enabled;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!enabled) {
            return;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager is logged the same as having no network.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        CLog.i("PhoneNetworkReceiver", "network: %s", info == null ? "none" : info.getTypeName());
    }
}
