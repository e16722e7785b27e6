/*
 * Acts as an open-live chain step that makes sure the current channel is in mic-speech mode before
 * the chain continues. It asks LiveChannelHelper for the channel's voice mode over TCP. If the
 * reported mode differs from MODE_MIC_SPEECH, it sends a second request to switch the channel to
 * that mode. Success on either request hands off to postProceed, while a non-zero result, an empty
 * reply or a timeout ends the chain through callback.fail. Both requests carry the same tag, which
 * is what cancel uses to drop them.
 */
package com.netease.ccrlsdk.live.interceptor;

import com.netease.cc.common.log.CLog;
import com.netease.cc.common.tcp.JsonData;
import com.netease.cc.common.tcp.helper.TcpResponseHandler;
import com.netease.cc.utils.res.ResourceHelper;
import com.netease.cc.utils.thread.DelayedTaskRunner;
import com.netease.ccrecordlivesdk.R;
import com.netease.ccrlsdk.live.LiveChannelHelper;
import com.netease.ccrlsdk.live.LiveInfoManager;

import org.json.JSONObject;

/**
 * 请求开播，检测是否为闭麦模式
 */

public final class CheckChannelModeInterceptor implements ChainInterceptor {

    /**
     * Instance state that survives between intercept calls. The modeMap lookup falls back to the
     * current value, so a reply without this channel's key keeps whatever mode was last seen,
     * starting from MODE_MIC_SPEECH.
     */
    int channelMode = LiveChannelHelper.MODE_MIC_SPEECH;//默认是可以说话状态

    @Override
    public void intercept(final ChainCallback callback) {
        CLog.i("OpenLiveInterceptorChain", "CheckChannelModeInterceptor check channel mode");
        LiveChannelHelper.getInstance().getChannelVoiceMode("CheckChannelModeInterce", LiveInfoManager.getInstance().channelId,
                new TcpResponseHandler() {

                    @Override
                    public void onResponse(String actionTag, short sid, short cid,
                                           JsonData jsonData) {
                        if (jsonData != null && jsonData.mJsonData != null) {
                            CLog.i("OpenLiveInterceptorChain", "CheckChannelModeInterceptor getChannelVoiceMode->" + jsonData.mJsonData);
                            // optInt yields 0 when the key is absent, so a reply without a result
                            // field is treated as success.
                            int result = jsonData.mJsonData.optInt("result");
                            if (result == 0) {
                                JSONObject modeMap = jsonData.mJsonData.optJSONObject("modeMap");
                                if (modeMap != null) {
                                    // The map is keyed by the channel id as a string; for channel
                                    // 123 the lookup reads the entry under key "123".
                                    channelMode = modeMap.optInt(String.valueOf(LiveInfoManager.getInstance().channelId), channelMode);
                                }
                                // Only a channel not already in mic-speech mode needs the switch
                                // request; otherwise the chain proceeds at once.
                                if (channelMode != LiveChannelHelper.MODE_MIC_SPEECH) {
                                    LiveChannelHelper.getInstance().changeChannelModeToMicSpeech("CheckChannelModeInterce", LiveInfoManager.getInstance().channelId, new TcpResponseHandler() {
                                        @Override
                                        public void onResponse(String actionTag, short sid, short cid,
                                                               JsonData jsonData) {
                                            if (jsonData != null && jsonData.mJsonData != null) {
                                                int result = jsonData.mJsonData.optInt("result");
                                                CLog.i("OpenLiveInterceptorChain", "checkChannelModeToMicSpeech onResponse jsonData =%s", jsonData.mJsonData);
                                                // A zero result means the switch was accepted, so
                                                // the chain moves on just as if the mode had already
                                                // been correct.
                                                if (result == 0) {
                                                    postProceed(callback);
                                                } else {
                                                    String reason = jsonData.mJsonData.optString("reason");
                                                    callback.fail(reason, true, true);
                                                }
                                            } else {
                                                // A reply with no JSON body is reported with the
                                                // generic request-error text rather than a server
                                                // reason.
                                                callback.fail(
                                                        ResourceHelper.getString(R.string.ccrlsdk_tips_err_request),
                                                        true,
                                                        true
                                                );
                                            }
                                        }

                                        @Override
                                        public void onTimeout(String actionTag, short sid, short cid) {
                                            // A timeout on either request fails the chain with the
                                            // time-out text instead of a server reason.
                                            super.onTimeout(actionTag, sid, cid);
                                            CLog.i("OpenLiveInterceptorChain", "checkChannelModeToMicSpeech time out");
                                            callback.fail(
                                                    ResourceHelper.getString(R.string.ccrlsdk_tips_time_out),
                                                    true,
                                                    true
                                            );
                                        }
                                    });
                                } else {
                                    postProceed(callback);
                                }
                            } else {
                                // A non-zero result on the mode query stops the chain with the
                                // server's reason text.
                                String reason = jsonData.mJsonData.optString("reason");
                                callback.fail(reason, true, true);
                            }
                        } else {
                            callback.fail(
                                    ResourceHelper.getString(R.string.ccrlsdk_tips_err_request),
                                    true,
                                    true
                            );
                        }
                    }

                    @Override
                    public void onTimeout(String actionTag, short sid, short cid) {
                        super.onTimeout(actionTag, sid, cid);
                        CLog.i("OpenLiveInterceptorChain", "CheckChannelModeInterceptor time out");
                        callback.fail(
                                ResourceHelper.getString(R.string.ccrlsdk_tips_time_out),
                                true,
                                true
                        );
                    }
                });
    }

    @Override
    public void cancel() {
        // Uses the same tag given to both TCP requests, so changing the tag in one place but not
        // here would leave requests uncancelled.
        LiveChannelHelper.getInstance().removeRequest("CheckChannelModeInterce");
    }

    // 通过任务调度继续执行下一个拦截器
    private void postProceed(final ChainCallback callback) {
        // Posting through DelayedTaskRunner runs the next interceptor in a separate task instead
        // of inside the TCP response callback.
        DelayedTaskRunner.post(new Runnable() {
            @Override
            public void run() {
                callback.proceed();
            }
        });
    }
}
