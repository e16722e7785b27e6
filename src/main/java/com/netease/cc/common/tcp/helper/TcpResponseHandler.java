/*
 * Base class for TcpClient callbacks; both methods run on the main thread, and a subclass that
 * doesn't override onTimeout gets only a log line.
 */
package com.netease.cc.common.tcp.helper;

import com.netease.cc.common.log.CLog;

import com.netease.cc.common.tcp.JsonData;

/** Hears, on the main thread, the reply to one TcpClient request or its timeout. */
public abstract class TcpResponseHandler {

    /**
     * jsonData is never null, but its mJsonData is null when the reply wasn't a JSON object.
     */
    public abstract void onResponse(String actionTag, short sid, short cid, JsonData jsonData);

    public void onTimeout(String actionTag, short sid, short cid) {
        CLog.i("TcpResponseHandler", "timeout " + actionTag + " sid=" + sid + " cid=" + cid);
    }
}
