// Stand-in for com.google.android.gms.ads.AdListener (Google Mobile Ads SDK, not served here).
// Since no ad ever loads here, the stand-ins only ever call onAdFailedToLoad.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
