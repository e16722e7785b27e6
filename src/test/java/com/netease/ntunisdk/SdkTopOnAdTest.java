/*
 * Drives the TopOn ad channel SdkTopOnAd under Robolectric. Requests go in as JSON through
 * extendFunc, and every JSON the channel hands back to its extend-func listener is collected in
 * heard. events() then flattens those replies into "methodId step+errorCode respCode" strings, so
 * each outcome fits a one-line assertion. The AnyThink stubs answer inside the load or show call,
 * so replies are complete when extendFunc returns, unless a dialog or the confirm request must
 * first pass through the main looper. setUp gives each test a live Activity with the three
 * permissions granted and a channel started with an app id; calling start again swaps in a channel
 * with other config.
 */
package com.netease.ntunisdk;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;

import com.anythink.core.api.ATSDK;
import com.netease.ntunisdk.base.SdkMgr;

import adconfirm.AdConfirmServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SdkTopOnAdTest {
    /**
     * Granted in setUp so ad requests skip the permission tips; the last two tests deny them to
     * reach the dialog.
     */
    private static final String[] PERMS = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};
    private Activity activity;
    private SdkTopOnAd channel;
    /**
     * Every reply the channel hands to its extend-func listener, in arrival order; ad() clears it
     * first, events() only reads it.
     */
    private final List<String> heard = new ArrayList<>();
    /**
     * Stays -1 until init's callback runs, so the 0 asserted in the first test also proves the
     * callback was called.
     */
    private int initCode = -1;

    @Before
    public void setUp() throws Exception {
        // setup() takes the Activity through to resumed, so it is not finishing; the stub show
        // fails with 3002 on a finishing one.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(activity.getApplication()).grantPermissions(PERMS);
        start("{\"APPID\":\"a1\",\"APP_KEY\":\"k1\"}");
    }

    /**
     * Builds a fresh channel each time and reads config before init, which the first test relies
     * on when "{}" leaves no app id.
     */
    private void start(String config) throws Exception {
        channel = new SdkTopOnAd(activity);
        channel.readConfig(new JSONObject(config));
        SdkMgr.setInst(channel);
        channel.setExtendFuncListener(heard::add);
        channel.init(code -> initCode = code);
    }

    /** Sends an ad request and returns the methodIds (with step, respCode) heard back. */
    private String ad(String methodId, String unit, String type) throws Exception {
        heard.clear();
        channel.extendFunc(new JSONObject().put("methodId", methodId).put("adUnitId", unit).put("type", type).toString());
        return events();
    }

    private String events() throws Exception {
        List<String> out = new ArrayList<>();
        for (String json : heard) {
            JSONObject o = new JSONObject(json);
            // optString gives "" and optInt 0 for absent keys, so a plain success reads
            // "onAdLoaded  0" with two spaces, while a failure with step loadAd and errorCode 2001
            // reads "unexpectedFailure loadAd2001 0".
            out.add(o.optString("methodId") + " " + o.optString("step") + o.optString("errorCode") + " " + o.optInt("respCode"));
        }
        return out.toString();
    }

    @Test
    public void initStartsTheAdSdkWhichLoadsOnlyWithAnAppId() throws Exception {
        assertEquals(0, initCode);
        assertTrue(channel.hasFeature("ENABLE_UNISDK_PERMISSION_TIPS"));
        assertEquals("[onAdLoaded  0]", ad("loadAd", "r1", "rewardedVideo"));

        // A new channel without APPID leaves ATSDK with no app id, so ATBaseAd.load fails with
        // 2001, reported as unexpectedFailure at step loadAd.
        start("{}");
        assertEquals("[unexpectedFailure loadAd2001 0]", ad("loadAd", "r1", "rewardedVideo"));
    }

    @Test
    public void initCustomMapHandsOnTextAndAnswersAMissingMapOnlyToItsChannel() throws Exception {
        channel.extendFunc("{\"methodId\":\"initCustomMap\",\"customMap\":{\"level\":3,\"vip\":true}}");
        // The stub keeps the map in a private static field with no getter, so it is read by
        // reflection.
        Field map = ATSDK.class.getDeclaredField("sCustomMap");
        map.setAccessible(true);
        // The number 3 and the boolean true arrive as the strings "3" and "true".
        assertEquals(Map.of("level", "3", "vip", "true"), map.get(null));

        // heard is not cleared before this, so the empty list below also shows that the successful
        // call above sent no reply.
        channel.extendFunc("{\"methodId\":\"initCustomMap\"}");
        assertEquals("[]", events());
        // Naming channel "topon" gets the missing map answered with respCode 10000.
        channel.extendFunc("{\"methodId\":\"initCustomMap\",\"channel\":\"topon\"}");
        assertEquals("[initCustomMap  10000]", events());
    }

    @Test
    public void rewardedVideoPlaysOnlyOnceLoaded() throws Exception {
        // With nothing loaded, a show sends no reply at all.
        assertEquals("[]", ad("showAd", "r1", "rewardedVideo"));
        assertEquals("[onAdLoaded  0]", ad("loadAd", "r1", "rewardedVideo"));
        // Same order in which the stub ATRewardVideoAd.shown calls its listener.
        assertEquals("[onVideoStarted  0, onVideoEnded  0, onAdRewarded  0, onAdClosed  0]",
                ad("showAd", "r1", "rewardedVideo"));
        assertEquals("r1", new JSONObject(heard.get(0)).getString("adUnitId"));
    }

    @Test
    public void interstitialOpensAndAShowThatCannotPlayFails() throws Exception {
        assertEquals("[onAdLoaded  0]", ad("loadAd", "i1", "interstitial"));
        assertEquals("[onAdOpened  0, onVideoStarted  0, onVideoEnded  0, onAdClosed  0]",
                ad("showAd", "i1", "interstitial"));

        // The show above cleared the stub's ready flag, so the ad is loaded again before the
        // failing show.
        ad("loadAd", "i1", "interstitial");
        activity.finish();
        assertEquals("[unexpectedFailure showAd3002 0]", ad("showAd", "i1", "interstitial"));
    }

    @Test
    public void badRequestsAreAnsweredOnlyWhenTheyNameThisChannel() throws Exception {
        // An empty unit id is answered for loadAd with respCode 2 and no step or error code.
        assertEquals("[loadAd  2]", ad("loadAd", "", "rewardedVideo"));
        heard.clear();
        channel.extendFunc("{\"methodId\":\"other\",\"channel\":\"topon\"}");
        channel.extendFunc("{\"methodId\":\"other\"}");
        channel.extendFunc("{\"methodId\":\"loadAd\",\"adUnitId\":\"r1\",\"type\":\"rewardedVideo\",\"channel\":\"x\"}");
        // Only the unknown method naming "topon" is answered, with respCode 1; naming no channel
        // or another channel gets silence, even for a valid loadAd.
        assertEquals("[other  1]", events());
    }

    @Test
    public void aRewardIsConfirmedOnlyWithTheFeature() throws Exception {
        // Port 0 lets the system pick a free loopback port, read back through getPort.
        AdConfirmServer server = new AdConfirmServer(0);
        try {
            channel.setPropStr("ADV_CONFIRM_URL", "http://" + InetAddress.getLoopbackAddress().getHostAddress()
                    + ":" + server.getPort() + "/confirm");
            ad("loadAd", "r1", "rewardedVideo");
            ad("showAd", "r1", "rewardedVideo");
            // Without CONFIRM_ADVERTISEMENT_IN_CLIENT, the reward only logs that the confirm was
            // not called.
            assertTrue(log().contains("confirm_adv_rw not call"));

            channel.setFeature("CONFIRM_ADVERTISEMENT_IN_CLIENT", true);
            ad("loadAd", "r1", "rewardedVideo");
            ad("showAd", "r1", "rewardedVideo");
            // Polls up to 200 times 25 ms, about 5 s, idling the main looper each round so
            // anything the confirm posts to the main thread runs and logs its result.
            for (int i = 0; i < 200 && !log().contains("onResult:"); i++) {
                Thread.sleep(25);
                ShadowLooper.idleMainLooper();
            }
            // A new server has confirmed nothing yet, so this first reward gets code 0; the whole
            // log is the failure message.
            assertTrue(log(), log().contains("onResult:SUCCESS/{\"code\":0,\"msg\":\"confirmed\"}"));
        } finally {
            // Stopped in finally so a failing assertion still frees the port.
            server.stop();
        }
    }

    private static String log() {
        return ShadowLog.getLogsForTag("SdkTopOnAd").toString();
    }

    @Test
    public void aRequestWithoutPermissionsAsksThenReplays() throws Exception {
        // Denied permissions make the load wait on the tips dialog, which shows because this
        // channel has ENABLE_UNISDK_PERMISSION_TIPS.
        shadowOf(activity.getApplication()).denyPermissions(PERMS);
        assertEquals("[]", ad("loadAd", "r1", "rewardedVideo"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith("为保证您正常观看广告内容"));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        ShadowActivity.PermissionsRequest req = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Arrays.asList(PERMS), Arrays.asList(req.requestedPermissions));

        // new int[3] is all PERMISSION_GRANTED (0); a result under another request code is ignored
        // and the held load stays held.
        channel.sdkOnRequestPermissionsResult(req.requestCode + 1, PERMS, new int[3]);
        assertEquals("[]", events());
        // The matching request code replays the held load.
        channel.sdkOnRequestPermissionsResult(req.requestCode, PERMS, new int[3]);
        assertEquals("[onAdLoaded  0]", events());
    }

    @Test
    public void cancelOnTheTipsLoadsWithoutAsking() throws Exception {
        shadowOf(activity.getApplication()).denyPermissions(PERMS);
        ad("loadAd", "r1", "rewardedVideo");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Cancel runs the held load at once, and no permission request is made.
        assertEquals("[onAdLoaded  0]", events());
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }
}
