/*
 * No-op Callback: onResult ignores the JSON result it receives.
 */
package com.netease.ntunisdk.httpdns.callback;

import org.json.JSONObject;

public class HttpDNSCallback implements Callback
{

    @Override
    public void onResult(JSONObject result)
    {
    }
}
