/*
 * Drives one or more channel SDKs from a Robolectric test the way a game would. If -Dstub names a
 * server class, it is started first. Each name in -Dchannel is then built by reflection with the
 * Activity, given the same config and hooked to listeners that print every callback, and it is
 * initialised. The first channel becomes SdkMgr's instance, and all later calls go to it. Each
 * -Dcalls entry is dispatched on that channel with the main looper idled after it; the looper is
 * then pumped for -Dwait milliseconds so late answers arrive, and a dialog still on screen is
 * printed.
 */
package com.netease.ntunisdk.example;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.ShareInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;

import static org.robolectric.Shadows.shadowOf;

/**
 * The game's part, run under Robolectric: an Activity, the channels named by -Dchannel (separated
 * by ','; the first is the main one, made SdkMgr's instance, the others are handed over beside it),
 * each with the config file -Dconfig and started; then each call of -Dcalls (separated by ';': a
 * JSON for extendFunc, login / logout, share JSON: the game's share of a ShareInfo filled from the
 * JSON's fields, a forwarded lifecycle call: sdkOnCreate, sdkOnResume, sdkOnRestart,
 * sdkOnActivityResult, or allow: the user allows what a dialog asks), printing every result that
 * comes back.
 * -Dwait gives asynchronous answers that many milliseconds; -Dstub names a stand-in server class
 * whose start(Context) is called first.
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelHost {
    @Test
    public void run() throws Exception {
        // setup drives the Activity through create, start and resume, so the channels get a live
        // Activity as their Context.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        if (System.getProperty("stub") != null) { // a stand-in server the channel talks to, set up for this app
            // start must be a public static method taking a Context, since it is invoked with no
            // receiver object.
            Class.forName(System.getProperty("stub")).getMethod("start", Context.class).invoke(null, activity);
        }
        String config = System.getProperty("config");
        SdkBase channel = null;
        // -Dchannel must be given. Names are trimmed, so "a.B, a.C" yields two classes.
        for (String name : System.getProperty("channel").split(",")) {
            // Each channel class needs a public constructor taking a Context.
            SdkBase sdk = (SdkBase) Class.forName(name.trim()).getConstructor(Context.class).newInstance(activity);
            if (config != null) {
                // Every channel reads the same file, decoded as UTF-8, before its init.
                sdk.readConfig(new JSONObject(new String(Files.readAllBytes(Paths.get(config)), "UTF-8")));
            }
            if (channel == null) {
                channel = sdk;
                SdkMgr.setInst(sdk);
            } else {
                SdkMgr.addChannel(sdk);
            }
            // The listeners are set before init so that callbacks fired during init are printed
            // too.
            sdk.setLoginListener(code -> print("loginDone " + code));
            sdk.setLogoutListener(code -> print("logoutDone " + code));
            sdk.setOrderListener(order -> print("checkOrderDone " + order));
            sdk.setShareListener(ok -> print("shareFinished " + ok));
            sdk.setExtendFuncListener(json -> print("extendFuncCall " + json));
            sdk.init(code -> print("finishInit " + code));
        }
        // The default empty list gives one blank entry, which the isEmpty check skips. Exact names
        // are tried first, then the "share " prefix, and anything else goes to extendFunc as JSON.
        for (String call : System.getProperty("calls", "").split(";")) {
            call = call.trim();
            if (call.equals("login")) {
                channel.login();
            } else if (call.equals("logout")) {
                channel.logout();
            } else if (call.equals("sdkOnCreate")) {
                channel.sdkOnCreate(null);
            } else if (call.equals("sdkOnResume")) {
                channel.sdkOnResume();
            } else if (call.equals("sdkOnRestart")) {
                channel.sdkOnRestart();
            } else if (call.equals("sdkOnActivityResult")) {
                channel.sdkOnActivityResult(1, Activity.RESULT_OK, null);
            } else if (call.equals("allow")) {
                allow(activity, channel);
            } else if (call.startsWith("share ")) {
                // substring(6) drops the six characters of "share " and passes the rest on as the
                // JSON text.
                channel.ntShare(shareInfo(new JSONObject(call.substring(6))));
            } else if (!call.isEmpty()) {
                channel.extendFunc(call);
            }
            // Runs what the call posted to the main thread before the next call starts.
            ShadowLooper.idleMainLooper();
        }
        // With the default wait of 0 the loop is skipped; otherwise it pumps the looper every 50
        // ms until the time is up.
        long end = System.currentTimeMillis() + Long.parseLong(System.getProperty("wait", "0"));
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        // Only a dialog still showing at the end is reported.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            print("on screen: " + shadowOf(dialog).getTitle() + ": " + shadowOf(dialog).getMessage());
        }
    }

    /**
     * The user presses OK on the showing dialog and allows the permissions asked;
     * the game forwards the result.
     */
    private static void allow(Activity activity, SdkBase channel) {
        // A dialog with a positive button must be on screen when "allow" comes up in the calls.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The click's handler may post the permission request; idling runs it so that the request
        // can be read next.
        ShadowLooper.idleMainLooper();
        ShadowActivity.PermissionsRequest req = shadowOf(activity).getLastRequestedPermission();
        // Granting on the application makes later permission checks pass, as if the user had
        // allowed them.
        shadowOf(activity.getApplication()).grantPermissions(req.requestedPermissions);
        // A new int array is all zeros, which is PackageManager.PERMISSION_GRANTED, so every asked
        // permission is reported as granted.
        channel.sdkOnRequestPermissionsResult(req.requestCode, req.requestedPermissions, new int[req.requestedPermissions.length]);
    }

    /** A ShareInfo with each field of json that ShareInfo has a setter for. */
    private static ShareInfo shareInfo(JSONObject json) throws Exception {
        ShareInfo info = new ShareInfo();
        // getMethods lists every public method, inherited ones included. Only names starting with
        // "set" map to a key: setXyz looks for "xyz".
        for (Method setter : ShareInfo.class.getMethods()) {
            String name = setter.getName();
            String key = name.startsWith("set") ? Character.toLowerCase(name.charAt(3)) + name.substring(4) : "";
            if (json.has(key)) {
                // Setters are taken to have one parameter: an int one reads getInt, and any other
                // reads getString.
                setter.invoke(info, setter.getParameterTypes()[0] == int.class ? json.getInt(key) : json.getString(key));
            }
        }
        return info;
    }

    private static void print(String line) {
        System.out.println("[host] " + line);
    }
}
