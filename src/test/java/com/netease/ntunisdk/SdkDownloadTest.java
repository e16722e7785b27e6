/*
 * Checks that SdkDownload's init copies the bundled files into filesDir/downfile and reports 0,
 * and that the extendFunc method testOrbitV3 shows an AlertDialog listing those file names.
 */
package com.netease.ntunisdk;

import android.app.Activity;
import android.app.AlertDialog;

import com.netease.ntunisdk.base.SdkMgr;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SdkDownloadTest {
    private Activity activity;
    private SdkDownload channel;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        channel = new SdkDownload(activity);
        SdkMgr.setInst(channel);
    }

    @Test
    public void initCopiesTheBundledFilesAndTestOrbitV3ShowsThem() {
        // A one-element array lets the lambda write the code; the -1 start shows whether the
        // listener ran at all.
        int[] code = {-1};
        channel.init(c -> code[0] = c);
        assertEquals(0, code[0]);
        assertTrue(new File(activity.getFilesDir(), "downfile/readme.txt").isFile());

        channel.extendFunc("{\"methodId\":\"testOrbitV3\"}");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The message holds only the file names, here just readme.txt.
        assertEquals("readme.txt", shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void nullInitListenerIsAllowedAndOtherCallsShowNothing() {
        // A null init listener must not throw, and neither an unknown methodId nor text that is
        // not JSON may open a dialog.
        channel.init(null);
        channel.extendFunc("{\"methodId\":\"other\"}");
        channel.extendFunc("not json");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
