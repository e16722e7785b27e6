/*
 * Robolectric tests for the record-live SDK, driving init through a fake game Activity against a
 * local LiveTcpServer and, for skins, a LiveApiServer. They check what init sets up and which
 * login the ticket type and stored account produce. They also check how background changes are
 * posted, how the live-settings screen ends in consent or a failure toast, and how skin requests
 * succeed or fail. The test class itself is the EventBus subscriber and the skin listener, and it
 * records everything it hears into one list.
 */
package com.netease.ccrlsdk;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.netease.cc.broadcast.BroadcastManager;
import com.netease.cc.common.config.log.LogPaths;
import com.netease.cc.common.event.BackgroundEvent;
import com.netease.cc.common.tcp.TcpClient;
import com.netease.cc.constants.AppPaths;
import com.netease.cc.kv.KvStore;
import com.netease.cc.utils.AppContextInit;
import com.netease.ccrecordlivesdk.R;
import com.netease.ccrlsdk.live.LiveInfoManager;
import com.netease.ccrlsdk.live.SkinManager;
import com.netease.ccrlsdk.live.activity.LiveSettingActivity;
import com.netease.ccrlsdk.live.fragment.LiveSettingDialogFragment;
import com.netease.ccrlsdk.live.interceptor.CheckMediaProjectionInterceptor;
import com.netease.ccrlsdk.live.interceptor.OpenLiveInterceptorChain;
import com.tencent.mmkv.MMKV;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import server.LiveApiServer;
import server.LiveTcpServer;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CCRecordLiveSDKMgrTest implements SkinManager.SkinListener {
    /**
     * Holds background booleans from EventBus and "ok"/"failed" from the skin listener; tests
     * clear it before each skin request.
     */
    private final List<Object> heard = new ArrayList<>();
    private LiveTcpServer tcp;
    private ActivityController<Activity> game;

    @Before
    public void setUp() throws Exception {
        tcp = new LiveTcpServer(0);
        // Every test's TcpClient connects to this server's free port.
        TcpClient.port = tcp.getPort();
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() throws Exception {
        EventBus.getDefault().unregister(this);
        // The client is closed before its server so that the next test's client starts without
        // this connection.
        TcpClient.getInstance().close();
        tcp.close();
    }

    @Subscribe
    public void on(BackgroundEvent event) {
        heard.add(event.isBackground);
    }

    public void onSuccess() {
        heard.add("ok");
    }

    public void onFailure() {
        heard.add("failed");
    }

    /**
     * Each call builds a fresh game Activity and passes the ticket type, the urs, "game-token" and
     * true to init.
     */
    private void init(int ticketType, String urs) {
        game = Robolectric.buildActivity(Activity.class).setup();
        CCRecordLiveSDKMgr.LiveSdkInitConfig config = new CCRecordLiveSDKMgr.LiveSdkInitConfig();
        config.ticketType = ticketType;
        config.urs = urs;
        // The field is cleared so that start can tell init has finished when it is set again.
        AppContextInit.appContext = null;
        CCRecordLiveSDKMgr.getInstance().init(game.get(), config, "game-token", true);
    }

    private void start(int ticketType, String urs) {
        // A fixed ANDROID_ID is stored before init. Without one, init throws NullPointerException,
        // and the log file takes this ID in upper case as its name.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        init(ticketType, urs);
        idleUntil(() -> AppContextInit.appContext != null);
    }

    private static void idleUntil(BooleanSupplier done) {
        // Waits at most 5 seconds of wall time and fails the test when the time runs out. Each
        // round runs the due main-looper tasks and yields to the SDK's worker threads.
        long end = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean()) {
            assertTrue(System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            Thread.yield();
        }
    }

    private String login() {
        idleUntil(() -> !tcp.sessions.isEmpty());
        // Reads the first session the server holds and formats type, account, token, phone and
        // autoLogin. A field the client leaves out would print as null, so an empty-looking gap
        // means an empty string.
        JSONObject l = tcp.sessions.values().iterator().next();
        return l.opt("type") + " " + l.opt("account") + " " + l.opt("token") + " " + l.opt("phone") + " " + l.opt("autoLogin");
    }

    private ActivityController<LiveSettingActivity> openSettings(int channelId) {
        // The channel is set on the shared LiveInfoManager before the screen starts.
        LiveInfoManager.getInstance().channelId = channelId;
        ShadowToast.reset();
        ActivityController<LiveSettingActivity> screen = Robolectric.buildActivity(LiveSettingActivity.class).setup();
        // Waiting ends once the screen either asks for screen-capture consent through
        // startActivityForResult or shows a toast. Toasts were reset just above, so only this
        // screen's toasts count.
        idleUntil(() -> shadowOf(screen.get()).peekNextStartedActivityForResult() != null || ShadowToast.shownToastCount() > 0);
        return screen;
    }

    private String failure(int channelId) {
        // Opens the screen, destroys it, and returns the latest toast text as the failure reason.
        openSettings(channelId).destroy();
        return ShadowToast.getTextOfLatestToast();
    }

    private BroadcastReceiver receiver(String action) {
        // Returns the first receiver the application registered for the action, or null when there
        // is none.
        List<BroadcastReceiver> found = shadowOf(game.get().getApplication()).getReceiversForIntent(new Intent(action));
        return found.isEmpty() ? null : found.get(0);
    }

    @Test
    public void startSetsUpStoreLogReceiversAndQueuedWork() {
        // This call runs before start has set an ANDROID_ID, so init fails.
        assertThrows(NullPointerException.class, () -> init(0, null)); // no device serial
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // With MMKV's native load failing, start succeeds only if the store is set up again
        // through the retry. The flag is turned back off for the rest of the run.
        MMKV.systemLoadFails = true; // set up again through the retry
        start(0, null);
        MMKV.systemLoadFails = false;
        // Each check covers one piece of init: the shared-data flag in the settings store, a
        // non-empty log file, the screen-on receiver, the BroadcastManager's network and phone
        // receivers, and a new default uncaught-exception handler.
        assertTrue(KvStore.getBoolean("com.netease.ccrecordlivesdk.app.setting", "key_shared_data_transfer", false));
        assertTrue(new File(AppPaths.logDirPath, "9774D56D682E549C.log").length() > 0);
        assertTrue(receiver(Intent.ACTION_SCREEN_ON) != null);
        assertEquals(BroadcastManager.getInstance().networkReceiver, receiver("android.net.conn.CONNECTIVITY_CHANGE"));
        assertEquals(BroadcastManager.getInstance().phoneStateReceiver, receiver("android.intent.action.NEW_OUTGOING_CALL"));
        assertTrue(before != Thread.getDefaultUncaughtExceptionHandler());
        // The zip is deleted and must reappear after 3 seconds of looper time, so zipping is
        // scheduled through the main looper.
        new File(LogPaths.zipFilePath).delete();
        ShadowLooper.idleMainLooper(3, SECONDS);
        assertTrue(new File(LogPaths.zipFilePath).exists());
    }

    @Test
    public void targetTicketTypeLogsInWithTheSdkToken() {
        start(1, null);
        // Ticket type 1 logs in as type 200 with an empty account and phone, the token given to
        // init, and autoLogin true.
        assertEquals("200  game-token  true", login());
    }

    @Test
    public void storedUrsLogsInOnlyWhenItMatches() {
        start(0, "me@example.com");
        String kv = "com.netease.ccrecordlivesdk.app.config";
        // The first urs is stored in the config file together with its token, name and phone, as
        // if it had logged in before.
        KvStore.putString(kv, "third_login_info", "me@example.com");
        KvStore.putString(kv, "urs_token", "urs-token");
        KvStore.putString(kv, "urs_user_name", "me");
        KvStore.putString(kv, "urs_login_phone_number", "138");
        // A different urs must not reuse the stored account.
        start(0, "other@example.com");
        tcp.channelModes.put(1, 3);
        // This serves as a barrier: its reply follows any login the client sent, so an empty
        // session list afterwards means no login happened.
        openSettings(1).destroy(); // its reply comes after any login
        assertTrue(tcp.sessions.isEmpty());
        start(0, "me@example.com");
        // With the matching urs, the stored name, token and phone are sent with type 7.
        assertEquals("7 me urs-token 138 true", login());
    }

    @Test
    public void startMonitorsDropsLifecycleListenersAndReleasesTheChannel() {
        start(1, null);
        login();
        // Called twice; afterwards no screen-off receiver remains, and the server's session must
        // end.
        SdkInitializer.startMonitors();
        SdkInitializer.startMonitors();
        assertNull(receiver(Intent.ACTION_SCREEN_OFF));
        idleUntil(() -> tcp.sessions.isEmpty());
    }

    @Test
    public void backgroundIsPostedOnceWhenItChanges() {
        start(0, null);
        // Screen off posts true, and pausing then resuming the game posts false.
        game.get().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        ShadowLooper.idleMainLooper();
        game.pause().resume();
        ActivityController<Activity> other = Robolectric.buildActivity(Activity.class).setup();
        // With the process list emptied and both activities stopped, one more true is posted. The
        // exact list shows that nothing is posted again for a state that did not change.
        shadowOf((ActivityManager) game.get().getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(new ArrayList<>());
        game.pause().stop();
        other.pause().stop();
        assertEquals(List.of(true, false, true), heard);
    }

    @Test
    public void settingsScreenSwitchesToMicSpeechThenGetsConsent() {
        start(1, null);
        // Opening the screen must switch channel 42 from mode 1 to 3, and granting consent then
        // finishes the screen.
        tcp.channelModes.put(42, 1);
        Activity screen = openSettings(42).get();
        assertEquals(3, (int) tcp.channelModes.get(42));
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void chainEndsWithTheFailureReasonShown() throws Exception {
        start(0, null);
        tcp.channelModes.put(42, 1);
        // The toast carries the reason: a known channel before login gives "not logged in", and an
        // unknown channel gives its own message.
        assertEquals("not logged in", failure(42));
        assertEquals("no channel 43", failure(43));
        tcp.channelModes.put(44, 3);
        // Mode 3 goes straight to the consent request, and cancelling it shows the
        // need-media-projection tip.
        Activity screen = openSettings(44).get();
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(screen.getString(R.string.ccrlsdk_tip_need_media_projection), ShadowToast.getTextOfLatestToast());

        // A one-connection loopback server echoes the first 8 bytes, reads one UTF string and
        // answers "busy". That answer is not JSON, so the request ends with the generic
        // request-error toast.
        ServerSocket raw = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        TcpClient.getInstance().close();
        TcpClient.port = raw.getLocalPort();
        new Thread(() -> { // a server answering with no JSON
            try (Socket s = raw.accept(); DataInputStream in = new DataInputStream(s.getInputStream())) {
                DataOutputStream out = new DataOutputStream(s.getOutputStream());
                out.write(in.readNBytes(8));
                in.readUTF();
                out.writeUTF("busy");
            } catch (Exception ignored) {
            }
        }).start();
        assertEquals(screen.getString(R.string.ccrlsdk_tips_err_request), failure(44));
        raw.close();
        // A screen destroyed right away cancels its request, so 10 seconds of looper time add no
        // toast to the one already shown.
        Robolectric.buildActivity(LiveSettingActivity.class).setup().destroy(); // cancelled: no timeout
        ShadowLooper.idleMainLooper(10, SECONDS);
        assertEquals(1, ShadowToast.shownToastCount());
        // A screen left open gets no answer, and 10 seconds of looper time bring the time-out tip.
        Robolectric.buildActivity(LiveSettingActivity.class).setup();
        ShadowLooper.idleMainLooper(10, SECONDS);
        assertEquals(screen.getString(R.string.ccrlsdk_tips_time_out), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unansweredConsentIsRecheckedOnResumeAndOtherHostsAreDenied() {
        start(1, null);
        tcp.channelModes.put(42, 3);
        LiveInfoManager.getInstance().channelId = 42;
        // The dialog fragment starts the consent request from the game Activity itself.
        new LiveSettingDialogFragment().show(game.get().getFragmentManager(), "live");
        idleUntil(() -> shadowOf(game.get()).peekNextStartedActivityForResult() != null);
        // Resuming without a result counts as a failed consent and shows the retry toast.
        game.pause().resume();
        assertEquals("获取录屏权限失败，请重试", ShadowToast.getTextOfLatestToast());
        // An interceptor built for another host, with an empty chain, is refused with the
        // need-media-projection tip.
        new CheckMediaProjectionInterceptor("host").intercept(new OpenLiveInterceptorChain(null, null));
        assertEquals(game.get().getString(R.string.ccrlsdk_tip_need_media_projection), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void skinInfoSucceedsFailsOrIsRefused() throws Exception {
        start(0, null);
        LiveApiServer api = new LiveApiServer(0);
        // Only skin 7 has data on the API server.
        api.skins.put(7, new JSONObject().put("color", "#ff3366"));
        SkinManager skins = SkinManager.getInstance();
        skins.initSkin("7");
        assertEquals("ok", skin(api.getUrl()));
        assertEquals("#ff3366", skins.mSkinModel.mSkinInfo.getString("color"));
        skins.initSkin("8");
        // Skin 8 has no entry, so the reply has no body and the listener hears failed.
        assertEquals("failed", skin(api.getUrl())); // no body
        skins.initSkin("7");
        heard.clear();
        skins.requestSkinInfo(this);
        // Switching to skin 8 while the request for 7 is in flight makes the SDK refuse the late
        // answer: the listener hears failed and no skin info is kept.
        skins.initSkin("8"); // the answer for 7 is refused
        idleUntil(() -> !heard.isEmpty());
        assertEquals("failed", heard.get(0));
        assertNull(skins.mSkinModel.mSkinInfo);
        // A path the server does not serve also fails.
        assertEquals("failed", skin(api.getUrl() + "/gone"));
        api.close();
    }

    private Object skin(String apiUrl) {
        // The API base URL is taken from this system property, so setting it before each request
        // points SkinManager at the given server.
        System.setProperty("cc.api.url", apiUrl);
        heard.clear();
        SkinManager.getInstance().requestSkinInfo(this);
        idleUntil(() -> !heard.isEmpty());
        return heard.get(0);
    }
}
