// Stand-in for com.google.android.gms.ads.InterstitialAd (Google Mobile Ads SDK, not served
// here). No ad ever loads: isLoaded() stays false and the listener hears a load failure.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {

    private AdListener adListener;
    private String adUnitId;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.adListener = listener;
    }

    public void loadAd(AdRequest request) {
        AdRequest.failLater(adListener);
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
