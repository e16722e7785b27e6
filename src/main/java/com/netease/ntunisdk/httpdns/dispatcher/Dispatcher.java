/*
 * Queues Call objects and runs them on a small thread pool. put() adds a call to a queue bounded
 * at 50; when it is full the call's parent task callback gets code 1 with the domain. start()
 * creates a fixed pool of two threads and one consumer thread that blocks on the queue and submits
 * each call to the pool until the status is STOPPED, then shuts the pool down. stop(), reset() and
 * getStatus() set or read the shared status field that start() and the consumer check.
 */
package com.netease.ntunisdk.httpdns.dispatcher;

import android.util.Log;

import com.netease.ntunisdk.httpdns.Call;
import com.netease.ntunisdk.httpdns.utils.LogUtil;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONObject;

//请求队列
public class Dispatcher
{
    private static final String TAG = "Dispatcher";

    private static Dispatcher sDispatcher = null;

    //调用队列
    private BlockingQueue<Call> mCallQueue = new LinkedBlockingQueue<Call>(50);

    private static final int INIT = 0;
    private static final int START = 2;
    private static final int STOPPED = 5;
    /**
     * start() only refuses when this is START, so it also launches a new consumer from INIT or
     * STOPPED.
     */
    private int mStatus = INIT;

    //线程池大小
    private int mExecutorServiceQueueSize = 2;
    private ExecutorService mExs = null;

    private Dispatcher()
    {

    }

    public static Dispatcher getInstance()
    {
        if (sDispatcher == null)
        {
            sDispatcher = new Dispatcher();
        }
        return sDispatcher;
    }

    /**
     * 添加任务
     */
    public void put(Call call)
    {
        LogUtil.i(TAG, "Dispatcher [add]");
        if (mCallQueue != null && call != null)
        {
            LogUtil.i(TAG, "Dispatcher [add] call");
            try
            {
                mCallQueue.add(call); //队列已满时add会抛出异常
            }
            catch (Exception e)
            {
                LogUtil.i(TAG, "Dispatcher [add] Exception1=" + e.toString());

                e.printStackTrace();

                //队列添加时，抛出异常情况
                JSONObject result = new JSONObject(); //　请求的结果对象
                // The failure result carries only the domain; a failure building it is logged and
                // the callback still fires with what was put.
                try
                {
                    result.put("domain", call.getmParentTask().getmDomain());
                }
                catch (Exception e2)
                {
                    LogUtil.i(TAG, "Dispatcher [add] Exception2="
                            + e2.toString());
                }

                //回调失败结果
                call.getmParentTask().getmCallBack().onResult(1, result);
            }
        }
        else
        {
            LogUtil.i(TAG, "Dispatcher [add] mCallQueue is null");
        }
    }

    /**
     * 调度开始
     */
    public void start()
    {
        LogUtil.i(TAG, "Dispatcher [start] mStatus=" + mStatus);

        if (mStatus == START)
        {
            //线程池正在执行
            LogUtil.i(TAG, "Dispatcher [start] 线程池正在进行中");
        }
        else
        {
            //线程池未开启后，创建线程池
            if (mExs == null)
            {
                mExs = Executors
                        .newFixedThreadPool(mExecutorServiceQueueSize);
            }

            //修改线程状态
            mStatus = START;

            //线程开启
            Thread t = new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        // 从任务队列中取出一个任务
                        while (mCallQueue != null)
                        {
                            // Blocks until a call arrives, so stop() takes effect only when the
                            // next call is taken.
                            Call c = mCallQueue.take();
                            // LinkedBlockingQueue never yields null, so this exits on STOPPED; the
                            // call just taken is then neither run nor called back.
                            if (c != null && mStatus != STOPPED)
                            {
                                //队列中成功出元素后，将任务，丢在队列中执行
                                mExs.submit(c);
                                LogUtil.i(
                                        TAG,
                                        "Dispatcher [start] set timeout="
                                                + c.getmParentTask().getmTimeout());
                            }
                            else
                            {
                                break;
                            }
                        }
                    }
                    catch (Exception e)
                    {
                        LogUtil.i(TAG, "Dispatcher [start] Exception="
                                + e.toString());
                        e.printStackTrace();
                    }

                    //关闭线程池
                    if (mExs != null && !mExs.isShutdown())
                    {
                        mExs.shutdown();
                        mExs = null;
                    }
                }
            });
            t.setName("httpdns dispacher");
            t.start();
        }
    }

    /**
     * 重置
     */
    public void reset()
    {
        Log.i(TAG, "恢复默认状态");
        // Back to INIT, which lets start() launch the consumer again.
        this.mStatus = INIT;
    }

    /**
     * 停止
     */
    public void stop()
    {
        // Seen by the consumer only after its next take(), so it may stay blocked with the pool
        // alive until another call is put.
        this.mStatus = STOPPED;
    }

    /**
     * 获取状态
     */
    public int getStatus()
    {
        return this.mStatus;
    }
}
