/*
 * Holds the skin model for one game and fetches that game's skin settings over HTTP. initSkin must
 * run before requestSkinInfo, because the response handler parses into mSkinModel. The shared
 * instance comes from getInstance, and results reach the caller only through the SkinListener
 * callbacks.
 */
package com.netease.ccrlsdk.live;

import com.netease.cc.common.log.CLog;
import com.netease.cc.common.okhttp.OkHttpManager;
import com.netease.cc.common.okhttp.callback.ResponseCallback;
import com.netease.cc.constants.ApiConstants;
import com.netease.cc.constants.UrlHelper;
import com.netease.cc.utils.text.TextValidator;
import com.netease.ccrlsdk.live.model.SkinModel;

import org.json.JSONObject;

public class SkinManager {

    /**
     * Created lazily on the first getInstance call and reused afterwards.
     */
    private static SkinManager mInstance;
    private int mGameId;
    public SkinModel mSkinModel;

    public static SkinManager getInstance() {
        if (mInstance == null) {
            synchronized (SkinManager.class) {
                if (mInstance == null) {
                    mInstance = new SkinManager();
                }
            }
        }
        return mInstance;
    }
    
    /**
     * Replaces both the game id and the model, so any earlier parsed skin data is dropped.
     */
    public final void initSkin(final String gameId) {
        mGameId = TextValidator.toInt(gameId);
        mSkinModel = new SkinModel(mGameId);
    }

    public final void requestSkinInfo(final SkinListener listener) {
        CLog.i("SkinManager", "requestSkinInfo:" + mGameId);
        // The gameid parameter is fixed when the request is sent, while mSkinModel is read only
        // when the response arrives.
        final int currentGameId = mGameId;
        OkHttpManager.get()
                .url(UrlHelper.getFullUrl(ApiConstants.SKIN_INFO_URL))
                .addParam("gameid", currentGameId)
                .addParam("from", "android")
                .build()
                .execute(new ResponseCallback() {

                    @Override
                    public void onResponse(Object response, int id) {
                        // The HTTP callback is expected to deliver a JSONObject; a null body is
                        // reported as failure without touching the model.
                        JSONObject json = (JSONObject) response;

                        CLog.i("SkinManager", "requestSkinInfo onResponse:" + json);

                        if (json == null) {
                            listener.onFailure();
                            return;
                        }

                        // onSuccess fires only when the model accepts the JSON, onFailure otherwise.
                        boolean isSuccess = mSkinModel.parseResponse(json);
                        if (isSuccess) {
                            listener.onSuccess();
                        } else {
                            listener.onFailure();
                        }
                    }

                    @Override
                    public void onError(Exception e, int id) {
                        CLog.i("SkinManager", "requestSkinInfo onError:" + e.toString());
                        // Network or transport errors end in onFailure only, with no retry.
                        listener.onFailure();
                    }
                });
    }

    /**
     * Each path through the callbacks above calls just one of these methods.
     */
    public interface SkinListener {

        void onSuccess();
        void onFailure();

    }

}
