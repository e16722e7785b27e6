/*
 * Dialog form of the live setting screen: the fragment itself is the chain's host, receives its
 * activity results and ends the chain in onDestroy.
 */
package com.netease.ccrlsdk.live.fragment;

import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;

import com.netease.ccrlsdk.live.interceptor.OpenLiveInterceptorChain;

import org.greenrobot.eventbus.EventBus;

/**
 * The live setting dialog over the game: runs the open-live checks and closes once they pass.
 */
public class LiveSettingDialogFragment extends DialogFragment {

    private OpenLiveInterceptorChain mChain;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built in onCreate, so the checks start before the dialog's view exists.
        mChain = new OpenLiveInterceptorChain(this, new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        });
        EventBus.getDefault().register(mChain);
        mChain.proceed();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results of requests started from this fragment arrive here.
        mChain.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(mChain);
        // As in the activity, unregister first and then cancel, so no event or late answer drives
        // a chain whose dialog is gone.
        mChain.cancel();
        super.onDestroy();
    }
}
