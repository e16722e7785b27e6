/*
 * Turns the DouYin open API into a share-only channel. doSepcialConfigVal copies the client key
 * and mini-program app id from config into props, and init reads the key to build the static
 * douyinOpenApi. share, hasPlatform and extendFunc's "authorize" then go through that API, and
 * share runs local file paths through getFileUri on Android N and later. login does no real
 * sign-in: it stores fixed placeholder credentials so the base class sees a logged-in user. init
 * must run before share or hasPlatform, because douyinOpenApi stays null until then.
 */
package com.netease.ntunisdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.bytedance.sdk.open.aweme.authorize.model.Authorization;
import com.bytedance.sdk.open.aweme.base.ImageObject;
import com.bytedance.sdk.open.aweme.base.MediaContent;
import com.bytedance.sdk.open.aweme.base.MicroAppInfo;
import com.bytedance.sdk.open.aweme.base.VideoObject;
import com.bytedance.sdk.open.aweme.share.Share;
import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory;
import com.bytedance.sdk.open.douyin.DouYinOpenConfig;
import com.bytedance.sdk.open.douyin.api.DouYinOpenApi;
import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.ShareInfo;
import com.netease.ntunisdk.base.UniSdkUtils;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * 抖音分享
 */
public class SdkDouYinShare extends SdkBase {
    private static final String TAG = "SdkDouYinShare";
    private static final String SDK_VERSION = "0.1.8.0";

    private static final String PROP_MINI_PROGRAM_APPID = "MINI_PROGRAM_APPID"; // 小程序appId
    private static final String PROP_DOUYIN_CLIENT_KEY = "DOUYIN_CLIENT_KEY"; // 分享时使用的ClientKey

    /**
     * Static, so all instances share it; set only in init, and hasPlatform treats null as "not
     * supported".
     */
    public static DouYinOpenApi douyinOpenApi;

    public SdkDouYinShare(Context _ctx) {
        super(_ctx);
        // Marks this channel as a second channel with payment disabled, through props rather than
        // features.
        setPropInt("INNER_MODE_SECOND_CHANNEL", 1);
        setPropInt("INNER_MODE_NO_PAY", 1);
    }

    @Override
    public void init(OnFinishInitListener initListner) {
        setFeature("FEATURE_HAS_SHARE", true);
        UniSdkUtils.d(TAG, "init...");
        // The key comes from config through doSepcialConfigVal; DouYinOpenApiFactory.init has to
        // see it before create builds the API.
        String clientKey = getPropStr(PROP_DOUYIN_CLIENT_KEY);
        UniSdkUtils.d(TAG, "clientkey:" + clientKey);
        DouYinOpenConfig douYinOpenConfig = new DouYinOpenConfig(clientKey);
        DouYinOpenApiFactory.init(douYinOpenConfig);
        // myCtx must be an Activity, or this cast throws.
        douyinOpenApi = DouYinOpenApiFactory.create((Activity) myCtx);
        // Reports success code 0 synchronously, with no wait for any DouYin callback.
        initListner.finishInit(0);
    }


    @Override
    public void upLoadUserInfo() {
    }


    @Override
    public void checkOrder(OrderInfo order) {
    }

    @Override
    public void login() {
        // There is no real account: fixed placeholder uid and session plus LOGIN_STAT 1 are stored
        // before loginDone(0), so the getters below return these strings.
        setPropStr("UIN", "DouYinSharesdkUid");
        setPropStr("SESSION", "DouYinSharesdkSession");
        setPropInt("LOGIN_STAT", 1);
        loginDone(0);
    }

    @Override
    protected String getUniSDKVersion() {
        return SDK_VERSION + "(2)";
    }

    @Override
    public String getLoginUid() {
        // Before login this yields "", while getLoginSession yields "not_login".
        return hasLogin() ? getPropStr("UIN") : "";
    }

    @Override
    public String getLoginSession() {
        return hasLogin() ? getPropStr("SESSION") : "not_login";
    }

    @Override
    protected void doSepcialConfigVal(JSONObject jo) {
        // Moves both keys from the config JSON into props, where init and share read them with
        // getPropStr.
        doConfigVal(jo, PROP_DOUYIN_CLIENT_KEY);
        doConfigVal(jo, PROP_MINI_PROGRAM_APPID);
    }

    @Override
    public void logout() {
    }

    @Override
    public void openManager() {
    }

    @Override
    protected String specialShareChannel(ShareInfo info) {
        // Claims share channel 302 for "douyinshare"; every other channel number gets "" and is
        // left to other channels.
        if (info.getShareChannel() == 302) {
            return getChannel();
        }
        return "";
    }

    @Override
    public boolean hasPlatform(String platform) {
        boolean bRet = false;
        // Case-insensitive match on either "douyinshare" or "Douyin", so "DOUYIN" qualifies;
        // anything else, or a null API before init, returns false.
        if (getChannel().equalsIgnoreCase(platform) || "Douyin".equalsIgnoreCase(platform)) {
            UniSdkUtils.d(TAG, "api不为空");
            if (douyinOpenApi != null) {
                UniSdkUtils.d(TAG, "返回是否安装");
                bRet = douyinOpenApi.isAppSupportShare();
            }
        }
        return bRet;
    }

    @Override
    public void extendFunc(String innerMap) {
        String methodId = "";
        String channel = "";
        JSONObject jo = new JSONObject();
        try {
            jo = new JSONObject(innerMap);
            methodId = jo.getString("methodId");
            UniSdkUtils.d(TAG, "extendFunc:"+methodId);
            channel = jo.optString("channel");

            // A request naming another channel is dropped; an empty channel is treated as
            // addressed to this one.
            if(!TextUtils.isEmpty(channel) && !getChannel().equalsIgnoreCase(channel)){
                return;
            }

            // Only "authorize" does anything; any other methodId falls through silently.
            if ("authorize".equalsIgnoreCase(methodId)) {

                String scope = jo.optString("scope");
                if (TextUtils.isEmpty(scope)) {
                    // Missing or empty scope falls back to user_info.
                    scope = "user_info";
                }
                // Builds a fresh API instance from the factory configured in init, not the static
                // douyinOpenApi.
                DouYinOpenApi douYinOpenApi = DouYinOpenApiFactory.create((Activity) myCtx);
                Authorization.Request request = new Authorization.Request();
                request.scope = scope; //用户信息 scope 是 user_info
                douYinOpenApi.authorize(request);
            }
        } catch (Exception e) {
            // Reached, for example, when methodId is absent, since getString throws; a reply with
            // respCode 10000 goes out only if a channel was already read, echoing the parsed
            // request fields.
            e.printStackTrace();

            if(!TextUtils.isEmpty(channel)){
                try{
                    jo.put("respCode", 10000);
                    jo.put("respMsg", "unknow error:"+e.getMessage());
                    extendFuncCall(jo.toString());
                }catch(JSONException ee){

                }
            }
        }
    }

    @Override
    public String getChannel() {
        return "douyinshare";
    }

    @Override
    public String getSDKVersion() {
        return SDK_VERSION;
    }

    @Override
    public void share(ShareInfo shareInfo) {
        UniSdkUtils.d(TAG, "share...");
        UniSdkUtils.d(TAG, "ShareInfo：" + shareInfo);
        // A null request fails at once through shareFinished(false) and never touches the API.
        if (shareInfo == null) {
            UniSdkUtils.d(TAG, "shareInfo is null");
            shareFinished(false);
            return;
        }
        String text = shareInfo.getText();
        String title = shareInfo.getTitle();
        String imagePath = shareInfo.getImage();
        String videoPath = shareInfo.getVideoUrl();
        String shareImage = shareInfo.getShareThumb(); //分享icon
        String desc = shareInfo.getDesc(); // 唤起抖音小程序描述
        String urlOrPath = shareInfo.getLink();
        String tag = shareInfo.getTag(); // 话题
        String extJson  = shareInfo.getExtJson();

        // A tag in extJson overrides getTag(); malformed extJson is logged and the getTag() value
        // kept.
        if(!TextUtils.isEmpty(extJson)){
            try{
                JSONObject jo = new JSONObject(extJson);
                // A valid extJson without "tag" keeps the tag set through getTag().
                tag = jo.optString("tag", tag);
            }catch(JSONException e ){
                e.printStackTrace();
            }

        }
        // Null becomes "", so each hashtag list below always gets exactly one entry, possibly
        // empty.
        if(tag == null){
            tag= "";
        }
        UniSdkUtils.d(TAG, "tag:"+tag);
        Share.Request request = new Share.Request();
        // Only the three listed types send anything. Any other type ends with shareFinished(false).
        if ("TYPE_IMAGE".equals(shareInfo.getType())) {
            ArrayList<String> imageUrlList = new ArrayList<>();
            // On Android N (API 24) and later the raw path is turned into a content URI by
            // getFileUri; earlier versions pass the path unchanged.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                String contentUri = getFileUri(myCtx, imagePath);
                imageUrlList.add(contentUri);
                UniSdkUtils.d(TAG, "contentUri:" + contentUri);
            } else {
                imageUrlList.add(imagePath);
            }
            ArrayList<String> hashTagList = new ArrayList<>();
            hashTagList.add(tag);
            request.mHashTagList = hashTagList;
            ImageObject imageObject = new ImageObject();
            imageObject.mImagePaths = imageUrlList;
            MediaContent mediaContent = new MediaContent();
            mediaContent.mMediaObject = imageObject;
            request.mMediaContent = mediaContent;
            douyinOpenApi.share(request);
        } else if ("TYPE_VIDEO".equals(shareInfo.getType())) {
            ArrayList<String> videoUrlList = new ArrayList<>();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                String contentUri = getFileUri(myCtx, videoPath);
                videoUrlList.add(contentUri);
                UniSdkUtils.d(TAG, "contentUri:" + contentUri);
            } else {
                videoUrlList.add(videoPath);
            }
            ArrayList<String> hashTagList = new ArrayList<>();
            hashTagList.add(tag);
            request.mHashTagList = hashTagList;
            VideoObject videoObject = new VideoObject();
            videoObject.mVideoPaths = videoUrlList;
            MediaContent mediaContent = new MediaContent();
            mediaContent.mMediaObject = videoObject;
            request.mMediaContent = mediaContent;
            douyinOpenApi.share(request);
        } else if ("TYPE_MINI_PROGRAM".equals(shareInfo.getType())) {
            ArrayList<String> videoUrlList = new ArrayList<>();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                String contentUri = getFileUri(myCtx, videoPath);
                videoUrlList.add(contentUri);
                UniSdkUtils.d(TAG, "contentUri:" + contentUri);
            } else {
                videoUrlList.add(videoPath);
            }
            VideoObject videoObject = new VideoObject();
            videoObject.mVideoPaths = videoUrlList;
            MediaContent mediaContent = new MediaContent();
            mediaContent.mMediaObject = videoObject;
            request.mMediaContent = mediaContent;
            // Read from the MINI_PROGRAM_APPID prop that doSepcialConfigVal filled from config.
            String appId = getPropStr(PROP_MINI_PROGRAM_APPID);
            UniSdkUtils.d(TAG, "MINI_PROGRAM_APPID:" + appId);
            UniSdkUtils.d(TAG, "url:" + urlOrPath);
            UniSdkUtils.d(TAG, "videoUrl:" + videoPath);
            UniSdkUtils.d(TAG, "title:" + title);
            UniSdkUtils.d(TAG, "desc:" + desc);
            ArrayList<String> hashTagList = new ArrayList<>();
            hashTagList.add(tag);
            request.mHashTagList = hashTagList;
            MicroAppInfo microAppInfo = new MicroAppInfo();
            microAppInfo.setAppTitle(title);
            microAppInfo.setDescription(desc);
            microAppInfo.setAppId(appId);
            microAppInfo.setAppUrl(urlOrPath);
            request.mMicroAppInfo = microAppInfo;
            douyinOpenApi.share(request);
        } else {
            shareFinished(false);
        }
    }

    /**
     * Builds the authority as package name plus ".unidouyin.fileprovider", so package
     * "com.example.game" gives "com.example.game.unidouyin.fileprovider"; FileProvider resolves
     * only an authority the provider is registered under.
     */
    public String getFileUri(Context context, String fileUrl) {
        File file = new File(fileUrl);
        Uri uri = UniDouYinFileProvider.getUriForFile(
                context
                , this.myCtx.getPackageName() + ".unidouyin.fileprovider"
                , file);
        // Grants read access on this URI to the com.ss.android.ugc.aweme package so that app can
        // open the shared file.
        context.grantUriPermission("com.ss.android.ugc.aweme", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return uri.toString();
    }
}
