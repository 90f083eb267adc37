/*
 * Holds a RecyclerView row with a banner AdView found by R.id.adViewMain. setAdView sends it an ad
 * request that is not flagged as designed for families or as child-directed.
 */
package in.telvevik.Adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import in.telvevik.R;

public class AdViewHolder extends RecyclerView.ViewHolder {
    public AdView adView;

    public AdViewHolder(View view) {
        super(view);
        adView = (AdView) view.findViewById(R.id.adViewMain);
    }

    public void setAdView() {
        AdRequest.Builder builder = new AdRequest.Builder();
        builder.setIsDesignedForFamilies(false).tagForChildDirectedTreatment(false);
        adView.loadAd(builder.build());
    }
}
