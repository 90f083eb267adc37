/*
 * Shows one news, forum or blog post passed in the intent extras: its title, date, HTML body in a
 * WebView, and an optional header image that collapses as the page scrolls. The extra "type" picks
 * the endpoint TrainClient uses to load comments, post a comment and count a view, all keyed by
 * the extra "topicid". Loaded comments collect in newsFOra through the comments callback and are
 * listed in the add-comment dialog. Every comments or noComment callback also posts a view count.
 * Sharing sends the body as plain text, and commenting needs a stored login flag.
 */
package in.telvevik.Activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.malinskiy.superrecyclerview.SuperRecyclerView;

import in.telvevik.AFragment.AdsFragment;
import in.telvevik.Adapter.CommentsAdapter;
import in.telvevik.POJOS.NewsFOrum;
import in.telvevik.R;
import in.telvevik.Utils.BaseActivity;
import in.telvevik.Utils.Common;
import in.telvevik.Utils.MediaActivity;
import in.telvevik.View.TrackingScrollView;
import in.telvevik.WebUtil.TrainClient;

import java.util.ArrayList;

import unnamed.AnalyticsTracker;
import unnamed.CommentsCallback;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

public class RssDetailActivity extends BaseActivity implements View.OnClickListener, CommentsCallback {
    private Toolbar mToolbar;
    TextView detailsTitle, detailsPubdate;
    ImageView imageView;
    Bundle bundle;
    String url, date, title, description;
    MaterialDialog materialDialog;
    ArrayList<NewsFOrum> newsFOra;
    CommentsAdapter newsAdapter;
    SuperRecyclerView recyclerRssComments;
    private WebView webView;

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rss_detail_scroll);
        // initView must come first because init fills the views it finds. Both must finish before
        // the comments request, which reads url and bundle set in init.
        initView();
        init();
        hideAds();
        AnalyticsTracker.getInstance().trackScreen("news");
        TrainClient.getInstance().getComments(this, url, bundle.getString("topicid"), this);
    }

    private void hideAds() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Adds a "KEY" extra of "news" to this activity's intent before the ad fragment is looked
        // up.
        getIntent().putExtra("KEY", "news");
        AdsFragment fragment = (AdsFragment) fragmentManager.findFragmentById(R.id.advertiesment);
        // The ad fragment is hidden only if the layout contains it; the transaction is committed
        // either way.
        if (fragment != null) {
            fragmentTransaction.hide(fragment);
        }
        fragmentTransaction.commit();
    }

    private void initView() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar_detail);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        imageView = (ImageView) findViewById(R.id.header_picture);
        detailsTitle = (TextView) findViewById(R.id.detailsTitle);
        detailsPubdate = (TextView) findViewById(R.id.detailsPubdate);
        webView = (WebView) findViewById(R.id.description);

    }

    private void init() {
        newsFOra = new ArrayList<>();
        bundle = getIntent().getExtras();
        detailsTitle.setText(bundle.getString("keyTitle"));
        detailsPubdate.setText(bundle.getString("keyPubdate"));
        date = bundle.getString("keyPubdate");
        title = bundle.getString("keyTitle");
        description = bundle.getString("keyDescription");

        // A "type" of "news" or "forum" selects its own endpoint; any other value, or no value,
        // selects the blog endpoint.
        url = bundle.getString("type", "").equals("news") ? "https://api.example/andapp/forum_news.php?" :
                bundle.getString("type", "").equals("forum") ? "https://api.example/andapp/forums.php?" :
                        "https://api.example/andapp/blog.php?";
        WebSettings webSettings = webView.getSettings();
        webSettings.setBuiltInZoomControls(false);
        webSettings.setSupportZoom(false);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setAllowFileAccess(false);
        webSettings.setDomStorageEnabled(true);
        webSettings.setUseWideViewPort(false);
        // Built-in zoom was turned off above; this later call turns it back on, and the last call
        // is the one in effect.
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(true);
        webView.setScrollContainer(false);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // The saved font name, or "Abel" if none is saved, goes both into a stylesheet link to the
        // web font service and into the body font rule.
        String fontFamily = preferences.getString("font", "Abel");
        String header = "<head>\n" +
                "<link href='https://fonts.googleapis.com/css?family=" + fontFamily + "' rel='stylesheet'>\n" +
                "<style>\nbody {\n" +
                "    font-family: '" + fontFamily + "';" +
                "}\n" +
                "</style>\n" +
                "</head>";
        // The description must be present. Each "-HINDI-" marker is removed and the head block is
        // prepended before loading with an empty base URL.
        webView.loadDataWithBaseURL("", header + description.replace("-HINDI-", ""), "text/html", "UTF-8", "");
        // An alpha of 1 out of 255 makes the page background almost fully transparent.
        webView.setBackgroundColor(Color.argb(1, 0, 0, 0));
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setWebViewClient(new CustomWebViewClient());
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        final String[] imageurl = bundle.getStringArray("imgurls");
        // When the array is given it needs at least one element, since its first entry is loaded.
        // Without the array the header shrinks to the action bar height.
        if (imageurl != null && !imageurl.equals("")) {
            // Every "thumb/" segment is removed from the first URL before it is loaded into the
            // header.
            Common.downloadImageFromURL(imageurl[0].replace("thumb/", ""), imageView);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent showImage = new Intent(RssDetailActivity.this, MediaActivity.class);
                    showImage.putExtra(MediaActivity.TYPE, MediaActivity.TYPE_IMG);
                    // The viewer receives the whole array, not just the first URL.
                    showImage.putExtra(MediaActivity.URL, imageurl);
                    startActivity(showImage);
                }
            });
            // Header height at full size; handleScroll shrinks the header from this value.
            mImageHeight = imageView.getLayoutParams().height;
            TrackingScrollView trackingScrollView = (TrackingScrollView) findViewById(R.id.sv);
            trackingScrollView.setOnScrollChangedListener(new TrackingScrollView.OnScrollChangedListener() {
                @Override
                public void onScrollChanged(TrackingScrollView source, int l, int t, int oldl, int oldt) {
                    handleScroll(source, t);
                }
            });
            findViewById(R.id.sv).setOnTouchListener(new View.OnTouchListener() {
                @Override
                @SuppressLint("ClickableViewAccessibility")
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // Returning true on Jelly Bean and older consumes touches so the scroll view
                    // does not handle them; newer versions return false and scroll normally.
                    return Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN;
                }
            });
        } else {
            // With no images the header is only as tall as the toolbar.
            imageView.getLayoutParams().height = getActionBarHeight();
        }

    }

    /**
     * Set only in init when images exist; otherwise it stays 0.
     */
    private int mImageHeight;

    private int getActionBarHeight() {
        int actionBarHeight = getSupportActionBar().getHeight();
        // The action bar reports 0 before it is laid out, so the theme's actionBarSize is used
        // instead, converted to pixels; if that attribute is not found, 0 is returned.
        if (actionBarHeight != 0)
            return actionBarHeight;
        final TypedValue tv = new TypedValue();
        if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
        return actionBarHeight;
    }

    private void handleScroll(View view, int scrollY) {
        // scrollY is clamped to 0..mImageHeight. With mImageHeight 600 and scrollY 250 the header
        // becomes 350 high with a top margin of 250, and any scroll of 600 or more makes it 0
        // high.
        int scrollPos = Math.min(mImageHeight, Math.max(0, scrollY));
        final ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) imageView.getLayoutParams();
        int height = mImageHeight - scrollPos;
        // Layout params are set only when the height changes, so unchanged scroll positions
        // trigger no new layout.
        if (layoutParams.height != height) {
            layoutParams.height = height;
            layoutParams.topMargin = scrollPos;
            imageView.setLayoutParams(layoutParams);
        }
        // The toolbar title is set on every scroll callback, even when the header did not change.
        mToolbar.setTitle(title);
    }

    @Override
    public void onClick(View view) {

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_scroll, menu);
        // Returning true makes the inflated menu show.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.action_share:

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // fromHtml turns the HTML body into plain text for the message, followed by a
                    // fixed promotional line.
                    sendIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(description, Html.FROM_HTML_MODE_LEGACY) + " Sample Transit app https://share.example/app");
                } else {
                    sendIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(description) + " Sample Transit app https://share.example/app");
                }
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, title + " - " + date);
                // The message/rfc822 type steers the chooser toward mail apps.
                sendIntent.setType("message/rfc822");
                startActivity(Intent.createChooser(sendIntent, "Share this post"));

                return true;
            case R.id.action_comment:
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                // Only an "authenticated" flag of true in default preferences opens the comment
                // dialog; otherwise the login screen opens and this screen closes.
                if (sharedPreferences.getBoolean("authenticated", false)) {
                    addComment();
                } else {
                    startActivity(new Intent(getApplicationContext(), LoginActivity.class));
                    finish();
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void addComment() {
        final MaterialDialog.Builder mBuilder = new MaterialDialog.Builder(this);
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_otp_layout, null);
        final EditText editText_otpic = dialogView.findViewById(R.id.editText_otpic);
        // The dialog's list shows the comments loaded so far from newsFOra, and a new adapter is
        // made each time the dialog opens.
        recyclerRssComments = dialogView.findViewById(R.id.rv_comments);
        LinearLayoutManager layoutManager=new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerRssComments.setLayoutManager(layoutManager);
        recyclerRssComments.hideMoreProgress();
        newsAdapter=new CommentsAdapter(this,newsFOra);
        recyclerRssComments.setAdapter(newsAdapter);
        // The subject field starts as "Re: " plus the post title and can be edited.
        editText_otpic.setText("Re: " + title);
        final EditText editText_comment = dialogView.findViewById(R.id.editText_comment);
        mBuilder.positiveText("OK").onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                // Only a non-empty comment is sent; an empty one shows a toast instead.
                if (!editText_comment.getText().toString().equals("")) {
                    postCommet(editText_otpic.getText().toString(), editText_comment.getText().toString());
                } else {
                    Toast.makeText(getApplicationContext(), "empty text", Toast.LENGTH_SHORT).show();
                }
            }
        });
        mBuilder.customView(dialogView, false);
        mBuilder.title("Add Comment");
        materialDialog = mBuilder.build();
        materialDialog.show();

    }

    void postCommet(String title, String comments) {
        // The title parameter here is the subject as edited in the dialog, not the post title
        // field; this activity receives the reply as the CommentsCallback.
        TrainClient.getInstance().addComment(this, url, title, comments, bundle.getString("topicid"), this);
    }

    @Override
    public void comments(ArrayList<NewsFOrum> newsFOrums) {
        // Comments are appended and never cleared, so repeated callbacks add to the list.
        newsFOra.addAll(newsFOrums);
        addCount();
    }

    @Override
    public void noComment() {
        // A view is counted even when the post has no comments.
        addCount();
    }

    /**
     * Every override only calls super. Setting a client at all keeps link navigation inside the
     * WebView instead of handing it to another app.
     */
    class CustomWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return super.shouldOverrideUrlLoading(view, request);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses the WebView along with the activity; onResume resumes it.
        webView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.onResume();
    }

    private void addCount() {
        // Posts the view count to the endpoint picked by type, for this topic.
        TrainClient.getInstance().postViewCountForum(RssDetailActivity.this, url, bundle.getString("topicid"));
    }
}
