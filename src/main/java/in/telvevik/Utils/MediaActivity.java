package in.telvevik.Utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import in.telvevik.Adapter.ViewPagerAdapter;
import in.telvevik.R;

/**
 * Shows media full screen. TYPE_IMG: the String[] of image URLs under URL, one zoomable page
 * each. TYPE_VID: the video id under URL, handed to the app that views its page, then this
 * screen closes.
 */
public class MediaActivity extends Activity {

    public static final String TYPE = "type";
    public static final String URL = "url";
    public static final String TYPE_IMG = "image";
    public static final String TYPE_VID = "video";

    private static final String VIDEO_PAGE = "https://www.youtube.com/watch?v=";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (TYPE_VID.equals(getIntent().getStringExtra(TYPE))) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(VIDEO_PAGE + getIntent().getStringExtra(URL))));
            finish();
            return;
        }
        setContentView(R.layout.activity_media);
        ViewPager pager = (ViewPager) findViewById(R.id.media_pager);
        pager.setAdapter(new ViewPagerAdapter(getIntent().getStringArrayExtra(URL), this));
    }
}
