/*
 * Stand-in for the ad service's interstitial: the ad service is not rebuilt. A loaded request
 * counts as a ready ad, and showing it uses it up, as a real interstitial is shown once a load.
 * No network and nothing is drawn.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest request) {
        // Ready at once here; the real interstitial loads asynchronously.
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        loaded = false;
    }
}
