// The ad stand-in's own base of ATRewardVideoAd and ATInterstitial: an ad loads once ATSDK has an
// app id and the ad a unit id, and plays once when shown loaded on a live Activity.
package com.anythink.core.api;

import android.app.Activity;

public abstract class ATBaseAd {
    private final String unitId;
    private boolean ready;

    protected ATBaseAd(String unitId) {
        this.unitId = unitId;
    }

    /**
     * Calls back inside this call, as show does; the real SDK loads over the network and answers
     * later.
     */
    public void load() {
        AdError error = null;
        if (ATSDK.sAppId == null || ATSDK.sAppId.isEmpty()) {
            error = new AdError("2001", "SDK not initialised with an app id");
        } else if (unitId == null || unitId.isEmpty()) {
            error = new AdError("2002", "no unit id");
        }
        ready = error == null;
        loaded(error);
    }

    public boolean isAdReady() {
        return ready;
    }

    public void show(Activity act) {
        AdError error = null;
        if (!ready) {
            error = new AdError("3001", "ad not ready");
        } else if (act == null || act.isFinishing()) {
            error = new AdError("3002", "no live activity to show on");
        }
        ready = false;
        shown(error, new ATAdInfo());
    }

    /** Tells the listener of the load: error is null when the ad loaded. */
    protected abstract void loaded(AdError error);

    /** Plays the ad through the listener, or tells it of the error. */
    protected abstract void shown(AdError error, ATAdInfo info);
}
