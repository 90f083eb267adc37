/*
 * A text view that, when inflated from XML, looks up the font name saved in the font preference
 * and requests that font from the Google Play services font provider, checked against the
 * certificate array resource. A new HandlerThread is started for each view, and the callback sets
 * the returned typeface on this view from that thread's looper.
 */
package in.telvevik.View;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.HandlerThread;
import android.preference.PreferenceManager;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import in.telvevik.R;
import android.support.v4.provider.FontRequest;
import android.support.v4.provider.FontsContractCompat;

public class MyTextView extends AppCompatTextView {
    Handler mHandler;
    HandlerThread mHandlerThread;
    /**
     * This constructor requests no font; only the one taking attributes does.
     */
    public MyTextView(Context context) {

        super(context);

    }

    public MyTextView(Context c, AttributeSet attrs) {
        super(c,attrs);

        // Returns early in the layout editor preview, so no preference read or font request
        // happens there.
        if (isInEditMode()) return;
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(c);
        String fontName = sp.getString("font","");
        requestDownload(fontName);
    }

    private void requestDownload(String font) {

        FontRequest request = new FontRequest(
                "com.google.android.gms.fonts",
                "com.google.android.gms",
                "name="+font,
                R.array.com_google_android_gms_fonts_certs);

        FontsContractCompat.FontRequestCallback callback = new FontsContractCompat.FontRequestCallback() {
            @Override
            public void onTypefaceRetrieved(Typeface typeface) {
                MyTextView.this.setTypeface(typeface);
            }

            @Override
            public void onTypefaceRequestFailed(int reason) {}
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


}
