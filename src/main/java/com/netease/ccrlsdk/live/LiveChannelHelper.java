/*
 * Lazily created singleton that turns channel calls into JSON bodies sent through TcpClient. Each
 * call carries the caller's tag, so removeRequest can drop every call made under that tag.
 */
package com.netease.ccrlsdk.live;

import com.netease.cc.common.tcp.TcpClient;
import com.netease.cc.common.tcp.helper.TcpResponseHandler;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The live server's channel commands over the TCP channel (sid 6): cid 1 reads a channel's voice
 * mode (the reply's modeMap is keyed by channel id), cid 2 sets it.
 */
public final class LiveChannelHelper {

    private static final short SID_CHANNEL = 6;
    /** The voice mode in which anyone on the mic may speak. */
    public static final int MODE_MIC_SPEECH = 3;

    private static LiveChannelHelper mInstance;

    public static LiveChannelHelper getInstance() {
        if (mInstance == null) {
            synchronized (LiveChannelHelper.class) {
                if (mInstance == null) {
                    mInstance = new LiveChannelHelper();
                }
            }
        }
        return mInstance;
    }

    public void getChannelVoiceMode(String tag, int channelId, TcpResponseHandler handler) {
        // There is no mode argument, so the body carries only channelId.
        send((short) 1, channelId, null, tag, handler);
    }

    public void changeChannelModeToMicSpeech(String tag, int channelId, TcpResponseHandler handler) {
        send((short) 2, channelId, MODE_MIC_SPEECH, tag, handler);
    }

    public void removeRequest(String tag) {
        TcpClient.getInstance().removeRequest(tag);
    }

    /**
     * For channel 42 with cid 2, the frame is sid 6, cid 2 and a body with channelId 42 and mode
     * 3; the handler hears the reply or the timeout on the main thread.
     */
    private void send(short cid, int channelId, Integer mode, String tag, TcpResponseHandler handler) {
        Map<String, Object> body = new HashMap<>();
        body.put("channelId", channelId);
        if (mode != null) {
            body.put("mode", mode);
        }
        TcpClient.getInstance().send(SID_CHANNEL, cid, new JSONObject(body), tag, handler);
    }
}
