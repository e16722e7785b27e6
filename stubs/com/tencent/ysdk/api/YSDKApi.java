// Stand-in for YSDK (the app-store SDK: sign-in and billing) that SdkMyApp calls. Login answers
// with the plain account it holds; a payment answers unpaid (the player cancels) and the SKU query
// nothing bought (only what a paid buyGoods bought) unless a test sets payState or payFlag. It
// keeps the listeners it is given, so a test's own call fires anti-addiction instructions as YSDK
// would; calls records, in order, what reached it.
package com.tencent.ysdk.api;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.util.Log;

import com.tencent.ysdk.framework.login.IYsdkLoginCallback;
import com.tencent.ysdk.framework.login.YsdkLoginConfig;
import com.tencent.ysdk.module.antiaddiction.listener.AntiAddictListener;
import com.tencent.ysdk.module.antiaddiction.listener.AntiRegisterWindowCloseListener;
import com.tencent.ysdk.module.antiaddiction.listener.QueryCertificationCallback;
import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;
import com.tencent.ysdk.module.antiaddiction.model.CertificationRect;
import com.tencent.ysdk.module.bugly.BuglyListener;
import com.tencent.ysdk.module.pay.PayItem;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.module.pay.SkuDetailsListener;
import com.tencent.ysdk.module.user.UserLoginRet;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class YSDKApi {
    private static final String TAG = "YSDK";
    /** Pay flag of a payment made while nobody is logged in. */
    private static final int FLAG_LOGIN_EXPIRED = 3100;

    /** The account login answers with; a non-zero flag makes login fail. */
    public static UserLoginRet account;
    public static CertificationRect certification;
    /** The player's answer to a payment: 1 (cancelled), 0 (paid), 2 (failed) or -1 (unknown). */
    public static int payState;
    /** Non-zero: the payment fails with this flag. */
    public static int payFlag;
    private static final Set<String> purchased = new HashSet<>();
    /** The icon shown with the last payment. */
    public static byte[] payIcon;
    public static final List<String> calls = new ArrayList<>();
    public static AntiAddictListener antiAddictListener;
    public static AntiRegisterWindowCloseListener windowCloseListener;
    public static BuglyListener buglyListener;
    public static IYsdkLoginCallback loginCallback;
    private static boolean loggedIn;

    public static void init() {
        account = new UserLoginRet();
        certification = new CertificationRect();
        payState = 1;
        payFlag = 0;
        purchased.clear();
        calls.clear();
        loggedIn = false;
    }

    private static void record(String call) {
        Log.d(TAG, call);
        calls.add(call);
    }

    public static void setBuglyListener(BuglyListener listener) {
        buglyListener = listener;
    }

    public static void setAntiAddictListener(AntiAddictListener listener) {
        antiAddictListener = listener;
    }

    public static void setAntiRegisterWindowCloseListener(AntiRegisterWindowCloseListener listener) {
        windowCloseListener = listener;
    }

    public static void loginWithUi(YsdkLoginConfig config, IYsdkLoginCallback callback) {
        loginCallback = callback;
        if (account.flag != 0) {
            callback.onYsdkLoginFail(account);
            return;
        }
        loggedIn = true;
        // The callback runs at once on the calling thread, before loginWithUi returns, whereas
        // YSDK answers later, after the player has gone through its login screen.
        callback.onYsdkLoginSuccess(account, () -> record("onGameLoginSuccess"));
    }

    public static void queryCertification(QueryCertificationCallback callback) {
        callback.onQueryCertification(certification);
    }

    public static void setAntiAddictGameEnd() {
        record("setAntiAddictGameEnd");
    }

    public static void logout() {
        loggedIn = false;
        record("logout");
    }

    public static void reportAntiAddictExecute(AntiAddictRet ret, long time) {
        record("reportAntiAddictExecute " + ret.type);
    }

    /** The real-name window; its closing reaches the AntiRegisterWindowCloseListener. */
    public static void showAntiRegisterWindow(Activity activity) {
        new AlertDialog.Builder(activity).setTitle("Real-name registration")
                .setMessage("Register your real name to keep playing.")
                .setNegativeButton("Close", null)
                .setOnDismissListener(d -> windowCloseListener.onWindowClose())
                .show();
    }

    public static String getPf() {
        return loggedIn ? account.pf : "";
    }

    public static String getPfKey() {
        return loggedIn ? account.pf_key : "";
    }

    public static void recharge(String zoneId, String saveValue, boolean canChange, byte[] icon, String ext,
            PayListener listener) {
        record("recharge " + zoneId + " " + saveValue);
        pay(icon, Integer.parseInt(saveValue), ext, null, listener);
    }

    public static void buyGoods(boolean canChange, String zoneId, PayItem item, String appKey, byte[] icon,
            String midasExt, String ext, PayListener listener) {
        record("buyGoods " + zoneId + " " + item.id + " " + item.price + "x" + item.num + " " + appKey);
        pay(icon, item.price * item.num, ext, item.id, listener);
    }

    private static void pay(byte[] icon, int amount, String ext, String productId, PayListener listener) {
        payIcon = icon;
        PayRet ret = new PayRet();
        ret.flag = loggedIn ? payFlag : FLAG_LOGIN_EXPIRED;
        ret.ret = ret.flag == 0 ? 0 : 1;
        ret.payState = payState;
        ret.extendInfo = ext;
        if (ret.ret == 0 && payState == 0) {
            ret.realSaveNum = amount;
            if (productId != null) {
                purchased.add(productId);
            }
        }
        // OnPayNotify runs before recharge or buyGoods returns and no payment screen is shown,
        // whereas YSDK answers only after the player leaves its payment UI.
        listener.OnPayNotify(ret);
    }

    /** Answers, for each of params' comma-separated productIds, whether it was bought. */
    public static void querySkuDetails(Map<String, String> params, SkuDetailsListener listener) {
        JSONArray details = new JSONArray();
        for (String id : params.get("productIds").split(",")) {
            if (!id.isEmpty()) {
                details.put(new JSONObject(Map.of("productId", id, "purchased", purchased.contains(id))));
            }
        }
        listener.onSkuDetails(details.toString());
    }

    public static void onResume(Activity activity) {
        record("onResume");
    }

    public static void onPause(Activity activity) {
        record("onPause");
    }

    public static void onStop(Activity activity) {
        record("onStop");
    }

    public static void onRestart(Activity activity) {
        record("onRestart");
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        record("onActivityResult " + requestCode + " " + resultCode);
    }

    public static void handleIntent(Intent intent) {
        record("handleIntent " + intent.getAction());
    }
}
