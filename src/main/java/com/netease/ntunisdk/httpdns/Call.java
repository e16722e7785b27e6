/*
 * Runs one domain's HTTP-DNS lookup on the thread that executes run and reports to the task's
 * callback once at the end. Task carries the domain, callback and timeout that HttpDNSProxy
 * packed. run asks the servers in array order. The response handler is a closure over this Call;
 * when it stores a non-empty ips array in mIps, that both stops the loop and marks success. The
 * callback gets the domain in every result; ips is added and the code set to 0 only when some
 * server answered with addresses.
 */
package com.netease.ntunisdk.httpdns;

import com.netease.ntunisdk.httpdns.net.NetHttpdnsResquest;
import com.netease.ntunisdk.httpdns.net.NetProxy;
import com.netease.ntunisdk.httpdns.net.NetResponseHandler;
import com.netease.ntunisdk.httpdns.utils.LogUtil;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One domain's query, run by the Dispatcher's pool: asks each HTTP-DNS server in turn
 * (GET http://server/d?dn=domain, the service's name in the Host header) until one answers
 * {"ips":[...]}, then tells the task's callback: code 0 with the addresses, 1 with the domain.
 */
public class Call implements Runnable
{
    private static final String TAG = "Call";

    //HTTP-DNS服务的域名，放在Host头
    private static final String HOST = "httpdns.vendor.example";

    private Task mParentTask;

    private JSONArray mServers;

    //服务器给出的地址
    private JSONArray mIps;

    public Call(Task task, JSONArray servers)
    {
        mParentTask = task;
        mServers = servers;
    }

    public Task getmParentTask()
    {
        return mParentTask;
    }

    @Override
    public void run()
    {
        String domain = mParentTask.mDomain;
        LogUtil.i(TAG, "Call [run] domain=" + domain + ", servers=" + mServers);
        JSONObject result = new JSONObject();
        // The code stays 1 unless a server's addresses were stored. With a null or empty server
        // list, no request is made and the callback hears 1 with only the domain.
        int code = 1;
        try
        {
            result.put("domain", domain);
            // mIps is checked before each server, so a server is asked only while no earlier
            // handler has stored addresses by then.
            for (int i = 0; mIps == null && mServers != null && i < mServers.length(); i++)
            {
                NetHttpdnsResquest request = new NetHttpdnsResquest("http://" + mServers.getString(i) + "/d",
                        HOST, "GET", (HashMap<String, Object>) null, null);
                HashMap<String, Object> params = new HashMap<String, Object>();
                params.put("dn", domain);
                request.setmParams(params);
                // The task's one timeout bounds both connecting and reading for each server in
                // turn.
                request.setmConnectTimeOut(mParentTask.mTimeout);
                request.setmReadTimeOut(mParentTask.mTimeout);
                request.setmNetResponseHandler(new NetResponseHandler()
                {
                    @Override
                    public void onHandle(int statusCode, String body)
                    {
                        LogUtil.i(TAG, "Call [onHandle] code=" + statusCode + ", body=" + body);
                        try
                        {
                            // A non-200 status, including the 1 that marks a failed request, gives
                            // null. An empty array is treated the same way, so the next server is
                            // tried.
                            JSONArray ips = 200 == statusCode ? new JSONObject(body).getJSONArray("ips") : null;
                            mIps = ips != null && ips.length() > 0 ? ips : null;
                        }
                        catch (JSONException e)
                        {
                            // An unparsable body or a missing ips key ends up here and leaves mIps
                            // null.
                            LogUtil.w(TAG, "Call [onHandle] JSONException=" + e.toString());
                        }
                    }
                });
                NetProxy.getInstance().sendRequest(request);
            }
            if (mIps != null)
            {
                result.put("ips", mIps);
                code = 0;
            }
        }
        catch (JSONException e)
        {
            // A JSONException in the loop, such as a server entry that getString rejects, ends the
            // attempts and still falls through to the callback with code 1.
            LogUtil.w(TAG, "Call [run] JSONException=" + e.toString());
        }
        // This runs on whichever thread executes run, so the callback must not assume the main
        // thread.
        mParentTask.mCallBack.onResult(code, result);
    }

    /**
     * What the game asked for one domain.
     */
    public static class Task
    {
        /**
         * These fields are read directly by the enclosing Call; the timeout is in milliseconds, as
         * taken from the request's timeout field.
         */
        private String mDomain;
        private HttpDnsCallBack mCallBack;
        private int mTimeout;

        public Task(String domain, HttpDnsCallBack callBack, int timeout)
        {
            mDomain = domain;
            mCallBack = callBack;
            mTimeout = timeout;
        }

        public String getmDomain()
        {
            return mDomain;
        }

        public HttpDnsCallBack getmCallBack()
        {
            return mCallBack;
        }

        public int getmTimeout()
        {
            return mTimeout;
        }
    }
}
