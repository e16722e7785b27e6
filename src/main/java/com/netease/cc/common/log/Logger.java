/*
 * Passes each log call and each flush to its appenders, in the order they were added.
 */
package com.netease.cc.common.log;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands each line to its appenders.
 */
public final class Logger {

    private final List<CCAppender> mAppenders;

    private Logger(List<CCAppender> appenders) {
        mAppenders = appenders;
    }

    void log(int level, String tag, String format, Object[] args) {
        for (CCAppender appender : mAppenders) {
            appender.append(level, tag, format, args);
        }
    }

    void flush(boolean sync) {
        for (CCAppender appender : mAppenders) {
            appender.flush(sync);
        }
    }

    public static final class Builder {
        private final List<CCAppender> mAppenders = new ArrayList<>();

        public Builder addAppender(CCAppender appender) {
            mAppenders.add(appender);
            return this;
        }

        public Logger build() {
            // The logger keeps the builder's own list, not a copy, so appenders added to the
            // builder afterwards receive lines too.
            return new Logger(mAppenders);
        }
    }
}
