/*
 * Runs the record-live SDK's start-up end to end in one Robolectric test. A local TCP server is
 * opened first and its port is given to TcpClient. Then an Activity is built, the device serial is
 * seeded and init is called with settings read from system properties. The test pumps the paused
 * main looper until the queued start-up work has set AppContextInit.appContext. It then prints
 * what the start left behind: registration, crash handler, receivers, the logins the server saw,
 * the log file and the log zip. The port and the serial must be in place before init, which reads
 * them.
 */
package com.netease.ccrlsdk.example;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.provider.Settings;

import com.netease.cc.common.config.log.LogPaths;
import com.netease.cc.common.tcp.TcpClient;
import com.netease.cc.constants.AppPaths;
import com.netease.cc.utils.AppContextInit;
import com.netease.cc.utils.SdkRegistry;
import com.netease.ccrlsdk.CCRecordLiveSDKMgr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.TimeUnit;

import server.LiveTcpServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The game's part, run under Robolectric: starts the live server stand-in, creates the game
 * Activity and starts the record-live SDK with -Dticket (ticket type), -Durs, -Dtoken and
 * -Ddebug, then prints what the start did.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkHost {
    @Test
    public void run() throws Exception {
        // Port 0 lets the server take any free port, and getPort gives back the one it got.
        LiveTcpServer server = new LiveTcpServer(0);
        // Set before init so that the SDK's TCP connection reaches this server.
        TcpClient.port = server.getPort();
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        // The device's ANDROID_ID, the SDK's device serial (Robolectric's device has none).
        Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, System.getProperty("serial", "9774d56d682e549c"));
        CCRecordLiveSDKMgr.LiveSdkInitConfig config = new CCRecordLiveSDKMgr.LiveSdkInitConfig();
        // Integer.getInteger gives 0 when -Dticket is absent or not a number.
        config.ticketType = Integer.getInteger("ticket", 0);
        config.urs = System.getProperty("urs");
        // Boolean.getBoolean is true only for -Ddebug=true, and the token falls back to an empty
        // string when -Dtoken is absent.
        CCRecordLiveSDKMgr.getInstance().init(game, config, System.getProperty("token", ""), Boolean.getBoolean("debug"));
        print("registered: " + (SdkRegistry.sdk == CCRecordLiveSDKMgr.getInstance()));
        long end = System.currentTimeMillis() + 5000;
        // Robolectric's main looper runs posted work only when it is idled, so the loop pumps it
        // every 20 ms until appContext is set or five seconds have passed.
        while (AppContextInit.appContext == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        print("queued start-up work done: " + (AppContextInit.appContext != null)
                + ", crash handler: " + Thread.getDefaultUncaughtExceptionHandler().getClass().getName());
        for (String action : new String[]{Intent.ACTION_SCREEN_OFF, "android.net.conn.CONNECTIVITY_CHANGE", "android.intent.action.PHONE_STATE"}) {
            for (BroadcastReceiver r : shadowOf(game.getApplication()).getReceiversForIntent(new Intent(action))) {
                print("receiver for " + action + ": " + r.getClass().getName());
            }
        }
        // Gives the server's threads time to take the login before its sessions are read.
        Thread.sleep(500);
        print("logins the live server got: " + server.sessions.values());
        print("log file: " + describe(new File(AppPaths.logDirPath)));
        // Advances the looper's clock by three seconds and runs whatever falls due, without
        // waiting real time.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        print("log zip 3 s later: " + describe(new File(LogPaths.zipFilePath)));
        server.close();
    }

    /**
     * Shows a directory's first listed entry, else the path itself. listFiles gives null for a
     * plain or missing file, and a missing file reports length 0, as in "logs (0 bytes)".
     */
    private static String describe(File file) {
        File[] files = file.listFiles();
        File shown = files != null && files.length > 0 ? files[0] : file;
        return shown + " (" + shown.length() + " bytes)";
    }

    private static void print(String line) {
        System.out.println("[host] " + line);
    }
}
