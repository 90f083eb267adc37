// Stand-in for com.google.android.gms.ads.AdView (Google Mobile Ads SDK, not served here).
// An empty view: no banner ever loads, and the listener hears a load failure.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public final class AdView extends FrameLayout {

    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    /** Used when the view is inflated from a layout. */
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener listener) {
        this.adListener = listener;
    }

    public void loadAd(AdRequest request) {
        AdRequest.failLater(adListener);
    }
}
