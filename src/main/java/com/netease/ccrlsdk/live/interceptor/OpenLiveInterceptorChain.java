/*
 * Runs its interceptors in order, driven by one index: -1 before start, the running check's
 * position while in progress, and the array length once the chain has passed, been interrupted or
 * been cancelled. Each proceed or soft fail moves to the next check. A hard fail or cancel jumps
 * to the end, after which proceed returns at once. Activity results and EventBus events reach it
 * from its host.
 */
package com.netease.ccrlsdk.live.interceptor;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.netease.cc.common.config.AppRuntimeState;
import com.netease.cc.common.log.CLog;
import com.netease.cc.utils.app.ActivityTracker;
import com.netease.ccrlsdk.live.model.LiveChainEvent;

import org.greenrobot.eventbus.Subscribe;

/**
 * The checks before going live, run one by one from the live setting screen (host): the channel
 * mode, then the screen-capture consent. The first proceed() starts it; onPassed runs when all
 * have passed. The screen registers it on EventBus and hands it its activity results.
 */
public final class OpenLiveInterceptorChain implements ChainCallback {

    private static final String TAG = "OpenLiveInterceptorChain";

    private final ChainInterceptor[] mInterceptors;
    private final Runnable mOnPassed;
    /**
     * Starts at -1 so the first proceed lands on 0; with two interceptors, proceeds move it to 0,
     * 1 and 2, and at 2 onPassed runs once.
     */
    private int mIndex = -1;
    private ChainInterceptor mRunning;

    public OpenLiveInterceptorChain(Object host, Runnable onPassed) {
        // Order matters: the channel-mode check runs before the screen-capture consent is asked.
        mInterceptors = new ChainInterceptor[]{new CheckChannelModeInterceptor(), new CheckMediaProjectionInterceptor(host)};
        mOnPassed = onPassed;
    }

    @Override
    public void proceed() {
        // Passed, failed or cancelled: a late answer of an interceptor does nothing.
        if (mIndex >= mInterceptors.length) {
            return;
        }
        mIndex++;
        if (mIndex < mInterceptors.length) {
            mRunning = mInterceptors[mIndex];
            // An interceptor may answer synchronously, which re-enters proceed before intercept
            // returns.
            mRunning.intercept(this);
        } else {
            mRunning = null;
            CLog.i(TAG, "open live checks passed");
            mOnPassed.run();
        }
    }

    @Override
    public void fail(String reason, boolean showTips, boolean interrupt) {
        CLog.i(TAG, "open live check failed: " + reason);
        if (showTips) {
            Toast.makeText(ActivityTracker.getContext(), reason, Toast.LENGTH_SHORT).show();
        }
        if (interrupt) {
            // Ends the chain and cancels the interceptor that just failed.
            cancel();
        } else {
            // A soft failure skips to the next check; after the last check it counts as passed.
            proceed();
        }
    }

    /** Cancels the running interceptor and ends the chain. */
    public void cancel() {
        if (mRunning != null) {
            mRunning.cancel();
            mRunning = null;
        }
        // Jumping to the end makes later proceed calls return at once.
        mIndex = mInterceptors.length;
    }

    /** The host's onActivityResult: request code 1 answers the screen-capture consent. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        AppRuntimeState state = AppRuntimeState.getInstance();
        // Any other request code, or no one waiting for the consent answer, is ignored.
        if (requestCode != 1 || state.mediaProjectionCallback == null) {
            return;
        }
        // A cancelled consent dialog, or OK without data, counts as denied.
        if (resultCode == Activity.RESULT_OK && data != null) {
            // The projection is stored before onGranted runs, so the callback can use it.
            state.mediaProjection = state.mediaProjectionManager.getMediaProjection(resultCode, data);
            state.mediaProjectionCallback.onGranted();
        } else {
            state.mediaProjectionCallback.onDenied();
        }
    }

    /**
     * EventBus's default thread mode calls this on the posting thread.
     */
    @Subscribe
    public void onEvent(LiveChainEvent event) {
        // Only type 2 acts: it fails with a tip and ends the chain; other types are ignored.
        if (event.type == 2) {
            fail(event.reason, true, true);
        }
    }
}
