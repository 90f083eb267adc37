/*
 * A list preference whose title can be drawn in a downloadable font. setStyle picks the mode: 20
 * turns the font on, and every other value is stored as 10. When the style is 20, onBindView reads
 * the saved font name and asks the Google Play services font provider for it. The request runs on
 * a new HandlerThread, and the callback sets the returned typeface on the title TextView that
 * applySavedFont finds in the bound view.
 */
package in.telvevik.View;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;

import in.telvevik.R;
import android.support.v4.provider.FontRequest;
import android.support.v4.provider.FontsContractCompat;

public class CustomPreference extends ListPreference {
    TextView titleView;
    /**
     * Starts at 0, which onBindView treats like 10 and applies no font; only setStyle changes it.
     */
    private int style;
    Handler mHandler;
    HandlerThread mHandlerThread;

    public CustomPreference(final Context context) {
        super(context);
    }


    public CustomPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Records the font name as the Firebase Analytics user property Font, then asks the provider
     * for that name, checked against the certificate array resource. A failed request is ignored,
     * so the title keeps its current typeface.
     */
    private void requestDownload(String font) {
        final Bundle bundle = new Bundle();
        bundle.putString("font_name", font);
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
        firebaseAnalytics.setUserProperty("Font", font);
        FontRequest request = new FontRequest(
                "com.google.android.gms.fonts",
                "com.google.android.gms",
                "name=" + font,
                R.array.com_google_android_gms_fonts_certs);

        FontsContractCompat.FontRequestCallback callback = new FontsContractCompat.FontRequestCallback() {
            @Override
            public void onTypefaceRetrieved(Typeface typeface) {

                // Writes to the titleView field, which applySavedFont fills in after this request
                // has been posted.
                titleView.setTypeface(typeface);
            }

            @Override
            public void onTypefaceRequestFailed(int reason) {

            }
        };
        mHandlerThread = new HandlerThread("fonts");
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper());
        FontsContractCompat.requestFont(
                getContext(),
                request,
                callback,
                mHandler);
        // The thread ends once the request, already posted to it, has run.
        mHandlerThread.quitSafely();
    }

    private void applySavedFont(View view) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getContext());
        // Falls back to Hind when no font has been saved.
        String fontName = sp.getString("font", "Hind");
        requestDownload(fontName);
        titleView = (TextView) view.findViewById(android.R.id.title);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);

        switch (style) {
            case 10:
                break;
            case 20:
                applySavedFont(view);
                break;
            default:
                break;
        }
    }

    /**
     * Any value other than 10 or 20 is stored as 10.
     */
    public void setStyle(int style) {
        switch (style) {
            case 10:
                this.style = 10;
                break;
            case 20:
                this.style = 20;
                break;
            default:
                this.style = 10;

        }
    }

}
