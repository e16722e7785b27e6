/*
 * Serves as the entry point for logging: i and e hand level, tag, format and arguments to the
 * installed Logger, or print straight to android.util.Log when none is set.
 */
package com.netease.cc.common.log;

/**
 * Logs through the logger set with setLogger; before any is set, to android.util.Log.
 */
public final class CLog {

    /**
     * Volatile so that a logger set on one thread is used by all threads.
     */
    private static volatile Logger mLogger;

    public static void setLogger(Logger logger) {
        mLogger = logger;
    }

    public static void i(String tag, String format, Object... args) {
        log(android.util.Log.INFO, tag, format, args);
    }

    public static void e(String tag, String msg) {
        // Passing null arguments means msg is printed as it is, so a '%' in it is never read as a
        // format.
        log(android.util.Log.ERROR, tag, msg, null);
    }

    public static void e(String tag, Throwable t) {
        log(android.util.Log.ERROR, tag, android.util.Log.getStackTraceString(t), null);
    }

    /**
     * Writes out what the file appenders hold; with sync, returns once it is written.
     */
    public static void flush(boolean sync) {
        Logger logger = mLogger;
        if (logger != null) {
            logger.flush(sync);
        }
    }

    private static void log(int level, String tag, String format, Object[] args) {
        // Read once into a local so that a concurrent setLogger cannot swap the logger between the
        // check and the call.
        Logger logger = mLogger;
        if (logger == null) {
            android.util.Log.println(level, tag, format(format, args));
        } else {
            logger.log(level, tag, format, args);
        }
    }

    static String format(String format, Object[] args) {
        // With no arguments the text is used unchanged; otherwise String.format applies, as
        // ("%s=%d", "a", 1) gives "a=1".
        return args == null || args.length == 0 ? format : String.format(format, args);
    }
}
