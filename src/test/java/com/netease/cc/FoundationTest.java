/*
 * Robolectric tests for the shared foundation pieces. The first covers log lines going through a
 * buffered file appender into a log file and then into a size-capped zip. The second covers values
 * kept in KvStore across an MMKV re-initialization. The third covers Rx work held back by an
 * inactive RxTaskController until the controller is reactivated.
 */
package com.netease.cc;

import android.app.Activity;
import android.content.Context;

import com.netease.cc.common.config.log.LogConfigHolder;
import com.netease.cc.common.config.log.LogPaths;
import com.netease.cc.common.config.log.LogResolverWrapper;
import com.netease.cc.common.log.CCAppender;
import com.netease.cc.common.log.CLog;
import com.netease.cc.common.log.FileAppender;
import com.netease.cc.common.log.LogFileResolver;
import com.netease.cc.common.log.Logger;
import com.netease.cc.common.rx2.RxTaskController;
import com.netease.cc.common.rx2.RxTasks;
import com.netease.cc.common.rx2.transformer.RxSchedulerTransformer;
import com.netease.cc.constants.AppPaths;
import com.netease.cc.kv.KvStore;
import com.netease.cc.utils.app.ActivityTracker;
import com.tencent.mmkv.MMKV;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipFile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FoundationTest {

    /**
     * Builds a resolver whose log file is SN.log under AppPaths.logDirPath and whose zip goes to
     * LogPaths.zipFilePath. maxZipSize decides when the listener drops the zip.
     */
    private static LogFileResolver resolver(long maxZipSize) {
        return new LogFileResolver.Builder().setImportantLogLevel(5).setLogFileIdentifier("SN")
                .setLogDirPath(AppPaths.logDirPath).setLogZipFilePath(LogPaths.zipFilePath)
                .setMaxLogZipFileSize(maxZipSize)
                .setOnZipFileSizeExceedListener(new LogConfigHolder.OnZipFileSizeExceedListenerImpl()).build();
    }

    @Test
    public void logLinesAtTheFileLevelReachTheFileAndAreZipped() throws Exception {
        ActivityTracker.track(Robolectric.buildActivity(Activity.class).setup().get());
        // 1 << 20 is 1 MiB, large enough that the first zip is kept.
        LogFileResolver resolver = resolver(1 << 20);
        LogConfigHolder.resolverWrapper = new LogResolverWrapper(resolver);
        // With a 1024-byte buffer and no instant flush, lines stay in memory until
        // CLog.flush(true) writes them out.
        FileAppender file = new FileAppender.Builder().setBufferSize(1024).setFlushInstantly(false)
                .setThreadName("cc-log").setLogFileResolver(resolver).build();
        CLog.setLogger(new Logger.Builder().addAppender(new CCAppender.Builder().setLog2File(true)
                .setFileAppender(file).build()).build());
        CLog.i("T", "info %s", 1);
        CLog.e("T", "error line");
        CLog.flush(true);
        CLog.setLogger(null);
        String text = new String(Files.readAllBytes(new File(AppPaths.logDirPath, "SN.log").toPath()));
        // The file must end with the error line in the appender's format, and the info line must
        // not appear, so with this setup only the error is written.
        assertTrue(text, text.endsWith(" ERROR/T: error line\n"));
        assertFalse(text.contains("info"));

        // init builds the zip from the log directory, and the zip must hold an entry named SN.log.
        LogConfigHolder.init();
        File zip = new File(LogPaths.zipFilePath);
        try (ZipFile z = new ZipFile(zip)) {
            assertEquals("SN.log", z.getEntry("SN.log").getName());
        }
        // past its maximum size, the listener drops the zip
        LogConfigHolder.resolverWrapper = new LogResolverWrapper(resolver(10));
        LogConfigHolder.init();
        assertFalse(zip.exists());
    }

    @Test
    public void valuesSurviveInKvStore() {
        Context context = RuntimeEnvironment.getApplication();
        // The default initialization runs first, and the flag reads false before anything is
        // stored.
        MMKV.initialize(context);
        assertFalse(KvStore.getBoolean("f", "k", false));
        KvStore.putBoolean("f", "k", true);
        // After re-initializing under filesDir/mmkv with the SDK's library loader, the stored true
        // must still be returned. File g, never written, keeps the default.
        MMKV.initialize(context.getFilesDir() + "/mmkv", new KvStore.LibLoaderImpl(context));
        assertTrue(KvStore.getBoolean("f", "k", false));
        assertFalse(KvStore.getBoolean("g", "k", false));
    }

    @Test
    public void workIsHeldWhileTheControllerIsInactive() throws Exception {
        RxTaskController controller = new RxTaskController();
        // Work queued on an inactive controller's scheduler must not run. The 300 ms wait is the
        // window that shows it is held, and reactivating must release it within 5 seconds.
        controller.setActive(false);
        final CountDownLatch ran = new CountDownLatch(1);
        RxTasks.create(() -> {
            ran.countDown();
            return true;
        }).compose(RxSchedulerTransformer.<Boolean>create(controller.scheduler)).subscribe();
        assertFalse(ran.await(300, TimeUnit.MILLISECONDS));
        controller.setActive(true);
        assertTrue(ran.await(5, TimeUnit.SECONDS));
    }
}
