/*
 * Serves as one output of a Logger: each line goes to android.util.Log, a FileAppender or both, as
 * the builder set. The builder's defaults are all false and null, so an appender built with
 * nothing set writes nowhere.
 */
package com.netease.cc.common.log;

import java.util.Locale;

/**
 * Writes a line to the console and/or through its FileAppender. Without formatInstantly the file
 * line is formatted on the file appender's thread.
 */
public final class CCAppender {

    private final boolean mLog2Console;
    private final boolean mLog2File;
    private final boolean mFormatInstantly;
    private final FileAppender mFileAppender;

    private CCAppender(Builder b) {
        mLog2Console = b.mLog2Console;
        mLog2File = b.mLog2File;
        mFormatInstantly = b.mFormatInstantly;
        mFileAppender = b.mFileAppender;
    }

    void append(final int level, final String tag, final String format, final Object[] args) {
        if (mLog2Console) {
            // The console line is always formatted on the caller's thread.
            android.util.Log.println(level, tag, CLog.format(format, args));
        }
        // File output needs both the flag and an appender; if either is missing, it is skipped.
        if (mLog2File && mFileAppender != null) {
            // Taken now, so the file line carries the time of the call even when it is formatted
            // later.
            final long time = System.currentTimeMillis();
            // Formatting happens in toString, which runs when the FileAppender appends the object
            // to its buffer. The line holds the date and time with milliseconds, then LEVEL/tag:
            // message, such as "INFO/tag: text" for level 4.
            Object line = new Object() {
                @Override
                public String toString() {
                    return String.format(Locale.US, "%tF %<tT.%<tL %s/%s: %s", time, Level.getLevelName(level), tag,
                            CLog.format(format, args));
                }
            };
            // With formatInstantly the string is built here; otherwise the object itself is queued
            // and turned into text on the file thread.
            mFileAppender.append(level, mFormatInstantly ? line.toString() : line);
        }
    }

    void flush(boolean sync) {
        if (mFileAppender != null) {
            mFileAppender.flush(sync);
        }
    }

    public static final class Builder {
        private boolean mLog2Console;
        private boolean mLog2File;
        private boolean mFormatInstantly;
        private FileAppender mFileAppender;

        public Builder setLog2Console(boolean log2Console) {
            mLog2Console = log2Console;
            return this;
        }

        public Builder setLog2File(boolean log2File) {
            mLog2File = log2File;
            return this;
        }

        public Builder setFormatInstantly(boolean formatInstantly) {
            mFormatInstantly = formatInstantly;
            return this;
        }

        public Builder setFileAppender(FileAppender fileAppender) {
            mFileAppender = fileAppender;
            return this;
        }

        public CCAppender build() {
            return new CCAppender(this);
        }
    }
}
