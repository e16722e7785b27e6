/*
 * Acts as an open-live chain step that asks the user for screen-capture permission through
 * MediaProjectionManager. intercept installs a grant/deny callback on the shared AppRuntimeState
 * and launches the capture consent screen from the host. That callback then either proceeds or
 * fails the chain. The static finished and waiting flags are shared with checkPermission, which
 * posts a failure event when the prompt is still pending and no projection has been obtained.
 */
package com.netease.ccrlsdk.live.interceptor;

import android.app.Activity;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;

import com.netease.cc.common.config.AppRuntimeState;
import com.netease.cc.common.log.CLog;
import com.netease.cc.utils.app.ActivityTracker;
import com.netease.cc.utils.res.ResourceHelper;
import com.netease.ccrecordlivesdk.R;
import com.netease.ccrlsdk.live.model.LiveChainEvent;

import org.greenrobot.eventbus.EventBus;

public final class CheckMediaProjectionInterceptor implements ChainInterceptor {

    /**
     * Static, so one flag pair serves every instance and the static checkPermission; each
     * intercept resets them.
     */
    private static boolean finished;
    private static boolean waiting;
    private Object host;

    public CheckMediaProjectionInterceptor(Object host) {
        this.host = host;
    }

    @Override
    public void intercept(final ChainCallback callback) {
        // Resetting here lets a new attempt be checked even if an earlier one finished or was
        // cancelled.
        finished = false;
        waiting = true;
        CLog.i("OpenLiveInterceptorChain", "CheckMediaProjectionInterceptor check MediaProjection");

        if (ActivityTracker.getCurrentActivity() != null) {
            AppRuntimeState state = AppRuntimeState.getInstance();
            state.mediaProjectionCallback = new AppRuntimeState.MediaProjectionCallback() {
                @Override
                public void onGranted() {
                    finished = true;
                    callback.proceed();
                }

                @Override
                public void onDenied() {
                    finished = true;
                    callback.fail(ResourceHelper.getString(R.string.ccrlsdk_tip_need_media_projection), true, true);
                }
            };
            state.mediaProjectionManager = (MediaProjectionManager) ActivityTracker.getContext().getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            if (state.mediaProjectionManager == null) {
                CLog.i("OpenLiveInterceptorChain",
                        "CheckMediaProjectionInterceptor requestMediaProjection, mMediaProjectionManager is NULL");
                state.mediaProjectionCallback.onDenied();
                return;
            }
            // Only android.app.Activity or android.app.Fragment hosts can launch the intent; any
            // other host, including null, is denied right away.
            if (!(host instanceof Activity) && !(host instanceof Fragment)) {
                CLog.i("OpenLiveInterceptorChain",
                        "CheckMediaProjectionInterceptor requestMediaProjection, Object is not activity or framgent");
                state.mediaProjectionCallback.onDenied();
                return;
            }
            Intent intent = state.mediaProjectionManager.createScreenCaptureIntent();
            // If no activity can handle the capture intent, the catch reports denial so the chain
            // still ends.
            try {
                if (host instanceof Activity) {
                    ((Activity) host).startActivityForResult(intent, 1);
                } else {
                    ((Fragment) host).startActivityForResult(intent, 1);
                }
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
                state.mediaProjectionCallback.onDenied();
            }
        } else {
            // With no foreground activity the prompt cannot be shown, so the chain fails at once;
            // waiting stays true, but finished blocks checkPermission.
            finished = true;
            callback.fail(ResourceHelper.getString(R.string.ccrlsdk_tip_need_media_projection), true, true);
        }

    }

    @Override
    public void cancel() {
        // Only clears waiting, which stops checkPermission from posting a failure after the chain
        // was cancelled.
        waiting = false;
    }

    // 仍在等待且未拿到录屏权限时，发出开播链路失败事件
    public static void checkPermission() {
        // All three conditions must hold, so a result already delivered through the callback, a
        // cancelled attempt or an existing projection each suppress the event.
        if (!finished && waiting && AppRuntimeState.getInstance().mediaProjection == null) {
            CLog.i("OpenLiveInterceptorChain", "checkMediaProjectionPermission, but mediaProjection is null");
            LiveChainEvent event = new LiveChainEvent(2);
            event.reason = "获取录屏权限失败，请重试";
            EventBus.getDefault().post(event);
        }
    }
}
