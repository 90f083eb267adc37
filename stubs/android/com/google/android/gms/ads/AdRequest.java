// Stand-in for com.google.android.gms.ads.AdRequest and its Builder (Google Mobile Ads SDK, not
// served here). A request carries nothing that is ever sent anywhere.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public final class AdRequest {

    /** The error code handed to listeners: there is no ad to fill the request ("no fill"). */
    static final int NO_FILL = 3;

    private AdRequest() {
    }

    /** Tells the listener, on the main thread as the SDK does, that the ad failed to load. */
    static void failLater(final AdListener listener) {
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onAdFailedToLoad(NO_FILL);
            }
        });
    }

    public static final class Builder {

        public Builder() {
        }

        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public Builder setIsDesignedForFamilies(boolean designedForFamilies) {
            return this;
        }

        public Builder tagForChildDirectedTreatment(boolean childDirected) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
