package com.netease.ccrlsdk.live.model;

/**
 * Posted on EventBus to the open-live chain's screen; type 2: screen-capture permission missing.
 */
public final class LiveChainEvent {

    public final int type;
    public String reason;

    public LiveChainEvent(int type) {
        this.type = type;
    }
}
