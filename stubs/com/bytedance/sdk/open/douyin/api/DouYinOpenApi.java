// Stand-in for the Douyin open SDK's API: as on a phone, it hands share and authorize requests to
// the Douyin app (package com.ss.android.ugc.aweme) by an Intent started on the Activity, and
// tells whether that app is installed. Nothing is sent when it is not.
package com.bytedance.sdk.open.douyin.api;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import com.bytedance.sdk.open.aweme.authorize.model.Authorization;
import com.bytedance.sdk.open.aweme.base.ImageObject;
import com.bytedance.sdk.open.aweme.base.VideoObject;
import com.bytedance.sdk.open.aweme.share.Share;

public class DouYinOpenApi {
    public static final String DOUYIN_PACKAGE = "com.ss.android.ugc.aweme";
    private static final String TAG = "DouYinOpenApi";
    private final Activity mActivity;
    private final String mClientKey;

    public DouYinOpenApi(Activity activity, String clientKey) {
        mActivity = activity;
        mClientKey = clientKey;
    }

    /**
     * True for any installed version; the real SDK also checks that the installed Douyin version
     * supports sharing.
     */
    public boolean isAppSupportShare() {
        try {
            mActivity.getPackageManager().getPackageInfo(DOUYIN_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public boolean share(Share.Request request) {
        Intent intent = newRequest("SHARE").putStringArrayListExtra("hashtags", request.mHashTagList);
        Object media = request.mMediaContent == null ? null : request.mMediaContent.mMediaObject;
        if (media instanceof ImageObject) {
            intent.putStringArrayListExtra("image_paths", ((ImageObject) media).mImagePaths);
        } else if (media instanceof VideoObject) {
            intent.putStringArrayListExtra("video_paths", ((VideoObject) media).mVideoPaths);
        }
        if (request.mMicroAppInfo != null) {
            intent.putExtra("micro_app", request.mMicroAppInfo.mExtras);
        }
        return send(intent);
    }

    public boolean authorize(Authorization.Request request) {
        return send(newRequest("AUTHORIZE").putExtra("scope", request.scope));
    }

    private Intent newRequest(String action) {
        return new Intent("com.bytedance.sdk.open." + action).setPackage(DOUYIN_PACKAGE)
                .putExtra("client_key", mClientKey).putExtra("caller", mActivity.getPackageName());
    }

    private boolean send(Intent intent) {
        if (!isAppSupportShare()) {
            Log.w(TAG, DOUYIN_PACKAGE + " is not installed: " + intent.getAction() + " not sent");
            return false;
        }
        Log.i(TAG, "to " + DOUYIN_PACKAGE + ": " + intent.getAction() + " " + intent.getExtras());
        mActivity.startActivity(intent);
        return true;
    }
}
