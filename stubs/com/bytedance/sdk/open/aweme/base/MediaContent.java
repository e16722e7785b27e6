// Stand-in for the Douyin open SDK: the media of a share, an ImageObject or a VideoObject.
package com.bytedance.sdk.open.aweme.base;

public class MediaContent {
    public Object mMediaObject;
}
