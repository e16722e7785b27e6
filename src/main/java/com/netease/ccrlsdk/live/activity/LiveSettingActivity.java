/*
 * A screen whose lifetime bounds one open-live chain: onCreate builds, registers and starts it,
 * activity results are forwarded to it, and onDestroy unregisters and cancels it.
 */
package com.netease.ccrlsdk.live.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.netease.ccrlsdk.live.interceptor.OpenLiveInterceptorChain;

import org.greenrobot.eventbus.EventBus;

/**
 * The live setting screen: runs the open-live checks and closes once they pass.
 */
public class LiveSettingActivity extends Activity {

    private OpenLiveInterceptorChain mChain;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mChain = new OpenLiveInterceptorChain(this, new Runnable() {
            @Override
            public void run() {
                finish();
            }
        });
        // Registered before proceed, so an event posted while the first check runs already reaches
        // the chain.
        EventBus.getDefault().register(mChain);
        mChain.proceed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mChain.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(mChain);
        // Cancelling stops the running check and turns later answers into no-ops, so a late
        // proceed cannot call finish after destroy.
        mChain.cancel();
        super.onDestroy();
    }
}
