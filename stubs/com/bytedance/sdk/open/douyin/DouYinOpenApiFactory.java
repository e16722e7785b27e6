// Stand-in for the Douyin open SDK: keeps the config and makes the API for an Activity.
package com.bytedance.sdk.open.douyin;

import android.app.Activity;

import com.bytedance.sdk.open.douyin.api.DouYinOpenApi;

public class DouYinOpenApiFactory {
    private static DouYinOpenConfig sConfig;

    public static void init(DouYinOpenConfig config) {
        sConfig = config;
    }

    public static DouYinOpenApi create(Activity activity) {
        return new DouYinOpenApi(activity, sConfig.clientKey);
    }
}
