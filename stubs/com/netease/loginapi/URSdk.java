// Stand-in for the outside sign-in SDK's entry: creates the sign-in API for the app from its
// configuration. Signing in itself goes through the live server's login (LoginRequest).
package com.netease.loginapi;

import android.content.Context;
import android.util.Log;

public class URSdk {
    private final Context context;
    private final NEConfig config;

    private URSdk(Context context, NEConfig config) {
        this.context = context;
        this.config = config;
    }

    public static URSdk createAPI(Context context, boolean debug, NEConfig config) {
        Log.i("URSdk", "createAPI product=" + config.product + " debug=" + debug);
        return new URSdk(context, config);
    }
}
