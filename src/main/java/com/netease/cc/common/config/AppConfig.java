/*
 * Reads the app's saved values from one KvStore file, and stores the device serial there on its
 * first read so that later calls return the same value.
 */
package com.netease.cc.common.config;

import android.provider.Settings;

import com.netease.cc.kv.KvStore;
import com.netease.cc.utils.app.ActivityTracker;

/**
 * The app's stored values.
 */
public final class AppConfig {

    private static final String FILE = "com.netease.ccrecordlivesdk.app.config";

    /**
     * The stored serial, else the device's ANDROID_ID, kept once read; null when there is neither.
     */
    public static synchronized String getDeviceSN() {
        // The method is synchronized, so two first callers cannot both read ANDROID_ID and store
        // it.
        String sn = KvStore.getString(FILE, "device_sn", null);
        if (sn == null) {
            sn = Settings.Secure.getString(ActivityTracker.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID);
            if (sn != null) {
                // Stored only when found, so a missing ID is tried again on the next call. Once
                // stored, the stored value wins even if ANDROID_ID later changes.
                KvStore.putString(FILE, "device_sn", sn);
            }
        }
        return sn;
    }

    public static String getThirdLoginInfo(String def) {
        return KvStore.getString(FILE, "third_login_info", def);
    }

    public static String getUrsToken() {
        return KvStore.getString(FILE, "urs_token", null);
    }

    public static String getUrsUserName() {
        return KvStore.getString(FILE, "urs_user_name", null);
    }

    public static String getUrsLoginPhoneNumber() {
        return KvStore.getString(FILE, "urs_login_phone_number", null);
    }
}
