/*
 * A single global debug flag, false until some code sets it; ModulesManager reads it.
 */
package com.netease.ntunisdk.modules.base.utils;

/**
 * Switch of the modules' debug logging.
 */
public class LogModule {
    public static boolean isDebug;
}
