/*
 * Static slot for the SDK instance; each register call replaces it.
 */
package com.netease.cc.utils;

/**
 * The SDK the foundation serves.
 */
public final class SdkRegistry {

    public static Object sdk;

    public static void register(Object instance) {
        sdk = instance;
    }
}
