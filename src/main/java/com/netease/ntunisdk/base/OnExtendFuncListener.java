package com.netease.ntunisdk.base;

/**
 * Hears the JSON replies that a channel sends back for extendFunc.
 */
public interface OnExtendFuncListener {
    void onExtendFuncCall(String json);
}
