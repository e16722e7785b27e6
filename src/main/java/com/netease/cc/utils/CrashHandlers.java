/*
 * Builds an uncaught-exception handler that passes the crash on to the handler installed earlier.
 */
package com.netease.cc.utils;

import com.netease.cc.common.log.CLog;

public final class CrashHandlers {

    /**
     * A handler that logs the crash, writes the log out, then passes the crash to the default
     * handler there was before.
     */
    public static Thread.UncaughtExceptionHandler getHandler() {
        // Captured when getHandler runs, so it must run before the returned handler is installed;
        // the default at that moment is the one called after logging.
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        return new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                CLog.e("CrashHandlers", e);
                CLog.flush(true);
                // With no earlier handler, the crash is only logged and flushed.
                if (previous != null) {
                    previous.uncaughtException(t, e);
                }
            }
        };
    }
}
