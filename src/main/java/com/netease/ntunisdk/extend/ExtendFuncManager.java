package com.netease.ntunisdk.extend;

import android.content.Context;
import android.content.Intent;

import com.netease.ntunisdk.ExtendCode;
import com.netease.ntunisdk.ExtendStartupRecord;
import com.netease.ntunisdk.SdkExtend;
import com.netease.ntunisdk.base.UniSdkUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;

/**
 * Does SdkExtend's method matching: serves the methods its helpers back and answers any other
 * methodId with METHOD_NOT_FOUND. Every answer is the request with respCode and respMsg added.
 */
public class ExtendFuncManager {
    private static final String TAG = "ExtendFuncManager";
    private static final String METHOD_GET_HOTSPOT_STATE = "getHotspotState";
    private static final String METHOD_GET_NETWORK_CARDS = "getNetworkCards";
    private static final String METHOD_GET_STARTUP_RECORD = "getStartupRecord";

    private static ExtendFuncManager mInstance;

    public static ExtendFuncManager getInstance() {
        if (mInstance == null) {
            synchronized (ExtendFuncManager.class) {
                if (mInstance == null) {
                    mInstance = new ExtendFuncManager();
                }
            }
        }
        return mInstance;
    }

    public void init(SdkExtend sdkExtend) {
        UniSdkUtils.d(TAG, "init " + sdkExtend.getChannel() + " " + sdkExtend.getSDKVersion());
    }

    public void onResume(SdkExtend sdkExtend, Context ctx) {
        UniSdkUtils.d(TAG, "onResume " + sdkExtend.getChannel());
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data, SdkExtend sdkExtend, Context ctx) {
        UniSdkUtils.d(TAG, "onActivityResult " + requestCode + " " + resultCode);
    }

    public void extendFunc(String methodId, JSONObject json, SdkExtend sdkExtend, Context ctx, Object... objects)
            throws JSONException {
        UniSdkUtils.d(TAG, "extendFunc " + methodId + " " + Arrays.toString(objects));
        if (METHOD_GET_HOTSPOT_STATE.equals(methodId)) {
            HotspotInfo.getInstance().putState(json);
            answer(sdkExtend, json, ExtendCode.SUCCESS);
        } else if (METHOD_GET_NETWORK_CARDS.equals(methodId)) {
            NetworkCardInfo.getInstance().answerNetworkCards(json);
        } else if (METHOD_GET_STARTUP_RECORD.equals(methodId)) {
            ExtendStartupRecord.putInto(json);
            answer(sdkExtend, json, ExtendCode.SUCCESS);
        } else {
            answer(sdkExtend, json, ExtendCode.METHOD_NOT_FOUND);
        }
    }

    /** Sends the request back to the game with code's respCode and respMsg. */
    static void answer(SdkExtend sdkExtend, JSONObject request, ExtendCode code) throws JSONException {
        request.put("respCode", code.getCode());
        request.put("respMsg", code.getDescribe());
        sdkExtend.extendFuncCall(request.toString());
    }
}
