/*
 * Singleton that holds the application context for the modules and logs the host's onCreate when
 * debug logging is on. init must come before onCreate whenever LogModule.isDebug is true, because
 * only then is mContext read, and it is null until init runs.
 */
package com.netease.ntunisdk.modules.api;

import android.content.Context;
import android.os.Bundle;

import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.modules.base.utils.LogModule;

/**
 * Entry of the SDK modules: given the context first, then the host Activity's onCreate.
 */
public class ModulesManager {
    private static final String TAG = "ModulesManager";
    private static ModulesManager mInstance;
    private Context mContext;

    public static ModulesManager getInst() {
        if (mInstance == null) {
            synchronized (ModulesManager.class) {
                if (mInstance == null) {
                    mInstance = new ModulesManager();
                }
            }
        }
        return mInstance;
    }

    public void init(Context ctx) {
        // The application context is kept rather than the one passed in, so holding it does not
        // keep an Activity alive.
        mContext = ctx.getApplicationContext();
    }

    public void onCreate(Bundle bundle) {
        if (LogModule.isDebug) {
            UniSdkUtils.d(TAG, "onCreate " + mContext.getPackageName() + ", saved state: " + (bundle != null));
        }
    }
}
