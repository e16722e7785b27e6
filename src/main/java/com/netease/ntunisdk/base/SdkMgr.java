package com.netease.ntunisdk.base;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Holds the host's main channel, and the channels the host created beside it by their names.
 */
public class SdkMgr {
    private static SdkBase sInst;
    private static final Map<String, SdkBase> sChannels = new LinkedHashMap<String, SdkBase>();

    public static SdkBase getInst() {
        return sInst;
    }

    public static void setInst(SdkBase inst) {
        sInst = inst;
    }

    /** The host hands over a channel it created beside the main one. */
    public static void addChannel(SdkBase channel) {
        sChannels.put(channel.getChannel(), channel);
    }

    static Collection<SdkBase> getChannels() {
        return sChannels.values();
    }
}
