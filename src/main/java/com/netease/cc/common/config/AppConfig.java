package com.netease.cc.common.config;

import com.netease.cc.kv.KvStore;

import java.util.UUID;

/**
 * The app's stored values.
 */
public final class AppConfig {

    private static final String FILE = "com.netease.ccrecordlivesdk.app.config";

    /**
     * Made once, on first read, and kept.
     */
    public static synchronized String getDeviceSN() {
        String sn = KvStore.getString(FILE, "device_sn", null);
        if (sn == null) {
            sn = UUID.randomUUID().toString().replace("-", "");
            KvStore.putString(FILE, "device_sn", sn);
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
