/*
 * Fills a RecyclerView row with a native content ad. setAdView calls refreshAd, which builds an
 * AdLoader for content ads that asks for a single image and places AdChoices at the top right.
 * When an ad arrives, the listener inflates R.layout.ad_native_layout, fills it in
 * populateUnifiedNativeAdView and makes it the only child of the row's fl_adplace frame. A failed
 * load is only logged with its error code. Each call builds a new loader and request, so calling
 * setAdView on every bind asks for a fresh ad each time.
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
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;

import in.telvevik.R;

import java.util.List;

public class AdViewNativeHolder extends RecyclerView.ViewHolder {


    /**
     * Used to build the AdLoader and to get a LayoutInflater. The row view comes from the base
     * ViewHolder's itemView.
     */
    Context context;

    public AdViewNativeHolder(Context context, View itemView) {
        super(itemView);
        this.context = context;
    }

    /**
     * Works in three passes: it picks the image from the video check, registers the asset views,
     * then fills text, image and advertiser before attaching the ad.
     */
    private void populateUnifiedNativeAdView(NativeContentAd nativeAd, NativeContentAdView adView) {
        // Get the video controller for the ad.
        VideoController vc = nativeAd.getVideoController();
        ImageView mainImage;

        // The callback only calls the superclass, so a video ending changes nothing in this row.
        vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });
        // The same ad_app_icon view serves as the image view in both branches below and again
        // after them.
        mainImage = (ImageView) adView.findViewById(R.id.ad_app_icon);

        // Hide the image when the ad has video content, otherwise show its first image.
        if (vc.hasVideoContent()) {
            mainImage.setVisibility(View.GONE);

        } else {
            adView.setImageView(mainImage);
            // If reading the images or their drawable throws, the ad's logo drawable is shown
            // instead.
            try {
                List<NativeAd.Image> images = nativeAd.getImages();

                // A null or empty list leaves whatever drawable the view already had.
                if (images != null && images.size() > 0) {
                    mainImage.setImageDrawable(images.get(0).getDrawable());
                }
            } catch (Exception e) {
                mainImage.setImageDrawable(nativeAd.getLogo().getDrawable());
            }
        }

        // Registering these views tells the ads SDK which view shows which asset. The ad_tophead
        // view is used for the advertiser.
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_tophead));
        // This block also runs for video ads. It can make the image view visible again after the
        // GONE above whenever getImages is non-empty.
        adView.setImageView(adView.findViewById(R.id.ad_app_icon));


        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAd.getBody());

        // A null or empty image list hides the image.
        if (nativeAd.getImages() == null || nativeAd.getImages().isEmpty()) {
            adView.getImageView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getImageView()).setImageDrawable(nativeAd.getImages().get(0).getDrawable());
            adView.getImageView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getAdvertiser() == null) {
            // INVISIBLE keeps the advertiser line's space in the layout, unlike the GONE used for
            // the image.
            adView.getAdvertiserView().setVisibility(View.INVISIBLE);
        } else {
            ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
        }
        // Assign native ad object to the native view.
        adView.setNativeAd(nativeAd);
    }

    private void refreshAd() {
        AdLoader.Builder builder = new AdLoader.Builder(context, "ca-app-pub-0000000000000000/0000000000");

        AdLoader adLoader;

        builder.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
            @Override
            public void onContentAdLoaded(NativeContentAd ad) {
                // Inflating with a null parent ignores the layout root's own layout params.
                // addView then gives it FrameLayout's default params.
                LayoutInflater inflater = (LayoutInflater) context.getSystemService
                        (Context.LAYOUT_INFLATER_SERVICE);
                FrameLayout frameLayout =
                        (FrameLayout) itemView.findViewById(R.id.fl_adplace);
                NativeContentAdView adView = (NativeContentAdView) inflater
                        .inflate(R.layout.ad_native_layout, null);
                populateUnifiedNativeAdView(ad, adView);
                // Clearing first means a recycled row, or a second load, shows only the newest ad.
                frameLayout.removeAllViews();
                frameLayout.addView(adView);
            }
        });

        // Asking for one image matches the code that reads only element 0 of getImages.
        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setRequestMultipleImages(false)
                .setAdChoicesPlacement(NativeAdOptions.ADCHOICES_TOP_RIGHT)
                .build();

        builder.withNativeAdOptions(adOptions);
        adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Failures are logged with an empty tag, and the row's frame keeps whatever it
                // showed before.
                Log.e("", "error " + errorCode);
            }
        }).build();

        AdRequest.Builder builder1 = new AdRequest.Builder();
        builder1.setIsDesignedForFamilies(false).tagForChildDirectedTreatment(false);

        adLoader.loadAd(builder1.build());
    }

    /**
     * The only public entry point, and it starts a new load on every call.
     */
    public void setAdView() {
        refreshAd();
    }
}
