package com.netease.ntunisdk.base;

import android.app.Activity;

import com.netease.ntunisdk.SdkDownload;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SdkBaseTest {
    private final SdkBase channel = new SdkDownload(Robolectric.buildActivity(Activity.class).setup().get());

    @Test
    public void configPropsAndFeaturesShareOneTable() throws Exception {
        channel.readConfig(new JSONObject("{\"APPID\":\"app-1\",\"myapp_rate\":5,\"UNKNOWN\":\"x\"}"));
        assertEquals("app-1", channel.getPropStr("APPID"));
        assertEquals(5, channel.getPropInt("myapp_rate", 10));
        assertEquals("", channel.getPropStr("UNKNOWN"));
        assertEquals("def", channel.getPropStr("UNKNOWN", "def"));
        assertEquals(7, channel.getPropInt("APPID", 7));
        // set by the constructor with setFeature, read back as an int prop and the other way round
        assertEquals(1, channel.getPropInt("INNER_MODE_NO_PAY", 0));
        channel.setPropInt("ENABLE_UNISDK_PERMISSION_TIPS", 1);
        assertTrue(channel.hasFeature("ENABLE_UNISDK_PERMISSION_TIPS"));
        channel.setFeature("ENABLE_UNISDK_PERMISSION_TIPS", false);
        assertFalse(channel.hasFeature("ENABLE_UNISDK_PERMISSION_TIPS"));
    }

    @Test
    public void loginStateFollowsLoginStatAndResets() throws Exception {
        assertFalse(channel.hasLogin());
        channel.setPropStr("UIN", "u1");
        channel.setLoginStat(1);
        channel.setJFSauth("extra_data", "{\"a\":1}", false);
        channel.setJFSauth("realname", "{\"realname_type\":0}", true);
        assertTrue(channel.hasLogin());
        JSONObject sauth = new JSONObject(channel.getPropStr("JF_SAUTH"));
        assertEquals("{\"a\":1}", sauth.getString("extra_data"));
        assertEquals(0, sauth.getJSONObject("realname").getInt("realname_type"));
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
        channel.loginDone(0);
        channel.logoutDone(0);
        channel.checkOrderDone(order);
        channel.shareFinished(true);
        channel.extendFuncCall("{}");
        assertEquals("[login 0, logout 0, order 2, share true, extend {}]", heard.toString());
    }
}
