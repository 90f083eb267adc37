package in.telvevik.AFragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

/**
 * An ad slot declared in layouts. Its view holds one banner; the slot shows once an ad has loaded
 * and hides itself when none can be had.
 */
public class AdsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final FrameLayout slot = new FrameLayout(getActivity());
        AdView adView = new AdView(getActivity());
        slot.addView(adView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                slot.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                slot.setVisibility(View.GONE);
            }
        });
        adView.loadAd(new AdRequest.Builder().build());
        return slot;
    }
}
