// Stand-in for the AnyThink ad SDK's interstitial: loaded, it shows, plays its video and closes
// when shown (see ATBaseAd for when it loads and plays).
package com.anythink.interstitial.api;

import android.content.Context;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATBaseAd;
import com.anythink.core.api.AdError;

public class ATInterstitial extends ATBaseAd {
    private ATInterstitialListener listener;

    public ATInterstitial(Context ctx, String unitId) {
        super(unitId);
    }

    public void setAdListener(ATInterstitialListener listener) {
        this.listener = listener;
    }

    @Override
    protected void loaded(AdError error) {
        if (error == null) {
            listener.onInterstitialAdLoaded();
        } else {
            listener.onInterstitialAdLoadFail(error);
        }
    }

    @Override
    protected void shown(AdError error, ATAdInfo info) {
        if (error != null) {
            listener.onInterstitialAdVideoError(error);
            return;
        }
        listener.onInterstitialAdShow(info);
        listener.onInterstitialAdVideoStart(info);
        listener.onInterstitialAdVideoEnd(info);
        listener.onInterstitialAdClose(info);
    }
}
