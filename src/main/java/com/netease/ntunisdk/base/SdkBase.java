package com.netease.ntunisdk.base;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of every channel plug-in. The host creates a channel with its Activity, hands it its
 * config through readConfig, sets the result listeners and calls init. String props, int props
 * and features share one table, so a value set one way reads back the other.
 */
public abstract class SdkBase {
    private static final String TAG = "SdkBase";
    /** Config keys that every channel takes; doSepcialConfigVal adds a channel's own. */
    private static final String[] COMMON_CONFIG_KEYS = {"APPID", "APP_KEY", "ENABLE_UNISDK_PERMISSION_TIPS",
            "UNISDK_COOLPAD_PERMISSION_TIPS", "CONFIRM_ADVERTISEMENT_IN_CLIENT", "MIDAS_APPKEY", "myapp_rate",
            "buyGoods", "goodsurl", "ADV_CONFIRM_URL"};
    /** Props that describe the logged-in account, cleared by resetCommonProp. */
    private static final String[] LOGIN_PROPS = {"UIN", "SESSION", "USR_NAME", "CHANNEL_UID", "LOGIN_STAT", "JF_SAUTH"};

    protected Context myCtx;
    private final Map<String, String> props = new HashMap<String, String>();
    private OnLoginDoneListener loginListener;
    private OnLogoutDoneListener logoutListener;
    private OnOrderCheckListener orderListener;
    private OnShareListener shareListener;
    private OnExtendFuncListener extendFuncListener;
    protected OnQuerySkuDetailsListener querySkuDetailsListener;

    public SdkBase(Context ctx) {
        myCtx = ctx;
    }

    public abstract void init(OnFinishInitListener listener);

    public abstract void login();

    public abstract void logout();

    public abstract void checkOrder(OrderInfo order);

    public abstract void upLoadUserInfo();

    public abstract void openManager();

    public abstract String getLoginUid();

    public abstract String getLoginSession();

    public abstract String getChannel();

    public abstract String getSDKVersion();

    protected abstract String getUniSDKVersion();

    // ---- config and props ----

    /** Applies the host's config: the common keys, then the channel's own. Call before init. */
    public void readConfig(JSONObject config) {
        for (String key : COMMON_CONFIG_KEYS) {
            doConfigVal(config, key);
        }
        doSepcialConfigVal(config);
    }

    protected void doConfigVal(JSONObject config, String key) {
        if (config != null && config.has(key)) {
            setPropStr(key, config.optString(key));
        }
    }

    protected void doSepcialConfigVal(JSONObject config) {
    }

    public void setPropStr(String key, String value) {
        props.put(key, value);
    }

    public String getPropStr(String key) {
        return getPropStr(key, "");
    }

    public String getPropStr(String key, String def) {
        String value = props.get(key);
        return value == null ? def : value;
    }

    public void setPropInt(String key, int value) {
        props.put(key, String.valueOf(value));
    }

    public int getPropInt(String key, int def) {
        try {
            return Integer.parseInt(props.get(key).trim());
        } catch (Exception e) {
            return def;
        }
    }

    public void setFeature(String key, boolean on) {
        setPropInt(key, on ? 1 : 0);
    }

    public boolean hasFeature(String key) {
        return getPropInt(key, 0) == 1;
    }

    // ---- login state ----

    public boolean hasLogin() {
        return getPropInt("LOGIN_STAT", 0) == 1;
    }

    public void setLoginStat(int stat) {
        setPropInt("LOGIN_STAT", stat);
    }

    public void resetCommonProp() {
        for (String key : LOGIN_PROPS) {
            props.remove(key);
        }
    }

    /** Adds key to the login ticket's JSON (prop JF_SAUTH); asJson puts value as an object. */
    public void setJFSauth(String key, String value, boolean asJson) {
        try {
            JSONObject sauth = new JSONObject(getPropStr("JF_SAUTH", "{}"));
            sauth.put(key, asJson ? new JSONObject(value) : value);
            setPropStr("JF_SAUTH", sauth.toString());
        } catch (JSONException e) {
            UniSdkUtils.w(TAG, "setJFSauth " + key + ": " + e.getMessage());
        }
    }

    // ---- results to the host ----

    public void setLoginListener(OnLoginDoneListener listener) {
        loginListener = listener;
    }

    public void setLogoutListener(OnLogoutDoneListener listener) {
        logoutListener = listener;
    }

    public void setOrderListener(OnOrderCheckListener listener) {
        orderListener = listener;
    }

    public void setShareListener(OnShareListener listener) {
        shareListener = listener;
    }

    public void setExtendFuncListener(OnExtendFuncListener listener) {
        extendFuncListener = listener;
    }

    protected void loginDone(int code) {
        UniSdkUtils.i(TAG, getChannel() + " loginDone " + code);
        if (loginListener != null) {
            loginListener.loginDone(code);
        }
    }

    protected void logoutDone(int code) {
        UniSdkUtils.i(TAG, getChannel() + " logoutDone " + code);
        if (logoutListener != null) {
            logoutListener.logoutDone(code);
        }
    }

    protected void checkOrderDone(OrderInfo order) {
        UniSdkUtils.i(TAG, getChannel() + " checkOrderDone " + order);
        if (orderListener != null) {
            orderListener.orderCheckDone(order);
        }
    }

    protected void shareFinished(boolean success) {
        UniSdkUtils.i(TAG, getChannel() + " shareFinished " + success);
        if (shareListener != null) {
            shareListener.onShareFinished(success);
        }
    }

    public void extendFuncCall(String json) {
        UniSdkUtils.i(TAG, getChannel() + " extendFuncCall " + json);
        if (extendFuncListener != null) {
            extendFuncListener.onExtendFuncCall(json);
        }
    }

    protected void saveClientLog(OrderInfo order, String json) {
        UniSdkUtils.i(TAG, getChannel() + " clientLog " + json + (order == null ? "" : " " + order));
    }

    /** The game's logout: the channel's own logout. */
    public void ntLogout() {
        logout();
    }

    /**
     * The game's share: the channel beside this one whose specialShareChannel names itself,
     * else this channel's own share.
     */
    public void ntShare(ShareInfo info) {
        for (SdkBase channel : SdkMgr.getChannels()) {
            if (channel.getChannel().equals(channel.specialShareChannel(info))) {
                channel.share(info);
                return;
            }
        }
        share(info);
    }

    // ---- calls a channel may serve ----

    public void extendFunc(String json) {
        UniSdkUtils.d(TAG, getChannel() + " extendFunc " + json);
    }

    public void share(ShareInfo info) {
        UniSdkUtils.d(TAG, getChannel() + " share " + info);
    }

    protected String specialShareChannel(ShareInfo info) {
        return "";
    }

    public boolean hasPlatform(String platform) {
        return false;
    }

    public void exit() {
    }

    public boolean openExitView() {
        return false;
    }

    public void setQuerySkuDetailsListener(OnQuerySkuDetailsListener listener, int productType) {
        querySkuDetailsListener = listener;
    }

    // ---- Activity lifecycle, forwarded by the host ----

    public void sdkOnCreate(Bundle savedInstanceState) {
    }

    public void sdkOnStart() {
    }

    public void sdkOnRestart() {
    }

    public void sdkOnResume() {
    }

    public void sdkOnPause() {
    }

    public void sdkOnStop() {
    }

    public void sdkOnNewIntent(Intent intent) {
    }

    public void sdkOnActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void sdkOnRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public void sdkOnSaveInstanceState(Bundle outState) {
    }

    public void sdkOnConfigurationChanged(Configuration newConfig) {
    }
}
