/*
 * Shows the bundled privacy policy page in a dialog and records acceptance in the default shared
 * preferences. Checking the box stores StartActivity.PRIVACY_POLICY with the value
 * StartActivity.ACCEPTED and closes the dialog; links clicked in the page open in the same
 * WebView.
 */
package in.telvevik.AFragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import in.telvevik.R;
import in.telvevik.Activity.StartActivity;

import android.support.v4.app.DialogFragment;

public class CustomSlide extends DialogFragment {
    private CheckBox checkBox;
    WebView webview_policy;

    public CustomSlide() {
    }

    public static CustomSlide newInstance() {
        return new CustomSlide();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_policy, container, false);
        checkBox = (CheckBox) view.findViewById(R.id.checkbox_accept);
        // Uses the application context so the stored preference is the same one other screens read
        // through PreferenceManager.
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());

        webview_policy = (WebView) view.findViewById(R.id.webview_policy);
       webview_policy.loadUrl("file:///android_asset/privacy.html");

      checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
          @Override
          public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
              // Only checking the box has an effect; unchecking writes nothing and leaves the
              // dialog open.
              if(b) {
                  SharedPreferences.Editor edit = preferences.edit();
                  edit.putString(StartActivity.PRIVACY_POLICY, StartActivity.ACCEPTED);
                  // apply() saves in the background; the value is in memory for readers as soon as
                  // it returns.
                  edit.apply();
                  dismiss();
              }
          }
      });
        // Without this client a clicked link would be handed to another app instead of opening in
        // the policy view.
        webview_policy.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);

                // Returning true tells the WebView the load was handled here by the loadUrl call
                // above.
                return true;
            }
        });

        return view;
    }

}
