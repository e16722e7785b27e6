/*
 * Reads an int by key from the online-config KvStore file, with a default given by the caller.
 */
package com.netease.cc.common.config;

import com.netease.cc.kv.KvStore;

/**
 * The values the server set for the app, as stored.
 */
public final class OnlineAppConfig {

    public static int getIntValue(String key, int def) {
        return KvStore.getInt("com.netease.ccrecordlivesdk.online.config", key, def);
    }
}
