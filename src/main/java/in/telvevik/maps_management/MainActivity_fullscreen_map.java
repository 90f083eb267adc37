/*
 * Shows one train's route on a full-screen Google map. The activity inflates its layout, hides the
 * footer ad fragment and reads a serialized Train_Info from the intent extras under "train_info".
 * It then builds a mainActivity_map from that data and registers it as the map fragment's ready
 * callback. The helper is given this activity as its context, because it casts the context back to
 * this class to inflate info windows and request permissions. On destroy the activity has the
 * helper stop its animation.
 */
package in.telvevik.maps_management;

import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;

import com.google.android.gms.maps.SupportMapFragment;

import in.telvevik.AFragment.AdsFragment;
import in.telvevik.POJOS.Train_Info;
import in.telvevik.R;
import in.telvevik.Utils.BaseActivity;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

public class MainActivity_fullscreen_map extends BaseActivity {

    mainActivity_map gestoreMap;
    Train_Info train_info = null;

    /**
     * Hides the ad fragment only if the layout holds one. The transaction is committed either way,
     * and it is empty when nothing was found.
     */
    private void hideAds() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        AdsFragment fragment = (AdsFragment) fm.findFragmentById(R.id.footer_ad);
        if (fragment != null)
            ft.hide(fragment);
        ft.commit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_fullscreen_map);
        hideAds();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            train_info = ((Train_Info) bundle.getSerializable("train_info"));
        }
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.google_map);
        // The application context passed here is replaced on the next line. It must be replaced
        // before getMapAsync, since the helper casts its context to this activity once the map is
        // ready.
        gestoreMap = new mainActivity_map(getApplicationContext(), train_info);
        gestoreMap.setContext(this);
        // In full-screen mode onMapReady skips registering the map-click listener.
        gestoreMap.setFullScreen(true);
        mapFragment.getMapAsync(gestoreMap);
    }

    @Override
    protected void onDestroy() {
        // Cancels the repeating circle animation so it stops updating the map after the activity
        // is gone.
        gestoreMap.onDestroy();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back-key event finishes the activity; held-key repeats have a count above
        // zero and go to the default handling.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR
                && keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            finish();
            return true; // because I handled the event
        }
        return super.onKeyDown(keyCode, event);
    }
}
