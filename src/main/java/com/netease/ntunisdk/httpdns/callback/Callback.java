/*
 * A single-method hook that hands a JSON result to its listener.
 */
package com.netease.ntunisdk.httpdns.callback;

import org.json.JSONObject;

public interface Callback
{
    void onResult(JSONObject result);
}
