/*
 * Holder that TcpClient's reader passes to each TcpResponseHandler.onResponse.
 */
package com.netease.cc.common.tcp;

import org.json.JSONObject;

/** A reply from the live server: its JSON body, null when the body was not JSON. */
public class JsonData {

    public JSONObject mJsonData;
}
