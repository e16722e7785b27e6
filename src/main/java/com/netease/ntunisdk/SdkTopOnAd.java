/*
 * Connects the com.anythink ad SDK to the SdkBase channel framework as an embedded second channel
 * that only loads and shows rewarded-video and interstitial ads; its login, order and user methods
 * do nothing. Requests arrive as JSON through extendFunc, which filters them by channel, may show
 * a permission dialog first, and then hands the cached request to adAction. adAction creates the
 * ad object for the requested type and passes the request to AdvUtil.process, and newAdv wraps ad
 * units in TopOnAdImpl. TopOnAdImpl loads and shows the ad and forwards each ad SDK listener event
 * to AdvUtil.onAdCallback, confirming rewards through confirmAdv.
 */
package com.netease.ntunisdk;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATSDK;
import com.anythink.core.api.AdError;
import com.anythink.interstitial.api.ATInterstitial;
import com.anythink.interstitial.api.ATInterstitialListener;
import com.anythink.rewardvideo.api.ATRewardVideoAd;
import com.anythink.rewardvideo.api.ATRewardVideoListener;
import com.netease.ntunisdk.adv2.AdCommonInterface;
import com.netease.ntunisdk.adv2.AdUnit;
import com.netease.ntunisdk.adv2.AdvGas;
import com.netease.ntunisdk.adv2.AdvUtil;
import com.netease.ntunisdk.adv2.NewAdListener;
import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkTopOnAd extends SdkBase implements NewAdListener {
    private static final String CHANNEL = "topon";
    private static final String TAG = "SdkTopOnAd";

    @Override
    public String getChannel() {
        return CHANNEL;
    }

    @Override
    public String getSDKVersion() {
        return VER;
    }

    public SdkTopOnAd(Context ctxt) {
        super(ctxt);
        // 嵌入式模式, 不使用支付
        this.setFeature("INNER_MODE_NO_PAY", true);
        // 嵌入式模式, 作为第 2 通道 SDK
        this.setFeature("INNER_MODE_SECOND_CHANNEL", true);
    }

    @Override
    protected String getUniSDKVersion() {
        return "" + getSDKVersion();
    }

    @Override
    public void init(OnFinishInitListener listener) {
        // Records loadAd and showAd as this channel's methods; the set is only created here, so it
        // stays null until init runs.
        mMethodSet = new HashSet<String>();
        mMethodSet.add(METHOD_LOAD_AD);
        mMethodSet.add(METHOD_SHOW_AD);

        // Sets ENABLE_UNISDK_PERMISSION_TIPS to 1 on this channel; TtAdPermissionUtil.showDialog
        // checks a feature of the same name on SdkMgr before it shows its tip dialog.
        this.setPropInt("ENABLE_UNISDK_PERMISSION_TIPS", 1);

        String APPID = this.getPropStr("APPID");
        String APP_KEY = this.getPropStr("APP_KEY");
        UniSdkUtils.i(TAG, "appid:" + APPID);
        // The app key is masked in the log: "***" when it is set, an empty string when it is not.
        UniSdkUtils.i(TAG, "appKey:" + (TextUtils.isEmpty(APP_KEY) ? "" : "***"));

        // AdvUtil is initialised first, then the ad SDK with the APPID and APP_KEY properties; the
        // listener is then told code 0 at once, without waiting for any result from either call.
        AdvUtil.init(myCtx);
        ATSDK.init(myCtx, APPID, APP_KEY);
        ATSDK.setNetworkLogDebug(true);
        if (listener != null) {
            listener.finishInit(0);
        }
    }

    private HashSet<String> mMethodSet;
    private static final String METHOD_SHOW_AD = "showAd";
    private static final String METHOD_LOAD_AD = "loadAd";

    /**
     * Last loadAd or showAd request, kept so it can be run later from the dialog buttons or from
     * the permission result; each newer request replaces it.
     */
    private JSONObject mCachedJsonObj;
    /**
     * Checked before every loadAd or showAd; when any one is missing, the whole list is requested
     * together.
     */
    protected String[] needPermissions = new String[]{
        android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
        android.Manifest.permission.READ_EXTERNAL_STORAGE,
        android.Manifest.permission.READ_PHONE_STATE
    };

    private static final String VER = "6.1.68";
    /**
     * Request code for the permission request, masked to the low 16 bits so it lies between 0 and
     * 65535; sdkOnRequestPermissionsResult uses it to pick out its own result.
     */
    private static final int REQ_CODE = Math.abs(TAG.hashCode()) & 0x0000ffff;

    @Override
    public void sdkOnRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Runs the cached request whatever the grant results are, so a denied permission still
        // continues into the ad flow.
        if(REQ_CODE == requestCode) {
            this.adAction(mCachedJsonObj);
        }
    }

    @Override
    public void openManager() {

    }

    @Override
    public void login() {

    }

    @Override
    public void logout() {

    }

    @Override
    public void checkOrder(OrderInfo orderInfo) {

    }

    @Override
    public void upLoadUserInfo() {

    }

    @Override
    public String getLoginSession() {
        // No login exists in this channel, so the session and the uid are always null.
        return null;
    }

    @Override
    public String getLoginUid() {
        return null;
    }

    // 扩展接口, 用于传递 String 数据
    private String adUnitId;
    /**
     * adUnitId and type hold the last request's values and are shared by all requests; each loadAd
     * or showAd overwrites adUnitId before adAction reads it.
     */
    private String type;

    @Override
    public void extendFunc(String func) {
        UniSdkUtils.i(TAG, "extendFunc: " + func);
        // Starts as an empty object so the error path below always has an object; if parsing
        // fails, channel is still empty, so no reply is sent at all.
        JSONObject jsonObj = new JSONObject();
        String channel = "";
        try {
            jsonObj = new JSONObject(func);
            String methodId = jsonObj.optString("methodId");
            channel = jsonObj.optString("channel");
            // A request that names another channel is ignored without any reply; a request with no
            // channel is handled here.
            if (!TextUtils.isEmpty(channel) && !this.getChannel().equalsIgnoreCase(channel)) {
                return;
            }
            if ("initCustomMap".equals(methodId)) {
                UniSdkUtils.i(TAG, "initCustomMap start");
                // Each customMap value is passed on in its string form, e.g. {"level":3} becomes
                // the entry level -> "3".
                JSONObject obj = jsonObj.optJSONObject("customMap");
                Iterator<String> it = obj.keys();
                Map<String,Object> map = new HashMap<>();
                while (it.hasNext()) {
                    String key = it.next(); // get key
                    map.put(key, obj.optString(key));
                }
                ATSDK.initCustomMap(map);
            } else if (METHOD_LOAD_AD.equals(methodId) || METHOD_SHOW_AD.equals(methodId)) {
                adUnitId = jsonObj.optString("adUnitId");
                // A missing or empty adUnitId gets respCode 2 and stops here, before any
                // permission check.
                if (TextUtils.isEmpty(adUnitId)) {
                    UniSdkUtils.e(TAG, "adUnitId not found");
                    JSONObject respObj = new JSONObject();
                    respObj.put("methodId", methodId);
                    respObj.put("channel", this.getChannel());
                    respObj.put("respCode", 2);
                    respObj.put("respMsg", "adUnitId not found");

                    this.extendFuncCall(respObj.toString());
                    return;
                }
                // Cached before the permission loop because the dialog buttons and
                // sdkOnRequestPermissionsResult run this same request later.
                mCachedJsonObj = jsonObj;
                // Stops at the first permission that is missing and shows only one dialog; OK
                // requests every permission in the list, not only the missing one. When all are
                // granted, the request runs at once.
                for (String permission : needPermissions) {
                    if (myCtx.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                        // myCtx has to be an Activity here; otherwise the cast throws and the
                        // catch below replies with respCode 10000 when a channel was given.
                        final Activity act = (Activity) myCtx;
                        TtAdPermissionUtil.showDialog(act, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                act.requestPermissions(needPermissions, REQ_CODE);
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Cancel goes on without the permissions, as a denied request does.
                                adAction(mCachedJsonObj);
                            }
                        });
                        return;
                    }
                }
                this.adAction(mCachedJsonObj);
            } else {
                // An unknown methodId is answered with respCode 1 only when the request named a
                // channel.
                if (!TextUtils.isEmpty(channel)) {
                    JSONObject respObj = new JSONObject();
                    respObj.put("methodId", methodId);
                    respObj.put("channel", this.getChannel());
                    respObj.put("respCode", 1);
                    respObj.put("respMsg", "methodId not exist");

                    this.extendFuncCall(respObj.toString());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The reply adds respCode 10000 and the message to the request object itself, so it
            // echoes all of the request's fields.
            if (!TextUtils.isEmpty(channel)) {
                try {
                    jsonObj.put("respCode", 10000);
                    jsonObj.put("respMsg", "unknow error:" + e.getMessage());

                    this.extendFuncCall(jsonObj.toString());
                } catch (JSONException exxx) {
                    // do nothing
                }
            }
        }
    }

    private ATInterstitial mInterstitialAd;
    private ATRewardVideoAd mRewardVideoAd;

    /**
     * Maps ad SDK event names to the callback names used here, ignoring case: e.g. "onError" gives
     * "onAdFailedToLoad", unknown names come back unchanged, and null or empty gives "".
     */
    private static String getCallbackMethodId(String adMethodId) {
        if (TextUtils.isEmpty(adMethodId)){
            return "";
        }

        if (adMethodId.equalsIgnoreCase("onRewardVerify")) { // Callback when the video ad rewarding conditions have been reached.
            return "onAdRewarded";
        } else if (adMethodId.equalsIgnoreCase("onAdShow")) { // Invoked when an onAdShow has occurred.
            return "onAdOpened";
        } else if (adMethodId.equalsIgnoreCase("onAdClose")) { // Called when rewarded video ad is to be closed.
            return "onAdClosed";
        } else if (adMethodId.equalsIgnoreCase("onError")) { // Invoked when a rewarded video ad failed to load.
            return "onAdFailedToLoad";
        } else if (adMethodId.equalsIgnoreCase("onRewardVideoCached")) { // Invoked when a rewarded video ad is loaded and playable.
            return "onAdLoaded";
        } else {
            return adMethodId;
        }
    }

    private void adAction(JSONObject jsonObj) {
        // adUnitId comes from the field set in extendFunc, not from jsonObj, so it belongs to the
        // latest loadAd or showAd.
        UniSdkUtils.i(TAG, "adAction placementId:" + adUnitId);

        UniSdkUtils.i(TAG, "AdvUtil.process start");
        String methodId = jsonObj.optString("methodId");
        type = jsonObj.optString("type");
        // The ad object is stored on this instance before AdvUtil.process, because the TopOnAdImpl
        // constructor copies these fields; a type other than rewardedVideo or interstitial does
        // nothing at all.
        if ("rewardedVideo".equals(type)) {
            mRewardVideoAd = new ATRewardVideoAd(myCtx, adUnitId);
            AdvUtil.process(jsonObj.toString(), this, AdvUtil.TYPE_REWARDEDVIDEO_ONLY, this);
        } else if ("interstitial".equals(type)) {
            mInterstitialAd = new ATInterstitial(myCtx, adUnitId);
            AdvUtil.process(jsonObj.toString(), this, AdvUtil.TYPE_INTERSTITIAL_ONLY, this);
        }

        if (METHOD_LOAD_AD.equals(methodId)) {
        } else if (METHOD_SHOW_AD.equals(methodId)) {
        }
    }

    /**
     * type is one of the "rewardedVideo" or "interstitial" strings that load and show compare
     * against.
     */
    @Override
    public AdCommonInterface newAdv(String adUnitId, String type) {
        // Each call gives a new wrapper that starts out with the ad objects adAction created last.
        return new TopOnAdImpl(adUnitId, this, type);
    }

    /**
     * Wraps one ad unit of one type: load creates a fresh ad object with a listener that forwards
     * every event, and show displays that ad once it is ready. The SDK instance is held weakly,
     * and every callback and every context lookup goes through ref.get().
     */
    static class TopOnAdImpl implements AdCommonInterface{
        private String adUnitId;
        private WeakReference<SdkTopOnAd> ref;
        private String type;
        private ATInterstitial mInterstitialAd;
        private ATRewardVideoAd mRewardVideoAd;
        private static long sPreRecordTime;

        TopOnAdImpl(String adUnitId, SdkTopOnAd sdkAd, String type){
            this.adUnitId = adUnitId;
            ref = new WeakReference<SdkTopOnAd>(sdkAd); // 如需使用 myCtx, 要通过弱引用方式, 不要直接访问
            this.type = type;


            mRewardVideoAd = sdkAd.mRewardVideoAd;
            mInterstitialAd = sdkAd.mInterstitialAd;
        }

        @Override
        public void load(final AdUnit au) {
            UniSdkUtils.i(TAG, "TopOnAdImpl load");
            if ("rewardedVideo".equals(type)) { // 激励视频 Rewarded Video
                // load always replaces the copied ad object with a new one, so each load has its
                // own object and listener.
                mRewardVideoAd = new ATRewardVideoAd(ref.get().myCtx, adUnitId);
                UniSdkUtils.i(TAG, "TopOnAdImpl load");
                mRewardVideoAd.setAdListener(new ATRewardVideoListener() {
                    /**
                     * Invoked when the video content has been loaded successfully.
                     */
                    @Override
                    public void onRewardedVideoAdLoaded() {
                        UniSdkUtils.i(TAG, "onAdLoaded");
                        // Each event goes to AdvUtil.onAdCallback with the SDK, the event name,
                        // adUnitId, the AdUnit, an error code and message, then extra key/value
                        // arguments; success events pass NO_ERROR and an empty message.
                        AdvUtil.onAdCallback(ref.get(), "onAdLoaded", adUnitId, au, AdvUtil.NO_ERROR, "",
                                "respCode", 0, "respMsg","success");
                    }

                    /**
                     * Invoked when the video content is failed to load.
                     */
                    @Override
                    public void onRewardedVideoAdFailed(AdError adError) {
                        UniSdkUtils.e(TAG, "onAdFailedToLoad");
                        // NO_ERROR is kept when the error code is not a number, so a bad code never
                        // stops the failure callback.
                        int i_err = AdvUtil.NO_ERROR;
                        try {
                            i_err = Integer.valueOf(adError.getCode()).intValue();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Load failures are reported as unexpectedFailure with step loadAd and the
                        // parsed code; the trailing respCode 0 pairs are the same as in the
                        // success events.
                        AdvUtil.onAdCallback(ref.get(), "unexpectedFailure", adUnitId, au, i_err, adError.getDesc(),
                                "step","loadAd", "respCode", 0, "respMsg","success");
                    }

                    /**
                     * Playback started checkpoint
                     */
                    @Override
                    public void onRewardedVideoAdPlayStart(ATAdInfo entity) {
                        UniSdkUtils.i(TAG, "onVideoStarted");
                        AdvUtil.onAdCallback(ref.get(), "onVideoStarted", adUnitId, au, AdvUtil.NO_ERROR, "",
                                "respCode", 0, "respMsg","success");
                    }

                    /**
                     * Playback end checkpoint
                     */
                    @Override
                    public void onRewardedVideoAdPlayEnd(ATAdInfo entity) {
                        UniSdkUtils.i(TAG, "onVideoEnded");
                        AdvUtil.onAdCallback(ref.get(), "onVideoEnded", adUnitId, au, AdvUtil.NO_ERROR, "",
                                "respCode", 0, "respMsg","success");
                    }

                    /**
                     * Callback when there's an error when play the video.
                     */
                    @Override
                    public void onRewardedVideoAdPlayFailed(AdError adError, ATAdInfo entity) {
                        UniSdkUtils.e(TAG, "onVideoFailedToPlay");
                        int i_err = AdvUtil.NO_ERROR;
                        try {
                            i_err = Integer.valueOf(adError.getCode()).intValue();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Play failures use the same unexpectedFailure event, but with step
                        // showAd.
                        AdvUtil.onAdCallback(ref.get(), "unexpectedFailure", adUnitId, au, i_err, adError.getDesc(),
                                "step","showAd", "respCode", 0, "respMsg","success");
                    }

                    /**
                     * Callback when a rewarded video ad is closed.
                     */
                    @Override
                    public void onRewardedVideoAdClosed(ATAdInfo entity) {
                        UniSdkUtils.i(TAG, "onAdClose");
                        AdvUtil.onAdCallback(ref.get(), "onAdClosed", adUnitId, au, AdvUtil.NO_ERROR, "",
                                "respCode", 0, "respMsg","success");
                    }

                    /**
                     * Invoked when the rewarding conditions have been met.
                     */
                    @Override
                    public void onReward(ATAdInfo entity) {
                        UniSdkUtils.i(TAG, "onAdRewarded");
                        AdvUtil.onAdCallback(ref.get(), "onAdRewarded", adUnitId, au, AdvUtil.NO_ERROR, "",
                                "respCode", 0, "respMsg","success");

                        // The finish time is marked on the AdUnit before it is handed to
                        // confirmAdv, so confirmAdv receives it with the time already set.
                        au.markFinishTime();
                        confirmAdv(ref.get().getChannel(), adUnitId, au);
                    }


                    /**
                     * Callback when a rewarded video ad got clicked.
                     */
                    @Override
                    public void onRewardedVideoAdPlayClicked(ATAdInfo entity) {
                        UniSdkUtils.i(TAG, "onAdClicked");
                        AdvUtil.onAdCallback(ref.get(), "onAdClicked", adUnitId, au, AdvUtil.NO_ERROR, "",
                                "respCode", 0, "respMsg","success");
                    }
                });
                UniSdkUtils.i(TAG, "mRewardVideoAd.load");
                // load only requests the ad; the outcome comes back only through the listener set
                // above.
                mRewardVideoAd.load();
            } else if ("interstitial".equals(type)) { // 插屏类型 Interstitial
                mInterstitialAd = new ATInterstitial(ref.get().myCtx, adUnitId);
                mInterstitialAd.setAdListener(new ATInterstitialListener() {
                    /**
                     * Called when an ad has been successfully loaded.
                     */
                    @Override
                    public void onInterstitialAdLoaded() {
                        UniSdkUtils.i(TAG, "onAdLoaded");
                        AdvUtil.onAdCallback(ref.get(), "onAdLoaded", adUnitId, au, AdvUtil.NO_ERROR, "",
                                "respCode", 0, "respMsg","success");
                    }

                    /**
                     * Called when an ad request failed.
                     */
                    @Override
                    public void onInterstitialAdLoadFail(AdError adError) {
                        UniSdkUtils.i(TAG, "onAdFailedToLoad");
                        int i_err = AdvUtil.NO_ERROR;
                        try {
                            i_err = Integer.valueOf(adError.getCode()).intValue();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Same mapping as the rewarded listener: load errors use step loadAd, and
                        // video errors below use step showAd.
                        AdvUtil.onAdCallback(ref.get(), "unexpectedFailure", adUnitId, au, i_err, adError.getDesc(),
                                "step","loadAd", "respCode", 0, "respMsg","success");
                    }

                    /**
                     * Called when an ad has been clicked.
                     */
                    @Override
                    public void onInterstitialAdClicked(ATAdInfo entity) {
                        UniSdkUtils.i(TAG, "onAdClicked");
                        AdvUtil.onAdCallback(ref.get(), "onAdClicked", adUnitId, au, AdvUtil.NO_ERROR, "",
                                "respCode", 0, "respMsg","success");
                    }

                    /**
                     * Called when an ad has been displayed.
                     */
                    @Override
                    public void onInterstitialAdShow(ATAdInfo entity) {
                        UniSdkUtils.i(TAG, "onAdOpened");
                        AdvUtil.onAdCallback(ref.get(), "onAdOpened", adUnitId, au, AdvUtil.NO_ERROR, "",
                                "respCode", 0, "respMsg","success");
                    }

                    /**
                     * Called when an ad is closed.
                     */
                    @Override
                    public void onInterstitialAdClose(ATAdInfo entity) {
                        UniSdkUtils.i(TAG, "onAdClosed");
                        AdvUtil.onAdCallback(ref.get(), "onAdClosed", adUnitId, au, AdvUtil.NO_ERROR, "",
                                "respCode", 0, "respMsg","success");
                    }

                    @Override
                    public void onInterstitialAdVideoStart(ATAdInfo entity) {
                        UniSdkUtils.i(TAG, "onVideoStarted");
                        AdvUtil.onAdCallback(ref.get(), "onVideoStarted", adUnitId, au, AdvUtil.NO_ERROR, "",
                                "respCode", 0, "respMsg","success");
                    }

                    @Override
                    public void onInterstitialAdVideoEnd(ATAdInfo entity) {
                        UniSdkUtils.i(TAG, "onVideoEnded");
                        AdvUtil.onAdCallback(ref.get(), "onVideoEnded", adUnitId, au, AdvUtil.NO_ERROR, "",
                                "respCode", 0, "respMsg","success");

                    }

                    @Override
                    public void onInterstitialAdVideoError(AdError adError) {
                        UniSdkUtils.i(TAG, "onVideoFailedToPlay");
                        int i_err = AdvUtil.NO_ERROR;
                        try {
                            i_err = Integer.valueOf(adError.getCode()).intValue();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        AdvUtil.onAdCallback(ref.get(), "unexpectedFailure", adUnitId, au, i_err, adError.getDesc(),
                                "step","showAd", "respCode", 0, "respMsg","success");
                    }
                });
                UniSdkUtils.i(TAG, "mInterstitialAd.load");
                mInterstitialAd.load();
            }
        }

        @Override
        public void show(final AdUnit au) {
            // Nothing is shown and no callback is sent when the ad is not ready or the type is
            // unknown; the ad object is the one from the latest load, or the one copied in the
            // constructor if load has not run.
            if ("rewardedVideo".equals(type) && mRewardVideoAd.isAdReady()) { // 激励视频 Rewarded Video
                UniSdkUtils.i(TAG, "mRewardVideoAd.show");
                // The stored context is cast to Activity, which show needs.
                mRewardVideoAd.show((Activity) ref.get().myCtx);
            } else if ("interstitial".equals(type) && mInterstitialAd.isAdReady()) { // 插屏 Interstitial
                UniSdkUtils.i(TAG, "mInterstitialAd.show");
                mInterstitialAd.show((Activity) ref.get().myCtx);
            }
        }
    }

    /**
     * Confirms a reward only when the SdkMgr feature CONFIRM_ADVERTISEMENT_IN_CLIENT is on; the
     * callback here only logs the result.
     */
    private static void confirmAdv(final String channel, final String adUnitId, final AdUnit au) {
        UniSdkUtils.i(TAG, "to decide if confirm_adv_rw will call or not for " + adUnitId + "/" + au);
        if(SdkMgr.getInst().hasFeature("CONFIRM_ADVERTISEMENT_IN_CLIENT")) { // control whether call this api from client
            UniSdkUtils.i(TAG, "confirm_adv_rw call");
            AdvUtil.confirmAdv(channel, adUnitId, au, new AdvGas.AdvGasCallback() {
                @Override
                public void onResult(AdvGas.AdvGasCallbackResult advGasCallbackResult, String obj) {
                    UniSdkUtils.i(TAG, "onResult:" + advGasCallbackResult + "/" + obj);
                }
            }, false);
        } else {
            UniSdkUtils.i(TAG, "confirm_adv_rw not call");
        }
    }

}
