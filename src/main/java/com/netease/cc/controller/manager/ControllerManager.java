package com.netease.cc.controller.manager;

import android.util.Log;

import com.netease.cc.common.tcp.TcpClient;

/** Starts and releases the controllers' channel to the live server. */
public final class ControllerManager {

    private static final String TAG = "ControllerManager";

    public static void init() {
        init("");
    }

    public static void init(String reason) {
        Log.i(TAG, "init " + reason);
        TcpClient.getInstance().connect();
    }

    public static void release() {
        Log.i(TAG, "release");
        TcpClient.getInstance().close();
    }
}
