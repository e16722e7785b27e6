/*
 * Routes work to the ExtendFuncManager singleton, handing it this instance and myCtx each time.
 * init gives the manager this instance, registers the HotspotInfo receiver and passes itself to
 * NetworkCardInfo. sdkOnResume, sdkOnActivityResult and both extendFunc overloads then forward to
 * the manager. Resume and restart also notify ExtendStartupRecord, and sdkOnCreate initialises
 * ModulesManager. login stores fixed placeholder credentials.
 */
package com.netease.ntunisdk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.ShareInfo;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.extend.ExtendFuncManager;
import com.netease.ntunisdk.extend.HotspotInfo;
import com.netease.ntunisdk.extend.NetworkCardInfo;
import com.netease.ntunisdk.modules.api.ModulesManager;
import com.netease.ntunisdk.modules.base.utils.LogModule;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkExtend extends SdkBase {
    private static final String CHANNEL = "extend";
    private static final String TAG = "SdkExtend";
    private static final String SDK_VERSION = "1.1.3";

    public SdkExtend(Context ctx) {
        super(ctx);
        setPropInt("INNER_MODE_SECOND_CHANNEL", 1);
        setPropInt("INNER_MODE_NO_PAY", 1);
    }

    @Override
    public void init(OnFinishInitListener initListener) {
        // Advertises the share feature; specialShareChannel claims channel 308 for this class.
        setFeature("FEATURE_HAS_SHARE", true);
        UniSdkUtils.d(TAG, "init...");
        ExtendFuncManager.getInstance().init(this);
        HotspotInfo.getInstance().registerReceiver(myCtx);
        NetworkCardInfo.getInstance().setSdkExtend(this);
        // Success code 0 is reported only after the manager, receiver and network info have all
        // been set up.
        initListener.finishInit(0);
    }

    @Override
    public void upLoadUserInfo() {

    }

    @Override
    public void checkOrder(OrderInfo order) {

    }

    @Override
    public void login() {
        // Placeholder uid and session only; LOGIN_STAT 1 lets the getters below return them.
        setPropStr("UIN", "SdkExtendUid");
        setPropStr("SESSION", "SdkExtendSession");
        setPropInt("LOGIN_STAT", 1);
        loginDone(0);
    }

    @Override
    public String getLoginUid() {
        return hasLogin() ? getPropStr("UIN") : "";
    }

    @Override
    public String getLoginSession() {
        return hasLogin() ? getPropStr("SESSION") : "not_login";
    }

    @Override
    public void sdkOnResume() {
        // The startup record is rewritten before the manager's onResume runs.
        ExtendStartupRecord.rewrite();
        ExtendFuncManager.getInstance().onResume(this, myCtx);
    }

    @Override
    public void sdkOnRestart() {
        ExtendStartupRecord.onRestart();
    }

    @Override
    public void logout() {

    }

    @Override
    public void openManager() {

    }

    @Override
    protected String getUniSDKVersion() {
        return getSDKVersion() + "(1)";
    }

    @Override
    public String getChannel() {
        return CHANNEL;
    }

    @Override
    public String getSDKVersion() {
        return SDK_VERSION;
    }

    @Override
    public void share(ShareInfo shareInfo) {
    }

    @Override
    public void extendFunc(String params) {
        UniSdkUtils.i(TAG, "extendFunc: " + params);

        String channel = "";
        try {
            JSONObject jsonObject = new JSONObject(params);
            String methodName = jsonObject.optString("methodId");
            channel = jsonObject.optString("channel");
            // Requests naming another channel are dropped; an empty channel counts as this one.
            if (!TextUtils.isEmpty(channel) && !getChannel().equalsIgnoreCase(channel)) {
                // channel 不是自己
                return;
            }
            // A missing methodId reaches the manager as "", which decides what to do with it.
            ExtendFuncManager.getInstance().extendFunc(methodName, jsonObject, this, myCtx);
        } catch (JSONException e) {
            // If params itself fails to parse, channel is still "", so no reply is sent; otherwise
            // params is parsed again and returned with UNKNOWN_ERROR's code and description.
            e.printStackTrace();
            UniSdkUtils.d(TAG, "extendFunc JSONException:" + e.getMessage());
            if (!TextUtils.isEmpty(channel)) {
                try {
                    JSONObject jo = new JSONObject(params);
                    jo.put("respCode", ExtendCode.UNKNOWN_ERROR.getCode());
                    jo.put("respMsg", ExtendCode.UNKNOWN_ERROR.getDescribe());
                    extendFuncCall(jo.toString());
                } catch (JSONException ee) {

                }
            }
        }
    }

    /**
     * Same filtering and error reply as the single-argument form, but passes the extra objects
     * through to the manager.
     */
    public void extendFunc(String params, Object... objects) {
        UniSdkUtils.i(TAG, "extendFunc: " + params + ", " + Arrays.toString(objects));
        String channel = "";
        try {
            JSONObject jsonObject = new JSONObject(params);
            String methodName = jsonObject.optString("methodId");
            channel = jsonObject.optString("channel");
            if (!TextUtils.isEmpty(channel) && !getChannel().equalsIgnoreCase(channel)) {
                // channel 不是自己
                return;
            }
            ExtendFuncManager.getInstance().extendFunc(methodName, jsonObject, this, myCtx, objects);
        } catch (JSONException e) {
            e.printStackTrace();
            UniSdkUtils.d(TAG, "extendFunc JSONException:" + e.getMessage());
            if (!TextUtils.isEmpty(channel)) {
                try {
                    JSONObject jo = new JSONObject(params);
                    jo.put("respCode", ExtendCode.UNKNOWN_ERROR.getCode());
                    jo.put("respMsg", ExtendCode.UNKNOWN_ERROR.getDescribe());
                    extendFuncCall(jo.toString());
                } catch (JSONException ee) {

                }
            }
        }
    }

    @Override
    protected String specialShareChannel(ShareInfo info) {
        // Claims share channel 308; every other channel number gets "".
        if (info.getShareChannel() == 308) {
            return getChannel();
        }
        return "";
    }

    @Override
    public void sdkOnActivityResult(int requestCode, int resultCode, Intent data) {
        // Every activity result is forwarded along with this instance and myCtx, without filtering
        // by request code.
        ExtendFuncManager.getInstance().onActivityResult(requestCode, resultCode, data, this, myCtx);
    }

    @Override
    public void sdkOnCreate(Bundle bundle) {
        // ModulesManager needs init before onCreate; LogModule.isDebug is then set to true on
        // every create.
        ModulesManager.getInst().init(myCtx);
        ModulesManager.getInst().onCreate(bundle);
        LogModule.isDebug = true;
    }
}
