/*
 * Global debug flag; init only logs its current value.
 */
package com.netease.cc.constants;

import com.netease.cc.common.log.CLog;

public final class ConstantsFlags {

    public static boolean isDebug;

    public static void init() {
        CLog.i("ConstantsFlags", "init isDebug=%s", isDebug);
    }
}
