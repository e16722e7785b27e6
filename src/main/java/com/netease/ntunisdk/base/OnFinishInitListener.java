package com.netease.ntunisdk.base;

/**
 * Hears the end of a channel's init: 0 is success.
 */
public interface OnFinishInitListener {
    void finishInit(int code);
}
