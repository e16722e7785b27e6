package com.netease.ntunisdk.base;

/**
 * Holds the host's main channel.
 */
public class SdkMgr {
    private static SdkBase sInst;

    public static SdkBase getInst() {
        return sInst;
    }

    public static void setInst(SdkBase inst) {
        sInst = inst;
    }
}
