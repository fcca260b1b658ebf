// Stand-in for the ad service's interstitial (not served here): loading tells the listener at once
// that the ad loaded, and show() shows nothing.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {
    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    /**
     * The ID is ignored here, whereas the real class throws from loadAd when no ID was set.
     */
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        if (adListener != null) {
            adListener.onAdLoaded();
        }
    }

    public void show() {
    }
}
