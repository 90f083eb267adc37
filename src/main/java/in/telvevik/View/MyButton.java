/*
 * A button that, when inflated from XML, asks the Google Play services font provider for the font
 * named in the saved font preference and applies it to itself. Each button creates its own
 * HandlerThread for the request, and the callback sets the typeface from that thread's looper.
 */
package in.telvevik.View;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.HandlerThread;
import android.preference.PreferenceManager;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

import in.telvevik.R;
import android.support.v4.provider.FontRequest;
import android.support.v4.provider.FontsContractCompat;

public class MyButton extends AppCompatButton {
  Handler mHandler;
  HandlerThread mHandlerThread;
  /**
   * Builds a button without any font request; only the XML constructor asks for one.
   */
  public MyButton(Context context) {

    super(context);
  }

  public MyButton(Context c, AttributeSet attrs) {
    super(c,attrs);
    // Skips reading preferences and requesting the font in the layout editor preview.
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
        MyButton.this.setTypeface(typeface);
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
