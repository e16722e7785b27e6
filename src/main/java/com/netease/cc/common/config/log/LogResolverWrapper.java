/*
 * Carries one LogFileResolver, fixed at construction, so that it can be stored and passed around
 * as one value.
 */
package com.netease.cc.common.config.log;

import com.netease.cc.common.log.LogFileResolver;

public final class LogResolverWrapper {

    public final LogFileResolver resolver;

    public LogResolverWrapper(LogFileResolver resolver) {
        this.resolver = resolver;
    }
}
