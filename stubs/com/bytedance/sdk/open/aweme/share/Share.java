// Stand-in for the Douyin open SDK: a share request (hashtags, media, mini-program).
package com.bytedance.sdk.open.aweme.share;

import com.bytedance.sdk.open.aweme.base.MediaContent;
import com.bytedance.sdk.open.aweme.base.MicroAppInfo;

import java.util.ArrayList;

public class Share {
    public static class Request {
        public ArrayList<String> mHashTagList;
        public MediaContent mMediaContent;
        public MicroAppInfo mMicroAppInfo;
    }
}
