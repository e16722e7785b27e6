/*
 * Checks device state through system services: whether the keyguard is locked and whether the
 * app's main process is in the foreground.
 */
package com.netease.cc.utils.device;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.Context;

import java.util.List;

public final class ForegroundUtils {

    public static boolean isScreenLocked(Context context) {
        KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        // A missing KeyguardManager counts as unlocked.
        return km != null && km.isKeyguardLocked();
    }

    /**
     * Whether the app's process is the foreground one.
     */
    public static boolean isAppForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // A null service or a null process list both lead to false.
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo p : processes) {
                // The name must equal the package name exactly, so a secondary process such as
                // "pkg:remote" never matches; visible but not foreground importance doesn't count.
                if (p.processName.equals(context.getPackageName())
                        && p.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    return true;
                }
            }
        }
        return false;
    }
}
