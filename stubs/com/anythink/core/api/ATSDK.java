// Stand-in for the AnyThink (TopOn) ad SDK's entry point: it keeps the app id it was initialised
// with and the custom map; its ads load only after an init with an app id (see ATBaseAd).
package com.anythink.core.api;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class ATSDK {
    private static final String TAG = "ATSDK";
    static String sAppId;
    private static Map<String, Object> sCustomMap = new HashMap<>();

    /**
     * Only records appId and ignores ctx and appKey, which the real SDK needs to start.
     */
    public static void init(Context ctx, String appId, String appKey) {
        sAppId = appId;
        Log.i(TAG, "init appId " + appId);
    }

    public static void setNetworkLogDebug(boolean debug) {
        Log.i(TAG, "network log debug " + debug);
    }

    public static void initCustomMap(Map<String, Object> map) {
        sCustomMap = new HashMap<>(map);
        Log.i(TAG, "custom map " + sCustomMap);
    }
}
