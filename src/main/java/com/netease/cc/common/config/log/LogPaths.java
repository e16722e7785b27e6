/*
 * Derives the log zip's path from the log directory's path once, at class load: "/x/logs" gives
 * "/x/logs.zip".
 */
package com.netease.cc.common.config.log;

import com.netease.cc.constants.AppPaths;

public final class LogPaths {

    /**
     * The zip of the log files, beside the log directory.
     */
    public static String zipFilePath = AppPaths.logDirPath + ".zip";
}
