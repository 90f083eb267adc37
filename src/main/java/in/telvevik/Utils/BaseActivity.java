package in.telvevik.Utils;

import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

/**
 * Base of the app's activities: an AppCompatActivity that can install a layout Toolbar as its
 * action bar.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Test device id added to ad requests, so a development device is served test ads.
     */
    protected static final String TESTDEVEICE = "0123456789ABCDEF0123456789ABCDEF";

    /**
     * Makes the Toolbar with id toolbarId the action bar, with the given title, title colour,
     * background colour and up-button icon. Up arrives at onOptionsItemSelected as
     * android.R.id.home.
     */
    protected void setupToolbar(int toolbarId, String title, int textColorRes, int bgColorRes, int navIconRes) {
        Toolbar toolbar = (Toolbar) findViewById(toolbarId);
        toolbar.setTitle(title);
        toolbar.setTitleTextColor(ContextCompat.getColor(this, textColorRes));
        toolbar.setBackgroundColor(ContextCompat.getColor(this, bgColorRes));
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(navIconRes);
    }
}
