package com.netease.ccrlsdk.live.model;

import org.json.JSONObject;

/**
 * The skin info the live API gives for one game.
 */
public final class SkinModel {

    private final int mGameId;
    public JSONObject mSkinInfo;

    public SkinModel(int gameId) {
        mGameId = gameId;
    }

    /**
     * Accepts the live API's answer only when its code is 0 and its data is for this model's game.
     */
    public boolean parseResponse(JSONObject response) {
        JSONObject data = response.optJSONObject("data");
        if (response.optInt("code", -1) != 0 || data == null || data.optInt("gameid") != mGameId) {
            return false;
        }
        mSkinInfo = data;
        return true;
    }
}
