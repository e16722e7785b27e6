/*
 * Keeps a JSON configuration holding "mainland" and "oversea" address lists and refreshes it from
 * a server. start() runs its body once per instance: it reads the config from a fixed file in the
 * app's external cache directory, or uses the built-in default and writes that to the file, then
 * calls exec() once. exec() sends a GET through NetProxy on a new thread, and the response reaches
 * handler, which writes a non-empty 200 body back to the same file or, on any other status,
 * requests again. getConfigContent() serves the loaded text, falling back to the default when none
 * was loaded.
 */
package com.netease.ntunisdk.httpdns.anycast;

import android.content.Context;
import android.net.http.Headers;
import android.text.TextUtils;

import com.netease.ntunisdk.httpdns.HttpDNSProxy;
import com.netease.ntunisdk.httpdns.net.NetProxy;
import com.netease.ntunisdk.httpdns.net.NetRequest;
import com.netease.ntunisdk.httpdns.net.NetResponseHandler;
import com.netease.ntunisdk.httpdns.net.NetHttpdnsResquest;
import com.netease.ntunisdk.httpdns.utils.LogUtil;
import com.netease.ntunisdk.httpdns.utils.Utils;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnyCastProxy
{
    private static final String TAG = "AnyCastProxy";

    /**
     * Lazily created by getInstance() on its first call and kept for the process, so the once-only
     * flags below apply process-wide.
     */
    private static AnyCastProxy sAnyCastProxy = null;

    //是否已发起配置更新请求
    private boolean mHasUpdate = false;
    /**
     * Guards start() so its body runs once; later calls only log.
     */
    private boolean mHasStart = false; //是否已启动

    /**
     * Text as loaded by start(); only start() assigns it, so a body that handler writes to the
     * file is not seen by getConfigContent() on this instance.
     */
    private String mConfigContent = null;
    /**
     * Retry budget shared by every response handled by handler; it is never restored, so at most
     * three extra requests are sent in total.
     */
    private int reStartCount = 3;

    private AnyCastProxy()
    {

    }

    public static AnyCastProxy getInstance()
    {
        if (sAnyCastProxy == null)
        {
            sAnyCastProxy = new AnyCastProxy();
        }
        return sAnyCastProxy;
    }

    //启动AnyCast
    public void start()
    {
        LogUtil.i(TAG, "AnyCastProxy [start] start");
        LogUtil.i(TAG, "AnyCastProxy [start] hasStart=" + mHasStart);
        if (!mHasStart)
        {
            // Set before the context check, so a start() that finds no context is not retried by a
            // later call.
            mHasStart = true;
            Context context = HttpDNSProxy.getInstance().getmContext();
            if (context == null) {
                LogUtil.i(TAG, "AnyCastProxy [start] context error");

                return;
            }
            // Stays null when the external cache directory is missing or looking it up throws; the
            // branch below then uses the default config.
            File mFile = null;
            try
            {
                File mExternalCacheDirFile = context.getExternalCacheDir();
                if (mExternalCacheDirFile == null || !mExternalCacheDirFile.exists())
                {

                }
                else
                {
                    //文件路径
                    mFile = new File(mExternalCacheDirFile.getAbsolutePath() + File.separator + "netease_httpdns_config_file.txt");
                    LogUtil.i(TAG, "AnyCastProxy [start]  mFile path=" + mFile.getAbsolutePath());
                }
            }
            catch (Exception e)
            {
                LogUtil.w(TAG, "AnyCastProxy [start] Exception=" + e.toString());

            }
            if (mFile == null)
            {
                //获取默认的网络请求配置
                JSONObject mConfig = getDefaultConfigContent();
                mConfigContent = mConfig.toString();
                LogUtil.w(TAG, "AnyCastProxy [start] mFile is null");

                // Returning here also skips exec(), so no refresh is requested when there is no
                // file location.
                return;
            }
            // An existing but empty file gives an empty mConfigContent, which getConfigContent()
            // then replaces with the default.
            if (mFile.exists())
            {
                LogUtil.i(TAG, "AnyCastProxy [start] 读取配置文件内容");
                String content = Utils.file2Info(mFile.getAbsolutePath());
                mConfigContent = content;
            }
            // Re-checked rather than using else because the read above does not create the file; a
            // missing file is seeded with the default so later reads find it.
            if (!mFile.exists())
            {
                LogUtil.i(TAG, "AnyCastProxy [start] 文件不存在，使用默认数据落地文件");
                //获取默认的网络请求配置
                JSONObject mConfig = getDefaultConfigContent();
                if (!TextUtils.isEmpty(mConfig.toString()))
                {
                    mConfigContent = mConfig.toString();
                }
                //将默认配置写入文件
                Utils.info2File(mConfig.toString(), mFile.getAbsolutePath(), false);
            }
            //判断是否首次更新配置文件
            if (!mHasUpdate)
            {
                mHasUpdate = true;
                exec();
            }
        }
        else
        {
            LogUtil.w(TAG, "AnyCastProxy [Thread] 配置文件已经获取，无需再次获取，直接跳过AnyCast ip流程");
        }
        LogUtil.i(TAG, "AnyCastProxy [start] mConfigContent=" + mConfigContent);
    }

    //执行请求任务
    private void exec()
    {
        // Each call makes a new thread, so a retry from handler runs apart from the thread that
        // received the failed response.
        Thread t = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                LogUtil.w(TAG, "AnyCastProxy [Thread] 发起网络请求，请求配置，并更新到本地");

                String url = "https://dns.update.vendor.example/hdserver";
                String contentType = "";
                String method = "GET"; //请求方法
                Headers headers = null;

                //创建请求对象
                NetRequest mRequest = new NetHttpdnsResquest(url, contentType,
                        method, headers, null);
                // The response, including the status code used for retries, is delivered to
                // handler rather than returned here.
                mRequest.setmNetResponseHandler(handler);

                LogUtil.i(TAG, "AnyCastProxy [Thread] request="
                        + mRequest.toString());

                //调用执行请求操作
                NetProxy.getInstance().sendRequest(mRequest);
            }
        });
        t.setName("AnyCastProxy");
        t.start();
    }

    //获取默认的网络请求配置
    private JSONObject getDefaultConfigContent()
    {
        // Builds {"mainland":[...],"oversea":[...]} with one address in each array; used both as
        // the seed file content and as the fallback text.
        JSONObject mConfig = new JSONObject();
        try
        {
            JSONArray mMainlandArr = new JSONArray();
            mMainlandArr.put("203.0.113.4");
            mConfig.put("mainland", mMainlandArr);

            JSONArray mOverseaArr = new JSONArray();
            mOverseaArr.put("203.0.113.28");
            mConfig.put("oversea", mOverseaArr);
        }
        catch (JSONException e)
        {
            mConfig = null;
            LogUtil.w(TAG, "AnyCastProxy [getDefaultConfigContent] JSONException="
                    + e.toString());
        }
        return mConfig;
    }

    //网络请求结果回调
    NetResponseHandler handler = new NetResponseHandler()
    {

        @Override
        public void onHandle(int statusCode, String result)
        {
            LogUtil.i(TAG, "AnyCastProxy [handler] [onHandle] code="
                    + statusCode + ", info=" + result);

            // Only a 200 with a non-empty body is stored; an empty 200 body neither updates the
            // file nor triggers a retry.
            if (200 == statusCode)
            {
                // 200 请求正常，获取数据，进行数据落地

                if (TextUtils.isEmpty(result))
                {

                }
                else
                {
                    // 数据非空
                    //当前数据，进行落地
                    //获取文件夹
                    File mExternalCacheDirFile = HttpDNSProxy.getInstance().getmContext().getExternalCacheDir();
                    // 文件夹判断
                    if (mExternalCacheDirFile == null || !mExternalCacheDirFile.exists())
                    {

                    }
                    else
                    {
                        //非空
                        LogUtil.i(TAG, "AnyCastProxy [handler] [onHandle] 落地配置文件");
                        // Same path that start() reads, so the stored body is picked up by start()
                        // on a later instance.
                        File mFile = new File(mExternalCacheDirFile.getAbsolutePath() + File.separator + "netease_httpdns_config_file.txt");
                        Utils.info2File(result, mFile.getAbsolutePath(), true);
                    }
                }
            }
            else
            {
                //有失败情况
                if (reStartCount > 0)
                {
                    //重试3次
                    // Each non-200 response starts one more request while reStartCount is above
                    // zero, so the count of 3 limits the chain of retries. It is counted down
                    // before the retry's thread starts, which then reads the new count.
                    reStartCount--;
                    exec();
                }
                LogUtil.i(TAG, "AnyCastProxy [handler] [onHandle] 落地配置文件");
            }
        }
    };

    //获取配置的JSON数据
    public String getConfigContent()
    {
        LogUtil.w(TAG, "AnyCastProxy [getConfigContent]");
        String content = "";
        // Covers a start() that has not run, returned early on a null context, or read an empty
        // file.
        if (TextUtils.isEmpty(mConfigContent))
        {
            LogUtil.w(TAG, "AnyCastProxy [getConfigContent] 结果为空，直接采用默认配置数据");

            //获取默认的配置数据
            JSONObject mConfig = getDefaultConfigContent();
            content = mConfig.toString();
        }
        else
        {
            content = mConfigContent;
        }
        return content;

    }
}
