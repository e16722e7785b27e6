/*
 * A common start-up step whose init only writes one log line.
 */
package com.netease.cc.common.init;

import com.netease.cc.common.log.CLog;

public final class CommonInitializer {

    public static void init() {
        CLog.i("CommonInitializer", "init");
    }
}
