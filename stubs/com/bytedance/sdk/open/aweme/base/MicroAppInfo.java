// Stand-in for the Douyin open SDK: the mini-program a share opens, kept as the extras handed on.
package com.bytedance.sdk.open.aweme.base;

import android.os.Bundle;

public class MicroAppInfo {
    public final Bundle mExtras = new Bundle();

    public void setAppTitle(String title) {
        mExtras.putString("title", title);
    }

    public void setDescription(String description) {
        mExtras.putString("description", description);
    }

    public void setAppId(String appId) {
        mExtras.putString("app_id", appId);
    }

    public void setAppUrl(String url) {
        mExtras.putString("app_url", url);
    }
}
