/*
 * Names the log file and packs the log directory into one zip. FileAppender asks getLogFile for
 * its target and reads the important level to filter lines. zipLogFiles, called separately, packs
 * every .log file in the directory into the zip path and reports a result that is too big to the
 * listener. Settings come from the builder, where unset values stay 0 or null.
 */
package com.netease.cc.common.log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Gives the log file (identifier.log under the log directory) and zips the log files.
 */
public final class LogFileResolver {

    /**
     * Package-private so that FileAppender can filter by it; lines below this level never reach
     * the file.
     */
    final int mImportantLogLevel;
    private final String mIdentifier;
    private final String mLogDirPath;
    private final String mZipFilePath;
    private final long mMaxZipFileSize;
    private final OnZipFileSizeExceedListener mListener;

    private LogFileResolver(Builder b) {
        mImportantLogLevel = b.mImportantLogLevel;
        mIdentifier = b.mIdentifier;
        mLogDirPath = b.mLogDirPath;
        mZipFilePath = b.mZipFilePath;
        mMaxZipFileSize = b.mMaxZipFileSize;
        mListener = b.mListener;
    }

    File getLogFile() {
        // The identifier "game" gives game.log in the log directory. The name is fixed, so all
        // lines go to one file.
        return new File(mLogDirPath, mIdentifier + ".log");
    }

    /**
     * Zips the .log files of the log directory to the zip path; the listener hears when the zip
     * passes its maximum size.
     */
    public void zipLogFiles() {
        File[] logs = new File(mLogDirPath).listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.endsWith(".log");
            }
        });
        // listFiles gives null when the directory is missing or is not a directory; then no zip is
        // made.
        if (logs == null) {
            return;
        }
        File zip = new File(mZipFilePath);
        zip.getParentFile().mkdirs();
        byte[] buf = new byte[8192];
        // The zip is overwritten each time, not appended to.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (File log : logs) {
                // Each entry is named by the file's name alone, without its directory.
                out.putNextEntry(new ZipEntry(log.getName()));
                try (InputStream in = new FileInputStream(log)) {
                    for (int n; (n = in.read(buf)) > 0; ) {
                        out.write(buf, 0, n);
                    }
                }
                out.closeEntry();
            }
        } catch (IOException e) {
            CLog.e("LogFileResolver", e);
            // After a failed write the size check is skipped.
            return;
        }
        // The test is strictly greater: with a 1024-byte maximum, a 1024-byte zip passes and a
        // 1025-byte one is reported. With the maximum left at 0, every zip longer than 0 bytes is
        // reported.
        if (zip.length() > mMaxZipFileSize && mListener != null) {
            mListener.onZipFileSizeExceed(zip, mMaxZipFileSize);
        }
    }

    public interface OnZipFileSizeExceedListener {
        void onZipFileSizeExceed(File zipFile, long maxSize);
    }

    public static final class Builder {
        private int mImportantLogLevel;
        private String mIdentifier;
        private String mLogDirPath;
        private String mZipFilePath;
        private long mMaxZipFileSize;
        private OnZipFileSizeExceedListener mListener;

        public Builder setImportantLogLevel(int level) {
            mImportantLogLevel = level;
            return this;
        }

        public Builder setLogFileIdentifier(String identifier) {
            mIdentifier = identifier;
            return this;
        }

        public Builder setLogDirPath(String logDirPath) {
            mLogDirPath = logDirPath;
            return this;
        }

        public Builder setLogZipFilePath(String zipFilePath) {
            mZipFilePath = zipFilePath;
            return this;
        }

        public Builder setMaxLogZipFileSize(long maxSize) {
            mMaxZipFileSize = maxSize;
            return this;
        }

        public Builder setOnZipFileSizeExceedListener(OnZipFileSizeExceedListener listener) {
            mListener = listener;
            return this;
        }

        public LogFileResolver build() {
            return new LogFileResolver(this);
        }
    }
}
