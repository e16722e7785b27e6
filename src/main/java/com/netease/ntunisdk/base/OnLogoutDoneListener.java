package com.netease.ntunisdk.base;

/**
 * Hears a channel's logout result: 0 is success.
 */
public interface OnLogoutDoneListener {
    void logoutDone(int code);
}
