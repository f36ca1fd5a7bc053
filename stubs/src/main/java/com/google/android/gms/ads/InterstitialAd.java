// Stand-in for the interstitial ad of the Google Mobile Ads SDK, which no registry here serves.
// It takes requests and serves no ad, so its listener never hears onAdLoaded and show() shows
// nothing.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
    }

    public void loadAd(AdRequest request) {
    }

    public void show() {
    }
}
