package com.netease.ntunisdk.base;

/**
 * Hears an order once the channel has set its status.
 */
public interface OnOrderCheckListener {
    void orderCheckDone(OrderInfo order);
}
