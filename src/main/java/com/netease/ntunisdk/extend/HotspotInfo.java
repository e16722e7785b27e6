/*
 * Tracks the Wi-Fi hotspot state from system broadcasts and reports it into JSON answers.
 * registerReceiver must be called once on the singleton before any change can be heard. The
 * receiver is registered on the application context and writes the latest state into a volatile
 * field on the main thread. putState reads that field from whatever thread builds the answer.
 * Until a broadcast arrives, the state stays at the disabled value.
 */
package com.netease.ntunisdk.extend;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.netease.ntunisdk.base.UniSdkUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the Wi-Fi hotspot state that the system broadcasts when the hotspot changes.
 */
public class HotspotInfo {
    private static final String TAG = "HotspotInfo";
    // WifiManager.WIFI_AP_STATE_CHANGED_ACTION, EXTRA_WIFI_AP_STATE and its states (hidden in the SDK)
    private static final String ACTION_AP_STATE_CHANGED = "android.net.wifi.WIFI_AP_STATE_CHANGED";
    private static final String EXTRA_AP_STATE = "wifi_state";
    private static final int AP_STATE_DISABLED = 11;
    private static final int AP_STATE_ENABLED = 13;

    private static HotspotInfo mInstance;
    private volatile int mState = AP_STATE_DISABLED;

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without the extra keeps the previous state instead of resetting it.
            mState = intent.getIntExtra(EXTRA_AP_STATE, mState);
            UniSdkUtils.d(TAG, "hotspot state " + mState);
        }
    };

    public static HotspotInfo getInstance() {
        if (mInstance == null) {
            synchronized (HotspotInfo.class) {
                if (mInstance == null) {
                    mInstance = new HotspotInfo();
                }
            }
        }
        return mInstance;
    }

    /** Listens for hotspot changes for the app's lifetime; until one is heard the hotspot counts as off. */
    public void registerReceiver(Context ctx) {
        ctx.getApplicationContext().registerReceiver(mReceiver, new IntentFilter(ACTION_AP_STATE_CHANGED));
    }

    /** Puts the hotspot state into an answer: the system's state number and whether it is on. */
    void putState(JSONObject answer) throws JSONException {
        // The state is read once into a local so that both keys come from the same value, even if
        // a broadcast lands between the two puts. The enabled constant gives hotspotEnabled true;
        // every other value, including the in-between states, gives false.
        int state = mState;
        answer.put("hotspotState", state);
        answer.put("hotspotEnabled", state == AP_STATE_ENABLED);
    }
}
