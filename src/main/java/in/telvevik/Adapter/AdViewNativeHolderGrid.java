/*
 * Loads a unified native ad into a compact RecyclerView row. It uses the same loader setup as the
 * list holder: one image, AdChoices at the top right, and a log-only failure listener. When the ad
 * arrives, R.layout.ad_native_small is inflated, its icon and headline are filled, and it replaces
 * the contents of the row's fl_adplace frame. setAdView starts a new load on each call.
 */
package in.telvevik.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import in.telvevik.R;

public class AdViewNativeHolderGrid extends RecyclerView.ViewHolder {
    Context context;
    /**
     * Hides the base class's public itemView field but is set to the same view in the constructor,
     * so both refer to this row.
     */
    View itemView;

    public AdViewNativeHolderGrid(Context context, View itemView) {
        super(itemView);
        this.context = context;
        this.itemView = itemView;
    }

    private void populateUnifiedNativeAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        // Get the video controller for the ad.
        VideoController vc = nativeAd.getVideoController();
        ImageView mainImage;

        vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });
        // The icon view is registered as the image view only when the ad has no video.
        mainImage = (ImageView) adView.findViewById(R.id.appIconnative);

        // Hide the icon when the ad has video content, otherwise show the ad's icon.
        if (vc.hasVideoContent()) {
            mainImage.setVisibility(View.GONE);

        } else {
            adView.setImageView(mainImage);
            // A null icon leaves the view's previous drawable in place.
            if (nativeAd.getIcon() != null)
                mainImage.setImageDrawable(nativeAd.getIcon().getDrawable());

        }

        // The headline is shown in the advertiser view.
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));
        ((TextView) adView.getAdvertiserView()).setText(nativeAd.getHeadline());
        adView.getAdvertiserView().setVisibility(View.VISIBLE);

        // Assign native ad object to the native view.
        adView.setNativeAd(nativeAd);
    }

    private void refreshAd() {
        AdLoader.Builder builder = new AdLoader.Builder(context, "ca-app-pub-0000000000000000/0000000000");

        AdLoader adLoader;

        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd ad) {
                // Looked up through this class's itemView field, which is the same row view the
                // base class holds.
                FrameLayout frameLayout =
                        (FrameLayout) itemView.findViewById(R.id.fl_adplace);
                LayoutInflater inflater = (LayoutInflater) context.getSystemService
                        (Context.LAYOUT_INFLATER_SERVICE);
                // Inflated with a null parent, so the layout's root params are dropped and addView
                // applies FrameLayout defaults.
                UnifiedNativeAdView adView = (UnifiedNativeAdView) inflater
                        .inflate(R.layout.ad_native_small, null);
                populateUnifiedNativeAdView(ad, adView);
                // Removing old children keeps only the latest ad in a recycled row.
                frameLayout.removeAllViews();
                frameLayout.addView(adView);
            }
        });

        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setRequestMultipleImages(false)
                .setAdChoicesPlacement(NativeAdOptions.ADCHOICES_TOP_RIGHT)
                .build();

        builder.withNativeAdOptions(adOptions);
        adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Errors are logged with an empty tag. The frame keeps its previous contents.
                Log.e("", "error " + errorCode);
            }
        }).build();

        AdRequest.Builder builder1 = new AdRequest.Builder();
        builder1.setIsDesignedForFamilies(false).tagForChildDirectedTreatment(false);

        adLoader.loadAd(builder1.build());
    }

    public void setAdView() {
        refreshAd();
    }
}
