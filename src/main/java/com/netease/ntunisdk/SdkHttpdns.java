/*
 * A channel that serves IP lookups for "SmartRoutingGetIP" requests. extendFunc checks the
 * methodId, initialises HttpDNSProxy with the context from the constructor, and starts the lookup
 * with mHttpDnsCallBack. That callback stamps the result with methodId and code and sends it back
 * through SdkMgr's extendFuncCall. A request that passes the check, or fails with an exception, is
 * then also given to super.extendFunc. init finishes with status 2 and does no setup.
 */
package com.netease.ntunisdk;

import android.app.Activity;
import android.content.Context;

import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.httpdns.HttpDNSProxy;
import com.netease.ntunisdk.httpdns.HttpDnsCallBack;

import org.json.JSONObject;

public class SdkHttpdns extends SdkBase {

    private static final String VER = "1.2.1";
    private static final String CHANNEL = "httpdns";
    private static final String TAG = "SdkHttpdns";
    /**
     * Kept from the constructor and passed to HttpDNSProxy.init on each lookup.
     */
    private Context mContext = null;

    public SdkHttpdns(Context ctx) {
        super(ctx);
        UniSdkUtils.d(TAG, "SdkHttpdns [SdkHttpdns]");
        mContext = ctx;
        setPropInt("INNER_MODE_SECOND_CHANNEL", 1);
    }

    @Override
    public void init(final OnFinishInitListener initListner) {
        UniSdkUtils.d(TAG, "SdkHttpdns [init]");
        // Finishes immediately with status 2 rather than the 0 the other channels report.
        initListner.finishInit(2);
    }


    @Override
    public void upLoadUserInfo() {

    }

    @Override
    public void login() {

    }

    @Override
    public String getLoginUid() {
        return !hasLogin() ? "" : getPropStr("UIN");
    }

    @Override
    public String getLoginSession() {
        return hasLogin() ? getPropStr("SESSION") : "not_login";
    }

    @Override
    public void checkOrder(OrderInfo order) {

    }

    @Override
    public void logout() {

    }

    @Override
    public void openManager() {

    }

    @Override
    public String getSDKVersion() {
        return VER;
    }

    @Override
    public String getUniSDKVersion() {
        return VER;
    }

    @Override
    public String getChannel() {
        return CHANNEL;
    }

    @Override
    public void extendFunc(String jsonString) {
        UniSdkUtils.d(TAG, "SdkHttpdns [extendFunc] start");
        try {
            JSONObject httpdnsParamsJson = new JSONObject(jsonString);

            if(httpdnsParamsJson == null) {
                UniSdkUtils.w(TAG, "SdkHttpdns [extendFunc] httpdnsParamsJson is null");
                return;
            }

            UniSdkUtils.d(TAG, "SdkHttpdns [extendFunc] httpdnsParamsJson=" + httpdnsParamsJson.toString());

            // A suffix match, so "xSmartRoutingGetIP" also passes; a mismatch returns here and
            // skips super.extendFunc.
            if (!httpdnsParamsJson.optString("methodId").endsWith("SmartRoutingGetIP")) {
                UniSdkUtils.w(TAG, "SdkHttpdns [extendFunc] methodId error");
                return;
            }

            // The proxy is initialised again on every request, just before the lookup starts.
            HttpDNSProxy.getInstance().init(mContext);
            HttpDNSProxy.getInstance().httpdns(httpdnsParamsJson, mHttpDnsCallBack);
        } catch (Exception e) {
            e.printStackTrace();
            UniSdkUtils.w(TAG, "SdkHttpdns [extendFunc] Exception=" + e.toString());
        }

        // Runs after a started lookup or a caught exception, but not after either early return.
        super.extendFunc(jsonString);
    }

    private boolean checkCtx() {
        return (myCtx != null && myCtx instanceof Activity);
    }

    /**
     * Answers arrive here asynchronously; the reply always carries methodId "SmartRoutingGetIP"
     * even when the request used a prefixed id, and goes out through SdkMgr rather than this
     * instance.
     */
    private HttpDnsCallBack mHttpDnsCallBack = new HttpDnsCallBack() {
        @Override
        public void onResult(int code, JSONObject result) {

            UniSdkUtils.d(TAG, "SdkHttpdns [HttpDnsCallBack] [onResult] start");
            UniSdkUtils.d(TAG, "SdkHttpdns [HttpDnsCallBack] [onResult] code=" + code);
            if(result!=null) {
                UniSdkUtils.d(TAG, "SdkHttpdns [HttpDnsCallBack] [onResult] result=" + result.toString());
            }

            try {
                result.put("methodId", "SmartRoutingGetIP");
                result.put("code", code);
                SdkMgr.getInst().extendFuncCall(result.toString());
            }catch (Exception e) {
                UniSdkUtils.d(TAG, "SDKPharos [HttpDnsCallBack] [onResult] Exception = " + e.toString());
                e.printStackTrace();
            }
        }
    };
}
