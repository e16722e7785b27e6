package com.netease.ntunisdk.adv2;

/**
 * One ad of a channel, made by its NewAdListener: AdvUtil.process loads or shows it.
 */
public interface AdCommonInterface {
    void load(AdUnit au);

    void show(AdUnit au);
}
