/*
 * Exercises SdkBase through concrete channels under Robolectric. Config keys, props and features
 * share one table, so a value set one way reads back the other. Login state and JF_SAUTH clear
 * together on resetCommonProp, and each result method reaches its host listener. ntShare on the
 * main channel hands a share to the added channel its share-channel number names. JUnit makes a
 * new test object per method, so each test gets its own channel.
 */
package com.netease.ntunisdk.base;

import android.app.Activity;
import android.content.pm.PackageInfo;

import com.netease.ntunisdk.SdkDouYinShare;
import com.netease.ntunisdk.SdkDownload;
import com.netease.ntunisdk.SdkExtend;
import com.netease.ntunisdk.SdkMyApp;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SdkBaseTest {
    private final SdkBase channel = new SdkDownload(Robolectric.buildActivity(Activity.class).setup().get());

    @Test
    public void configPropsAndFeaturesShareOneTable() throws Exception {
        // UNKNOWN is not kept, as the empty string below shows, while APPID and myapp_rate are.
        channel.readConfig(new JSONObject("{\"APPID\":\"app-1\",\"myapp_rate\":5,\"UNKNOWN\":\"x\"}"));
        assertEquals("app-1", channel.getPropStr("APPID"));
        assertEquals(5, channel.getPropInt("myapp_rate", 10));
        // A missing key reads as "" without a default and as the default with one.
        assertEquals("", channel.getPropStr("UNKNOWN"));
        assertEquals("def", channel.getPropStr("UNKNOWN", "def"));
        // "app-1" does not parse as an int, so the default 7 comes back.
        assertEquals(7, channel.getPropInt("APPID", 7));
        // set by the constructor with setFeature, read back as an int prop and the other way round
        assertEquals(1, channel.getPropInt("INNER_MODE_NO_PAY", 0));
        // An int prop of 1 reads as the feature being on, and setFeature false turns it off again.
        channel.setPropInt("ENABLE_UNISDK_PERMISSION_TIPS", 1);
        assertTrue(channel.hasFeature("ENABLE_UNISDK_PERMISSION_TIPS"));
        channel.setFeature("ENABLE_UNISDK_PERMISSION_TIPS", false);
        assertFalse(channel.hasFeature("ENABLE_UNISDK_PERMISSION_TIPS"));
    }

    @Test
    public void loginStateFollowsLoginStatAndResets() throws Exception {
        assertFalse(channel.hasLogin());
        channel.setPropStr("UIN", "u1");
        // With UIN set, login state 1 counts as logged in.
        channel.setLoginStat(1);
        channel.setJFSauth("extra_data", "{\"a\":1}", false);
        // With true the text is stored as a nested object, which getJSONObject below needs, as
        // org.json throws on a plain string there.
        channel.setJFSauth("realname", "{\"realname_type\":0}", true);
        assertTrue(channel.hasLogin());
        JSONObject sauth = new JSONObject(channel.getPropStr("JF_SAUTH"));
        assertEquals("{\"a\":1}", sauth.getString("extra_data"));
        assertEquals(0, sauth.getJSONObject("realname").getInt("realname_type"));
        // Clears the login state, UIN and JF_SAUTH together.
        channel.resetCommonProp();
        assertFalse(channel.hasLogin());
        assertEquals("", channel.getPropStr("UIN"));
        assertEquals("", channel.getPropStr("JF_SAUTH"));
    }

    @Test
    public void everyResultReachesTheHostListeners() {
        List<String> heard = new ArrayList<>();
        channel.setLoginListener(code -> heard.add("login " + code));
        channel.setLogoutListener(code -> heard.add("logout " + code));
        channel.setOrderListener(order -> heard.add("order " + order.getOrderStatus()));
        channel.setShareListener(ok -> heard.add("share " + ok));
        channel.setExtendFuncListener(json -> heard.add("extend " + json));
        OrderInfo order = new OrderInfo("p1");
        order.setOrderStatus(2);
        // Each call reaches its listener once, in call order; the order status and the extend JSON
        // pass through unchanged.
        channel.loginDone(0);
        channel.logoutDone(0);
        channel.checkOrderDone(order);
        channel.shareFinished(true);
        channel.extendFuncCall("{}");
        assertEquals("[login 0, logout 0, order 2, share true, extend {}]", heard.toString());
    }

    @Test
    public void theGamesShareGoesToTheChannelItsShareChannelNames() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PackageInfo douyin = new PackageInfo();
        douyin.packageName = "com.ss.android.ugc.aweme";
        // A package under Douyin's name makes DouYinOpenApi see the app installed, so the share
        // intent is really started.
        shadowOf(activity.getPackageManager()).installPackage(douyin);
        SdkBase main = new SdkMyApp(activity);
        SdkMgr.setInst(main);
        for (SdkBase sdk : new SdkBase[] {main, new SdkDouYinShare(activity), new SdkExtend(activity)}) {
            // Every channel gets the same client key and an init whose result is ignored; only the
            // non-main ones are added to SdkMgr.
            sdk.readConfig(new JSONObject("{\"DOUYIN_CLIENT_KEY\":\"ck\"}"));
            sdk.init(code -> { });
            if (sdk != main) {
                SdkMgr.addChannel(sdk);
            }
        }
        ShareInfo info = new ShareInfo();
        info.setType("TYPE_IMAGE");
        info.setImage(new File(activity.getFilesDir(), "pic.png").getPath());
        // 302 reaches SdkDouYinShare, whose intent carries client_key "ck" from the config.
        info.setShareChannel(302);
        main.ntShare(info);
        // getNextStartedActivity removes the intent it returns, so the null checks below see only
        // starts from the later shares.
        assertEquals("ck", shadowOf(activity).getNextStartedActivity().getStringExtra("client_key"));
        // Neither 308 nor 1 starts a Douyin intent.
        for (int other : new int[] {308, 1}) {
            info.setShareChannel(other);
            main.ntShare(info);
            assertNull(shadowOf(activity).getNextStartedActivity());
        }
        // only share channel 1 reaches the main channel's own share; 308 stays with SdkExtend
        assertEquals(1, ShadowLog.getLogsForTag("SdkMyApp").stream().filter(l -> l.msg.equals("share...")).count());
    }
}
