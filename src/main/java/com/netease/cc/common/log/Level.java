/*
 * Maps a level number to its name: 4 gives "INFO" and 7 gives "ASSERT", and a number outside 2 to
 * 7 comes back as its digits.
 */
package com.netease.cc.common.log;

/**
 * Log levels, with the same numbers as android.util.Log (2 = VERBOSE ... 7 = ASSERT).
 */
public final class Level {

    private static final String[] NAMES = {"VERBOSE", "DEBUG", "INFO", "WARN", "ERROR", "ASSERT"};

    public static String getLevelName(int level) {
        return level >= 2 && level <= 7 ? NAMES[level - 2] : String.valueOf(level);
    }
}
