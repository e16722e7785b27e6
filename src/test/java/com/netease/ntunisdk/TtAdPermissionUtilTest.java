/*
 * Checks TtAdPermissionUtil.showDialog against the ENABLE_UNISDK_PERMISSION_TIPS prop of the
 * SdkDownload that setUp registers with SdkMgr. With the prop off, the positive listener runs at
 * once and no dialog appears. With it on, a tips dialog shows, its text replaced by
 * UNISDK_COOLPAD_PERMISSION_TIPS when that is set, and each button reaches its own listener;
 * clicks records the calls in order.
 */
package com.netease.ntunisdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.netease.ntunisdk.base.SdkMgr;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TtAdPermissionUtilTest {
    private Activity activity;
    private SdkDownload main;
    private final List<String> clicks = new ArrayList<>();
    /**
     * Records whether the dialog passed is null and which button was used: a direct call gives
     * "true 0", a pressed positive button "false -1", as BUTTON_POSITIVE is -1.
     */
    private final DialogInterface.OnClickListener positive = (d, which) -> clicks.add("positive " + (d == null) + " " + which);
    private final DialogInterface.OnClickListener negative = (d, which) -> clicks.add("negative");

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        main = new SdkDownload(activity);
        SdkMgr.setInst(main);
    }

    @Test
    public void withTipsOffPositiveRunsAtOnce() {
        TtAdPermissionUtil.showDialog(activity, positive, negative);
        assertEquals("[positive true 0]", clicks.toString());
        // No dialog was built.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void withTipsOnTheDialogShowsTheTextAndEachButtonReachesItsListener() {
        main.setPropInt("ENABLE_UNISDK_PERMISSION_TIPS", 1);
        TtAdPermissionUtil.showDialog(activity, positive, negative);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith("为保证您正常观看广告内容"));
        // The positive button carries the system OK label.
        assertEquals(activity.getString(android.R.string.ok), dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

        main.setPropStr("UNISDK_COOLPAD_PERMISSION_TIPS", "need storage");
        TtAdPermissionUtil.showDialog(activity, positive, negative);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Custom text replaces the default text whole.
        assertEquals("need storage", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idles the main looper so clicks queued through the dialog's handler have reached their
        // listeners before the list is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[negative, positive false -1]", clicks.toString());
    }
}
