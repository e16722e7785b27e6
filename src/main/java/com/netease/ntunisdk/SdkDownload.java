/*
 * A minimal channel with no login or payment. init reports success and then runs
 * DownFileReader.copy with the context. extendFunc's "testOrbitV3" calls DownFileReader.show. The
 * account methods are empty, and the uid and session getters return null.
 */
package com.netease.ntunisdk;

import android.content.Context;
import android.text.TextUtils;

import com.dev.fileread.DownFileReader;
import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;

import org.json.JSONObject;

public class SdkDownload extends SdkBase {
    public SdkDownload(Context ctx) {
        super(ctx);
        // Sets these two modes as features, not as the props the other channel classes use.
        setFeature("INNER_MODE_NO_PAY", true);
        setFeature("INNER_MODE_SECOND_CHANNEL", true);
    }

    @Override
    public void init(OnFinishInitListener initListner) {
        // The listener may be null; if given, it hears success before copy runs, so copy's outcome
        // never reaches it.
        if (initListner != null) {
            initListner.finishInit(0);
        }

        DownFileReader.copy(myCtx);
    }

    @Override
    public String getSDKVersion() {
        return "3.4.3";
    }

    @Override
    protected String getUniSDKVersion() {
        return getSDKVersion();
    }

    @Override
    public void upLoadUserInfo() {

    }

    @Override
    public void checkOrder(OrderInfo order) {

    }

    @Override
    public void login() {

    }

    @Override
    public String getLoginUid() {
        return null;
    }

    @Override
    public String getLoginSession() {
        return null;
    }

    @Override
    public void logout() {

    }

    @Override
    public void openManager() {

    }

    @Override
    public String getChannel() {
        return "download";
    }

    @Override
    public void extendFunc(String args) {
        try {
            JSONObject jsonObject = new JSONObject(args);
            String methodId = jsonObject.optString("methodId");

            // Only "testOrbitV3" acts; any other methodId, or an unparsable argument, ends quietly
            // after the logged exception.
            if (TextUtils.equals(methodId, "testOrbitV3")) {
                DownFileReader.show(myCtx, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
