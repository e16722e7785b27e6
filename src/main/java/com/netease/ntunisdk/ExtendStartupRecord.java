package com.netease.ntunisdk;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's startup record: when the game last came to the front (rewritten on every resume) and
 * how many times its Activity restarted since the process began.
 */
public final class ExtendStartupRecord {
    private static long mResumeTime;
    private static int mRestartCount;

    private ExtendStartupRecord() {
    }

    public static synchronized void rewrite() {
        mResumeTime = System.currentTimeMillis();
    }

    public static synchronized void onRestart() {
        mRestartCount++;
    }

    /** Puts the record into an answer. */
    public static synchronized void putInto(JSONObject answer) throws JSONException {
        answer.put("resumeTime", mResumeTime);
        answer.put("restartCount", mRestartCount);
    }
}
