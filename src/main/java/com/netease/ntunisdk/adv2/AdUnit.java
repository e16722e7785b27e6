package com.netease.ntunisdk.adv2;

/**
 * An ad unit as AdvUtil keeps it: its type, the ad made for it and when its ad last finished (sent
 * to the ad-confirm service).
 */
public class AdUnit {
    final String type;
    final AdCommonInterface ad;
    long finishTime;

    AdUnit(String type, AdCommonInterface ad) {
        this.type = type;
        this.ad = ad;
    }

    public void markFinishTime() {
        finishTime = System.currentTimeMillis();
    }
}
