/*
 * Lazily created singleton that records, on start, the wall-clock time in milliseconds and logs
 * it.
 */
package com.netease.cc.statistics;

import com.netease.cc.common.log.CLog;

public final class StatisticsManager {

    private static StatisticsManager mInstance;
    /**
     * Zero until start runs; a second start overwrites it.
     */
    private long mStartTime;

    public static synchronized StatisticsManager getInstance() {
        if (mInstance == null) {
            mInstance = new StatisticsManager();
        }
        return mInstance;
    }

    public void start() {
        mStartTime = System.currentTimeMillis();
        CLog.i("StatisticsManager", "start at %s", mStartTime);
    }
}
