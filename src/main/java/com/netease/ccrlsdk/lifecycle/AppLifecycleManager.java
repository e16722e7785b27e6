/*
 * Tracks whether the app is in the foreground or the background and announces changes. Resuming an
 * activity marks foreground. Stopping an activity while the screen is locked or the app is not in
 * front marks background, and a screen-off broadcast marks background while the device is still
 * reported unlocked and in front. AppRuntimeState.isBackground is the shared flag: it makes a
 * BackgroundEvent post only on a real change, while BackgroundNotifier is told on every qualifying
 * callback. register attaches both listeners and unregister detaches them.
 */
package com.netease.ccrlsdk.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.netease.cc.background.BackgroundNotifier;
import com.netease.cc.common.config.AppRuntimeState;
import com.netease.cc.common.event.BackgroundEvent;
import com.netease.cc.common.log.CLog;
import com.netease.cc.common.log.Log;
import com.netease.cc.common.ui.ActivityUtils;
import com.netease.cc.utils.app.ActivityTracker;
import com.netease.cc.utils.device.ForegroundUtils;
import com.netease.ccrlsdk.live.activity.LiveSettingActivity;
import com.netease.ccrlsdk.live.fragment.LiveSettingDialogFragment;
import com.netease.ccrlsdk.live.interceptor.CheckMediaProjectionInterceptor;

import org.greenrobot.eventbus.EventBus;

public final class AppLifecycleManager {

    /**
     * Only the resumed and stopped callbacks change state; the others only log.
     */
    private static Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            Log.i("APP_START_ActivityLifecycleCallbackManager", activity + "  onActivityCreated", true);
        }

        @Override
        public void onActivityStarted(Activity activity) {
            Log.i("APP_START_ActivityLifecycleCallbackManager", activity + "  onActivityStarted", true);
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            Log.i("APP_START_ActivityLifecycleCallbackManager", activity + "  onActivitySaveInstanceState", true);
        }

        /**
         * 当前activity 回到最前台显示
         */
        @Override
        public void onActivityResumed(Activity activity) {
            Log.i("APP_START_ActivityLifecycleCallbackManager", activity + "  onActivityResumed", true);
            // The resumed activity becomes the tracked one, so ActivityTracker follows the top
            // activity.
            ActivityTracker.track(activity);
            // Example: with isBackground true, the first resume posts BackgroundEvent(false) and
            // clears the flag; a second resume posts nothing, but notifyBackground(false) still
            // runs.
            if (AppRuntimeState.getInstance().isBackground) {
                Log.i("APP_START_ActivityLifecycleCallbackManager", "App enter background:" + false, true);
                EventBus.getDefault().post(new BackgroundEvent(false));
                AppRuntimeState.getInstance().isBackground = false;
            }
            BackgroundNotifier.getInstance().notifyBackground(false);

            // The media-projection permission check runs again whenever the live settings screen
            // returns to the front, either as its own activity or as the dialog fragment inside
            // any activity.
            if (activity instanceof LiveSettingActivity || ActivityUtils.hasFragment(activity, LiveSettingDialogFragment.class)) {
                CheckMediaProjectionInterceptor.checkPermission();
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
            Log.i("APP_START_ActivityLifecycleCallbackManager", activity + "  onActivityPaused", true);
        }

        @Override
        public void onActivityStopped(Activity activity) {
            Log.i("APP_START_ActivityLifecycleCallbackManager", activity + "  onActivityStopped", true);
            //锁屏或应用不在前台时，标记进入后台
            if (ForegroundUtils.isScreenLocked(ActivityTracker.getApplication()) || !ForegroundUtils.isAppForeground
                    (ActivityTracker.getApplication())) {
                // When one activity stops while another activity of the app takes over, the screen
                // stays unlocked and the app stays in front, so the check above leaves the state
                // unchanged.
                if (!AppRuntimeState.getInstance().isBackground) {
                    Log.i("APP_START_ActivityLifecycleCallbackManager", "App enter background:" + true, true);
                    EventBus.getDefault().post(new BackgroundEvent(true));
                    AppRuntimeState.getInstance().isBackground = true;
                }
                BackgroundNotifier.getInstance().notifyBackground(true);
            }
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            Log.i("APP_START_ActivityLifecycleCallbackManager", activity + "  onActivityDestroyed", true);
        }
    };

    private static BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A null intent becomes an empty action, which matches neither branch.
            String action = intent == null ? "" : intent.getAction();
            if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                CLog.i("APP_START_ActivityLifecycleCallbackManager", "锁屏退到后台");
                //仍未锁屏且在前台时，才在此标记进入后台
                if (!ForegroundUtils.isScreenLocked(ActivityTracker.getApplication()) && ForegroundUtils.isAppForeground
                        (ActivityTracker.getApplication())) {
                    CLog.i("APP_START_ActivityLifecycleCallbackManager", "锁屏退到后台-设置处于后台");
                    // Same change guard as in onActivityStopped, so a screen-off that follows a
                    // stop which already marked background posts no second event.
                    if (!AppRuntimeState.getInstance().isBackground) {
                        Log.i("APP_START_ActivityLifecycleCallbackManager", "App enter background:" + true, true);
                        EventBus.getDefault().post(new BackgroundEvent(true));
                        AppRuntimeState.getInstance().isBackground = true;
                    }
                    BackgroundNotifier.getInstance().notifyBackground(true);
                }
            } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
                CLog.i("APP_START_ActivityLifecycleCallbackManager", "屏幕解锁");
            }
        }
    };

    /**
     * 开始监听
     */
    public static void register() {
        // Removing the callbacks first means a repeated register call leaves a single lifecycle
        // registration.
        ActivityTracker.getApplication().unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
        ActivityTracker.getApplication().registerActivityLifecycleCallbacks(lifecycleCallbacks);
        //监听锁屏操作
        IntentFilter screenFilter = new IntentFilter();
        screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
        screenFilter.addAction(Intent.ACTION_SCREEN_ON);
        ActivityTracker.getApplication().registerReceiver(screenReceiver, screenFilter);
    }

    public static void unregister() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; the catch logs it instead of passing it up.
        try {
            ActivityTracker.getApplication().unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
            ActivityTracker.getApplication().unregisterReceiver(screenReceiver);
        } catch (Exception e) {
            CLog.e("unRegisterActivityLifecycle", e);
        }
    }
}
