/*
 * Splash screen: shows its layout, then after 800 ms starts NavigationActivity without a
 * transition animation and closes itself, so Back does not return here.
 */
package in.telvevik.Activity;

import android.content.Intent;
import android.os.Bundle;

import in.telvevik.R;
import in.telvevik.Utils.BaseActivity;

import java.util.Timer;
import java.util.TimerTask;

public class StartActivity extends BaseActivity {
    public static String ACCEPTED = "Accepted";
    public static String PRIVACY_POLICY = "privacy_policy";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);

        Timer timer = new Timer();
        // Timer runs the task once, on its own background thread, after the delay.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                Intent intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intent.setClass(StartActivity.this, NavigationActivity.class);
                startActivity(intent);
                finish();
            }
        }, 800);
    }

}
