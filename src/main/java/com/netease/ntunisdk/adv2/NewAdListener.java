package com.netease.ntunisdk.adv2;

/**
 * Makes a channel's ad for an ad unit id and a type (AdvUtil.TYPE_...).
 */
public interface NewAdListener {
    AdCommonInterface newAdv(String adUnitId, String type);
}
