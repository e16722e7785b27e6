/*
 * File-system paths derived from the application context.
 */
package com.netease.cc.constants;

import com.netease.cc.utils.app.ActivityTracker;

public final class AppPaths {

    /**
     * The log directory in the app's files; read once an activity is tracked.
     */
    public static String logDirPath = ActivityTracker.getContext().getFilesDir() + "/log";
}
