/*
 * Drives SdkMyApp against YSDKApi, whose static fields (account, certification, payState, payFlag)
 * set what the platform reports and whose calls list records what the channel asked of it in
 * order. Its static listener fields hold the callbacks the channel registered, which the tests
 * fire directly. heard collects init, login, logout and order callbacks as strings and last reads
 * the newest. Dialogs and popups are read through Robolectric shadows, and click idles the main
 * looper so work posted by a button runs before the assertions.
 */
package com.netease.ntunisdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.PopupWindow;

import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.sdk.demo.R;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SdkMyAppTest {
    private Activity activity;
    private SdkMyApp channel;
    private final List<String> heard = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        channel = new SdkMyApp(activity);
        // ZONE_ID 7 shows up as the zoneid in login data and in pay calls, and MIDAS_APPKEY "mk"
        // ends the buyGoods call.
        channel.readConfig(new JSONObject("{\"ZONE_ID\":\"7\",\"MIDAS_APPKEY\":\"mk\"}"));
        SdkMgr.setInst(channel);
        channel.setLoginListener(c -> heard.add("login " + c));
        channel.setLogoutListener(c -> heard.add("logout " + c));
        channel.setOrderListener(o -> heard.add("order " + o.getOrderStatus()));
        channel.init(c -> heard.add("init " + c));
    }

    private String last() {
        return heard.get(heard.size() - 1);
    }

    private JSONObject login() throws Exception {
        channel.login();
        // The login result is read back from the JF_SAUTH property as a JSON object.
        return new JSONObject(channel.getPropStr("JF_SAUTH"));
    }

    private String order(float price, int count) {
        OrderInfo order = new OrderInfo("gem");
        order.setProductCurrentPrice(price);
        order.setCount(count);
        channel.checkOrder(order);
        // The newest recorded call is the pay request this order produced.
        return YSDKApi.calls.get(YSDKApi.calls.size() - 1);
    }

    private void click(View button) {
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private AntiAddictRet instruction(int type, int modal) {
        AntiAddictRet ret = new AntiAddictRet();
        ret.type = type;
        ret.modal = modal;
        ret.url = "http://x.invalid/";
        ret.ruleFamily = "xg_work_tip";
        return ret;
    }

    @Test
    public void init() {
        assertEquals("[init 0]", "" + heard);
        assertTrue(channel.hasFeature("FEATURE_HAS_LOGOUT"));
        // The channel's ySDKCallback object itself must be the one registered as
        // YSDKApi.buglyListener.
        assertSame(channel.ySDKCallback, YSDKApi.buglyListener);
    }

    @Test
    public void loginByPlatform() throws Exception {
        // Platforms 0, 1 and 2 each give a different session id, session type and login type, with
        // zoneid 7 every time; only platform 1 uses the openid as the session id.
        String[] expected = {"hy_gameid st_dummy 2 7", "openid kp_actoken 7 7", "hy_gameid wc_actoken 8 7"};
        for (int p = 0; p < 3; p++) {
            YSDKApi.account.platform = p;
            JSONObject extra = new JSONObject(login().getString("extra_data"));
            assertEquals(expected[p], extra.get("session_id") + " " + extra.get("session_type") + " " + extra.get("login_type") + " " + extra.get("zoneid"));
        }
        assertEquals("ysdk_player ysdk_token player ysdk_player", channel.getLoginUid() + " "
                + channel.getLoginSession() + " " + channel.getPropStr("USR_NAME") + " " + channel.getPropStr("CHANNEL_UID"));
        YSDKApi.account.accessToken = "";
        login();
        // An empty access token makes the session "0" while login still reports 0.
        assertEquals("0", channel.getLoginSession());
        assertEquals("[init 0, login 0, login 0, login 0, login 0]", "" + heard);
    }

    @Test
    public void realnameAndLoginFailures() throws Exception {
        // realName and adultType set realname_type: (1, 2) gives 0, (1, 1) gives 1 and (0, 2)
        // gives 2.
        for (int[] c : new int[][] {{1, 2, 0}, {1, 1, 1}, {0, 2, 2}}) {
            YSDKApi.certification.realName = c[0];
            YSDKApi.certification.adultType = c[1];
            assertEquals(c[2], login().getJSONObject("realname").getInt("realname_type"));
        }
        channel.logout();
        YSDKApi.certification.errorCode = 1;
        // A certification error drops the realname key, yet login still reports 0.
        assertFalse(login().has("realname"));
        assertEquals("login 0", last());
        YSDKApi.account.flag = 1;
        channel.login();
        // A nonzero account flag makes login report 10.
        assertEquals("login 10", last());
        YSDKApi.account.flag = 0;
        // A kick-out from the platform, with the flag cleared again, reports login 0.
        YSDKApi.loginCallback.onYsdkLoginKickOut(YSDKApi.account);
        assertEquals("login 0", last());
    }

    @Test
    public void logout() throws Exception {
        login();
        channel.logout();
        // Logout ends the anti-addiction game session before logging out of the platform, in that
        // order.
        assertEquals("[onGameLoginSuccess, setAntiAddictGameEnd, logout]", "" + YSDKApi.calls);
        assertEquals("", channel.getLoginUid() + channel.getPropStr("JF_SAUTH"));
        // After logout LOGIN_TYPE reads as 0, not as the -1 default of getPropInt.
        assertEquals(0, channel.getPropInt("LOGIN_TYPE", -1));
        assertEquals("logout 0", last());
    }

    @Test
    public void checkOrderRatesAndPayStatus() throws Exception {
        login();
        // At the default rate, price 6 and count 3 give 6 × 10 × 3 = 180.
        assertEquals("recharge 7 180", order(6f, 3));
        assertEquals(0x89504e47, java.nio.ByteBuffer.wrap(YSDKApi.payIcon).getInt());
        assertEquals("order 11", last());
        channel.readConfig(new JSONObject("{\"myapp_rate\":\"5\"}"));
        // With rate 5 the result is 15, not 12.75 or 13, so the unit amount is rounded up before
        // the count multiplies it.
        assertEquals("recharge 7 15", order(0.85f, 3));
        channel.readConfig(new JSONObject("{\"buyGoods\":\"1\"}"));
        // buyGoods switches the call to one that names the product, price times count ("6x2") and
        // the app key.
        assertEquals("buyGoods 7 gem 6x2 mk", order(6f, 2));
        // Each row is payState, payFlag and the expected order status: only state 0 with flag 0
        // gives 2, and every other row gives 3.
        for (int[] c : new int[][] {{0, 0, 2}, {2, 0, 3}, {-1, 0, 3}, {0, 4002, 3}}) {
            YSDKApi.payState = c[0];
            YSDKApi.payFlag = c[1];
            order(1f, 1);
            assertEquals("order " + c[2], last());
        }
    }

    @Test
    public void onePromptAtATimeAndModalLogsOut() throws Exception {
        login();
        YSDKApi.antiAddictListener.onTimeLimitNotify(instruction(1, 1));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // A modal instruction opens a dialog that cannot be cancelled.
        assertFalse(shadowOf(dialog).isCancelable());
        YSDKApi.loginCallback.onAntiAddictionTimeLimit(instruction(2, 0));
        YSDKApi.antiAddictListener.onLoginLimitNotify(instruction(3, 0));
        // While that dialog is showing, later limit notices neither replace it nor open a popup.
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
        assertNull(shadowOf(activity.getApplication()).getLatestPopupWindow());
        click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals("logout 0", last());
        // The positive button reports execute 1 for the instruction, then ends the game session
        // and logs out.
        assertEquals("[onGameLoginSuccess, reportAntiAddictExecute 1, setAntiAddictGameEnd, logout]", "" + YSDKApi.calls);
    }

    @Test
    public void type3ShowsTheWebPopup() throws Exception {
        login();
        // Type 3 opens a popup whose web view loads the instruction url and reports execute 3.
        YSDKApi.loginCallback.onAntiAddictionLoginLimit(instruction(3, 0));
        PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
        View view = popup.getContentView();
        assertEquals("http://x.invalid/",
                shadowOf((WebView) view.findViewById(R.id.pop_window_webview)).getLastLoadedUrl());
        assertTrue(YSDKApi.calls.contains("reportAntiAddictExecute 3"));
        view.findViewById(R.id.pop_window_close).performClick();
        assertFalse(popup.isShowing());
        // Closing the popup dismisses it and sends no logout, so the newest callback is still a
        // login 0.
        assertEquals("login 0", last());
    }

    @Test
    public void showRealnameDialog() {
        channel.extendFunc("{\"methodId\":\"showRealnameDialog\"}");
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE));
        // The negative button of the realname dialog only writes its message to the log under
        // SdkMyApp.TAG.
        assertTrue(("" + ShadowLog.getLogsForTag(SdkMyApp.TAG)).contains("请重新登录游戏"));
    }

    @Test
    public void querySkuDetails() throws Exception {
        channel.setQuerySkuDetailsListener(heard::add, 0);
        channel.querySkuDetails("inapp", Arrays.asList("a", "b"));
        // The reply is a JSON array in request order, so the second entry is "b", and no field in
        // it is true.
        assertEquals("b", new JSONArray(last()).getJSONObject(1).get("productId"));
        assertFalse(last().contains("true"));
    }

    @Test
    public void lifecycle() {
        channel.sdkOnResume();
        channel.sdkOnPause();
        channel.sdkOnStop();
        channel.sdkOnRestart();
        channel.sdkOnActivityResult(1, 2, null);
        channel.sdkOnNewIntent(new Intent("open"));
        // Each lifecycle hook is forwarded once, in the order called, with its arguments or intent
        // action.
        assertEquals("[onResume, onPause, onStop, onRestart, onActivityResult 1 2, handleIntent open]", "" + YSDKApi.calls);
    }
}
