/*
 * Lifecycle hooks that map controller start and stop onto TcpClient's connect and close; both only
 * queue work on TcpClient's io thread and return at once.
 */
package com.netease.cc.controller.manager;

import com.netease.cc.common.log.CLog;

import com.netease.cc.common.tcp.TcpClient;

/** Starts and releases the controllers' channel to the live server. */
public final class ControllerManager {

    private static final String TAG = "ControllerManager";

    public static void init() {
        // The no-argument form logs an empty reason.
        init("");
    }

    public static void init(String reason) {
        CLog.i(TAG, "init " + reason);
        TcpClient.getInstance().connect();
    }

    public static void release() {
        CLog.i(TAG, "release");
        TcpClient.getInstance().close();
    }
}
