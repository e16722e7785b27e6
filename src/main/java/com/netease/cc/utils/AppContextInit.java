/*
 * Holds the application context for static access.
 */
package com.netease.cc.utils;

import android.content.Context;

public final class AppContextInit {

    public static Context appContext;

    public static void init(Context context) {
        // Keeping the application context, not the one passed in, avoids holding an activity.
        appContext = context.getApplicationContext();
    }
}
