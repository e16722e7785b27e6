/*
 * An immutable event that carries one flag, set at construction.
 */
package com.netease.cc.common.event;

/**
 * Posted on EventBus when the app enters (true) or leaves (false) the background.
 */
public final class BackgroundEvent {

    public final boolean isBackground;

    public BackgroundEvent(boolean isBackground) {
        this.isBackground = isBackground;
    }
}
