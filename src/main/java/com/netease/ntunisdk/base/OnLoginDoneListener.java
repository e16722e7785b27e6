package com.netease.ntunisdk.base;

/**
 * Hears a channel's login result: 0 is success.
 */
public interface OnLoginDoneListener {
    void loginDone(int code);
}
