// Stand-in for com.google.android.gms.ads.formats.NativeAdOptions and its Builder (Google Mobile
// Ads SDK, not served here). The options are kept but nothing reads them, as no ad loads.
package com.google.android.gms.ads.formats;

public final class NativeAdOptions {

    public static final int ADCHOICES_TOP_RIGHT = 1;

    private NativeAdOptions() {
    }

    public static final class Builder {

        public Builder() {
        }

        public Builder setRequestMultipleImages(boolean multipleImages) {
            return this;
        }

        public Builder setAdChoicesPlacement(int placement) {
            return this;
        }

        public NativeAdOptions build() {
            return new NativeAdOptions();
        }
    }
}
