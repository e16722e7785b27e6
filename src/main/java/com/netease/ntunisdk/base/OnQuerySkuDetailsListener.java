package com.netease.ntunisdk.base;

/**
 * Hears the product details that a channel's store query returns.
 */
public interface OnQuerySkuDetailsListener {
    void querySkuDetailsFinished(String details);
}
