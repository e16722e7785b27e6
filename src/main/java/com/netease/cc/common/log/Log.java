/*
 * Passes a line on to CLog only when force or ConstantsFlags.isDebug holds. i passes msg with no
 * arguments, so the line is logged verbatim.
 */
package com.netease.cc.common.log;

import com.netease.cc.constants.ConstantsFlags;

/**
 * CLog for lines that are logged when forced, or always in a debug build.
 */
public final class Log {

    public static void i(String tag, String msg, boolean force) {
        if (force || ConstantsFlags.isDebug) {
            CLog.i(tag, msg);
        }
    }

    public static void e(String tag, Throwable t, boolean force) {
        if (force || ConstantsFlags.isDebug) {
            CLog.e(tag, t);
        }
    }
}
