/*
 * Exercises SdkExtend, which passes extendFunc JSON requests for hotspot state, network cards and
 * the startup record to a manager and replies through the extend listener as JSON strings. setUp
 * runs init at once, so every test starts with the hotspot receiver registered and the init code
 * stored. heard gathers login and extend replies as strings; call clears it, sends one request and
 * requires exactly one reply before parsing it.
 */
package com.netease.ntunisdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.modules.base.utils.LogModule;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SdkExtendTest {
    private Activity activity;
    private SdkExtend channel;
    private final List<String> heard = new ArrayList<>();
    private int initCode = -1;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        channel = new SdkExtend(activity);
        channel.readConfig(new JSONObject());
        SdkMgr.setInst(channel);
        channel.setLoginListener(code -> heard.add("login " + code));
        channel.setExtendFuncListener(heard::add);
        // Init runs here rather than in a test, so initCode is only checked by the first test.
        channel.init(code -> initCode = code);
    }

    private JSONObject call(String json) throws Exception {
        heard.clear();
        channel.extendFunc(json);
        // Exactly one reply is required, so both a missing reply and a doubled reply fail the
        // test.
        assertEquals(1, heard.size());
        return new JSONObject(heard.get(0));
    }

    @Test
    public void initTurnsShareOnAndListensForHotspotChanges() throws Exception {
        assertEquals(0, initCode);
        assertTrue(channel.hasFeature("FEATURE_HAS_SHARE"));
        activity.sendBroadcast(new Intent("android.net.wifi.WIFI_AP_STATE_CHANGED").putExtra("wifi_state", 13));
        // The broadcast reaches the receiver only once the main looper is idled, so the state must
        // be queried after this line.
        shadowOf(Looper.getMainLooper()).idle();
        JSONObject answer = call("{\"methodId\":\"getHotspotState\",\"channel\":\"extend\"}");
        assertEquals("extend", answer.getString("channel"));
        // The "wifi_state" value from the broadcast is echoed as hotspotState, and the test
        // expects 13 to count as enabled.
        assertEquals(13, answer.getInt("hotspotState"));
        assertTrue(answer.getBoolean("hotspotEnabled"));
        assertEquals(0, answer.getInt("respCode"));
    }

    @Test
    public void loginSetsUinAndSession() {
        channel.login();
        assertEquals("[login 0]", heard.toString());
        assertEquals("SdkExtendUid", channel.getLoginUid());
        assertEquals("SdkExtendSession", channel.getLoginSession());
    }

    @Test
    public void bothFormsReachTheManagerWhichAnswersNetworkCardsAndTheStartupRecord() throws Exception {
        JSONArray cards = call("{\"methodId\":\"getNetworkCards\"}").getJSONArray("networkCards");
        boolean loopback = false;
        for (int i = 0; i < cards.length(); i++) {
            loopback |= cards.getJSONObject(i).getJSONArray("addresses").toString().contains("127.0.0.1");
        }
        assertTrue(cards.toString(), loopback);

        heard.clear();
        // The overload with an activity and extra arguments reaches the same handler, and the
        // request's id comes back in the reply.
        channel.extendFunc("{\"methodId\":\"getStartupRecord\",\"id\":7}", activity, "extra");
        JSONObject answer = new JSONObject(heard.get(0));
        assertEquals(7, answer.getInt("id"));
        assertTrue(answer.has("resumeTime") && answer.has("restartCount"));
        assertEquals("success", answer.getString("respMsg"));
    }

    @Test
    public void lifecycleReachesTheRecordTheManagerAndTheModules() throws Exception {
        // isDebug is cleared first so the assertion proves that sdkOnCreate is what sets it.
        LogModule.isDebug = false;
        channel.sdkOnCreate(null);
        assertTrue(LogModule.isDebug);

        // The current count is read instead of assuming zero, so the check only needs sdkOnRestart
        // to add one.
        int restarts = call("{\"methodId\":\"getStartupRecord\"}").getInt("restartCount");
        long before = System.currentTimeMillis();
        channel.sdkOnRestart();
        channel.sdkOnResume();
        channel.sdkOnActivityResult(1, Activity.RESULT_OK, null);
        JSONObject record = call("{\"methodId\":\"getStartupRecord\"}");
        assertEquals(restarts + 1, record.getInt("restartCount"));
        // resumeTime is a wall-clock time in milliseconds, so after sdkOnResume it cannot be
        // earlier than the time taken before the calls.
        assertTrue(record.getLong("resumeTime") >= before);
    }

    @Test
    public void unknownMethodGetsMethodNotFoundAndOtherChannelsOrBadJsonGetNothing() throws Exception {
        // The channel name matches regardless of case ("EXTEND"), and an unknown method still gets
        // a reply carrying its id and METHOD_NOT_FOUND.
        JSONObject answer = call("{\"methodId\":\"openSomething\",\"channel\":\"EXTEND\",\"id\":3}");
        assertEquals(3, answer.getInt("id"));
        assertEquals(ExtendCode.METHOD_NOT_FOUND.getCode(), answer.getInt("respCode"));
        assertEquals("methodId not exist", answer.getString("respMsg"));

        heard.clear();
        channel.extendFunc("{\"methodId\":\"getHotspotState\",\"channel\":\"douyin\"}");
        channel.extendFunc("{\"methodId\":\"getStartupRecord\",\"channel\":\"other\"}", activity);
        channel.extendFunc("not json");
        // Other channels, through either overload, and text that is not JSON get no reply at all.
        assertEquals(0, heard.size());
    }
}
