/*
 * Drives SdkDouYinShare under Robolectric with the settings read from example/douyin.json, and
 * collects every init, login, share and extendFunc callback value in one results list so each test
 * can assert the exact sequence. Share and authorize requests are checked through the Intent the
 * channel starts on the activity, read back with getNextStartedActivity. installDouyin registers
 * the DOUYIN package with the shadow package manager, which hasPlatform, share and authorize all
 * need before they start anything.
 */
package com.netease.ntunisdk;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.ShareInfo;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SdkDouYinShareTest {
    private static final String DOUYIN = "com.ss.android.ugc.aweme";
    private Activity activity;
    private SdkDouYinShare channel;
    private final ArrayList<Object> results = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // douyinOpenApi is static, so it would survive from an earlier test; clearing it lets
        // initTurnsShareOnAndFinishesWithZero prove that init is what sets it.
        SdkDouYinShare.douyinOpenApi = null;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        channel = new SdkDouYinShare(activity);
        // The path is relative to the working directory, so these tests must run from the module
        // root.
        channel.readConfig(new JSONObject(new String(Files.readAllBytes(new File("example/douyin.json").toPath()), "UTF-8")));
        SdkMgr.setInst(channel);
        // All three listeners append to the same list, so its order is the overall callback order:
        // the share test expects exactly [0, false, false].
        channel.setLoginListener(results::add);
        channel.setShareListener(results::add);
        channel.setExtendFuncListener(results::add);
    }

    private void init() {
        channel.init(results::add);
    }

    /**
     * Only the package name is registered; hasPlatformOnlyAfterInitWithDouyinInstalled removes it
     * again to show the check reacts to that change.
     */
    private void installDouyin() {
        PackageInfo info = new PackageInfo();
        info.packageName = DOUYIN;
        shadowOf(activity.getPackageManager()).installPackage(info);
    }

    @Test
    public void initTurnsShareOnAndFinishesWithZero() {
        init();
        assertTrue(channel.hasFeature("FEATURE_HAS_SHARE"));
        assertNotNull(SdkDouYinShare.douyinOpenApi);
        assertEquals(Collections.singletonList(0), results);
    }

    @Test
    public void loginStoresUidAndSession() {
        // Before login the channel reports an empty uid and the session "not_login".
        assertEquals("", channel.getLoginUid());
        assertEquals("not_login", channel.getLoginSession());
        channel.login();
        assertEquals(Collections.singletonList(0), results);
        assertEquals("DouYinSharesdkUid", channel.getLoginUid());
        assertEquals("DouYinSharesdkSession", channel.getLoginSession());
    }

    @Test
    public void hasPlatformOnlyAfterInitWithDouyinInstalled() {
        installDouyin();
        // The platform check needs both init and the installed package, and its name match ignores
        // case ("douyinshare", "DOUYIN" and "Douyin").
        assertFalse(channel.hasPlatform("douyinshare"));
        init();
        assertTrue(channel.hasPlatform("douyinshare"));
        assertTrue(channel.hasPlatform("DOUYIN"));
        assertFalse(channel.hasPlatform("weixin"));
        shadowOf(activity.getPackageManager()).removePackage(DOUYIN);
        // Removing the package after init turns the answer back to false, so the check is made on
        // each call, not fixed at init.
        assertFalse(channel.hasPlatform("Douyin"));
    }

    /**
     * Image and video are given the same path so one helper serves every share type; it returns
     * null when the share started no activity.
     */
    private Intent share(String type, String path) {
        ShareInfo info = new ShareInfo();
        info.setType(type);
        info.setImage(path);
        info.setVideoUrl(path);
        info.setTag("game");
        info.setExtJson("{\"tag\":\"event\"}");
        info.setTitle("Play");
        channel.share(info);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void shareHandsContentUrisToDouyin() throws Exception {
        installDouyin();
        init();
        String path = new File(activity.getFilesDir(), "clip.mp4").getPath();
        String uri = "content://com.netease.sdk.demo.unidouyin.fileprovider" + path;

        Intent image = share("TYPE_IMAGE", path);
        assertEquals(DOUYIN, image.getPackage());
        assertEquals("awdemoclientkey", image.getStringExtra("client_key"));
        assertEquals(Arrays.asList(uri), image.getStringArrayListExtra("image_paths"));
        // The hashtag comes from the "tag" key of the ext JSON ("event"), not from setTag
        // ("game").
        assertEquals(Arrays.asList("event"), image.getStringArrayListExtra("hashtags"));

        assertEquals(Arrays.asList(uri), share("TYPE_VIDEO", path).getStringArrayListExtra("video_paths"));

        Intent mini = share("TYPE_MINI_PROGRAM", path);
        assertEquals(Arrays.asList(uri), mini.getStringArrayListExtra("video_paths"));
        assertEquals("tt0demoappid", mini.getBundleExtra("micro_app").getString("app_id"));
        assertEquals("Play", mini.getBundleExtra("micro_app").getString("title"));

        // A text share and a null share start nothing and each add false; the three shares that
        // started an activity add nothing, which leaves [0, false, false].
        assertNull(share("TYPE_TEXT", path));
        channel.share(null);
        assertEquals(Arrays.asList(0, false, false), results);
    }

    @Test
    public void authorizeHandsTheScopeToDouyin() {
        installDouyin();
        init();
        ShadowActivity shadow = shadowOf(activity);
        // Without a scope the request uses "user_info", and without a channel it is still
        // accepted; a "weixin" channel starts nothing.
        channel.extendFunc("{\"methodId\":\"authorize\"}");
        assertEquals("user_info", shadow.getNextStartedActivity().getStringExtra("scope"));
        channel.extendFunc("{\"methodId\":\"authorize\",\"channel\":\"douyinshare\",\"scope\":\"mobile\"}");
        assertEquals("mobile", shadow.getNextStartedActivity().getStringExtra("scope"));
        channel.extendFunc("{\"methodId\":\"authorize\",\"channel\":\"weixin\"}");
        assertNull(shadow.getNextStartedActivity());
    }

    @Test
    public void authorizeErrorEchoesTheRequestWithRespCode() throws Exception {
        // This channel is built on the Application with no config and no init, so authorize fails;
        // the reply echoes the methodId with respCode 10000, and a request with no methodId gets
        // no reply at all.
        channel = new SdkDouYinShare(RuntimeEnvironment.getApplication());
        channel.setExtendFuncListener(results::add);
        channel.extendFunc("{\"methodId\":\"authorize\",\"channel\":\"douyinshare\"}");
        channel.extendFunc("{\"channel\":\"douyinshare\"}");
        assertEquals(1, results.size());
        JSONObject reply = new JSONObject((String) results.get(0));
        assertEquals("authorize", reply.getString("methodId"));
        assertEquals(10000, reply.getInt("respCode"));
    }

    @Test
    public void fileProviderUriOpensTheFileBytes() throws Exception {
        File file = new File(activity.getFilesDir(), "pic.png");
        Files.write(file.toPath(), new byte[] {1, 2, 3});
        // Round trip: the URI built by getUriForFile must resolve through the content resolver
        // back to the same bytes.
        Uri uri = UniDouYinFileProvider.getUriForFile(activity, "com.netease.sdk.demo.unidouyin.fileprovider", file);
        // Left open: Robolectric's ParcelFileDescriptor.close needs --add-opens java.base/java.io on JDK 17.
        InputStream in = activity.getContentResolver().openInputStream(uri);
        assertArrayEquals(new byte[] {1, 2, 3}, in.readAllBytes());
    }
}
