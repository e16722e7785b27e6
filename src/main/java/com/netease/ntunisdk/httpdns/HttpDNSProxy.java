/*
 * Singleton front of the HTTP-DNS client. init must run first: it starts AnyCastProxy, whose
 * config content httpdns later parses, and the Dispatcher that runs the queued Calls. Each httpdns
 * request picks one server list by area and queues one Call per domain. All those Calls share that
 * list and the caller's callback, so the callback fires once per domain.
 */
package com.netease.ntunisdk.httpdns;

import android.content.Context;
import android.text.TextUtils;

import com.netease.ntunisdk.httpdns.anycast.AnyCastProxy;
import com.netease.ntunisdk.httpdns.dispatcher.Dispatcher;
import com.netease.ntunisdk.httpdns.utils.LogUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Entry of the HTTP-DNS client: init loads the server addresses (AnyCastProxy) and starts the
 * Dispatcher; httpdns queues one Call per domain of {"domains":[...], "area":..., "timeout":ms}.
 */
public class HttpDNSProxy
{
    private static final String TAG = "HttpDNSProxy";

    private static HttpDNSProxy sHttpDNSProxy = null;

    private Context mContext = null;

    //区域，空或"0"为默认区域
    private String mArea = "";

    private HttpDNSProxy()
    {

    }

    public static HttpDNSProxy getInstance()
    {
        if (sHttpDNSProxy == null)
        {
            sHttpDNSProxy = new HttpDNSProxy();
        }
        return sHttpDNSProxy;
    }

    public void init(Context context)
    {
        LogUtil.i(TAG, "HttpDNSProxy [init]");
        mContext = context;
        AnyCastProxy.getInstance().start();
        Dispatcher.getInstance().start();
    }

    public void httpdns(JSONObject params, HttpDnsCallBack callBack) throws JSONException
    {
        // optString gives an empty string when area is absent, which selects the default region.
        mArea = params.optString("area");
        //默认区域用mainland的地址，其他区域用oversea的地址
        JSONObject config = new JSONObject(AnyCastProxy.getInstance().getConfigContent());
        // Example: area "0" or no area reads the mainland array, while area "2" reads oversea. A
        // missing key yields null servers, and each Call then reports failure without sending
        // anything.
        JSONArray servers = config.optJSONArray(TextUtils.isEmpty(mArea) || "0".equals(mArea) ? "mainland" : "oversea");
        LogUtil.i(TAG, "HttpDNSProxy [httpdns] area=" + mArea + ", servers=" + servers);

        // A missing domains array throws here, after mArea has already been updated but before any
        // Call is queued.
        JSONArray domains = params.getJSONArray("domains");
        for (int i = 0; i < domains.length(); i++)
        {
            // The timeout defaults to 5000 ms and is read again for each domain, though the value
            // is the same for all of them.
            Call.Task task = new Call.Task(domains.getString(i), callBack, params.optInt("timeout", 5000));
            Dispatcher.getInstance().put(new Call(task, servers));
        }
    }

    public Context getmContext()
    {
        return mContext;
    }

    public String getmArea()
    {
        return mArea;
    }
}
