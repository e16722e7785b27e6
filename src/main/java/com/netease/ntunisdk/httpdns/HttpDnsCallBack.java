/*
 * Receives the per-domain result of an HTTP-DNS lookup, once for each queued domain.
 */
package com.netease.ntunisdk.httpdns;

import org.json.JSONObject;

/**
 * Hears the answer for one domain: code 0 with its addresses, 1 on failure.
 */
public interface HttpDnsCallBack
{
    void onResult(int code, JSONObject result);
}
