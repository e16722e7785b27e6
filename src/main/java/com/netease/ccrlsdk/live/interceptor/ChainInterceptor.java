/*
 * Contract for one open-live check, started by intercept and stopped by cancel.
 */
package com.netease.ccrlsdk.live.interceptor;

/**
 * One check of the open-live chain.
 */
public interface ChainInterceptor {

    void intercept(ChainCallback callback);

    void cancel();
}
