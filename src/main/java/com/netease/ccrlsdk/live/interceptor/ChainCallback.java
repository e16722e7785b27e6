/*
 * Callback an interceptor uses to report its outcome to the chain that started it.
 */
package com.netease.ccrlsdk.live.interceptor;

/**
 * How an interceptor ends: proceed to the next one, or fail with a reason (shown when showTips;
 * ending the chain when interrupt, else going on to the next one).
 */
public interface ChainCallback {

    void proceed();

    void fail(String reason, boolean showTips, boolean interrupt);
}
