package com.netease.ntunisdk.base;

/**
 * Hears whether a share went out.
 */
public interface OnShareListener {
    void onShareFinished(boolean success);
}
