/*
 * Holds the log resolver for later use and zips the logs through it. Its listener deletes a zip
 * that comes out too big.
 */
package com.netease.cc.common.config.log;

import com.netease.cc.common.log.CLog;
import com.netease.cc.common.log.LogFileResolver;

import java.io.File;

public final class LogConfigHolder {

    /**
     * The resolver of the logger SdkInitializer set up.
     */
    public static LogResolverWrapper resolverWrapper;

    /**
     * Zips the log files to LogPaths.zipFilePath.
     */
    public static void init() {
        // resolverWrapper must be set before this call; while it is null, this line throws
        // NullPointerException.
        resolverWrapper.resolver.zipLogFiles();
    }

    /**
     * A zip past its maximum size is too big to keep: it is deleted.
     */
    public static class OnZipFileSizeExceedListenerImpl implements LogFileResolver.OnZipFileSizeExceedListener {
        @Override
        public void onZipFileSizeExceed(File zipFile, long maxSize) {
            CLog.i("LogConfigHolder", "%s is %s bytes, past %s: deleted", zipFile, zipFile.length(), maxSize);
            // Only the zip is deleted; the .log files it was made from stay.
            zipFile.delete();
        }
    }
}
