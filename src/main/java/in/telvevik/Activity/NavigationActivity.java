/*
 * Hosts the app's home screen: a left navigation drawer, a second drawer with a news language
 * spinner, a bottom sheet board, and a frame_container where feature fragments are swapped.
 * onCreate runs init to bind views and set up the toolbar, the news fragment, the bottom sheet,
 * the drawer and the base fragment tagged "main". It then passes the launch intent to onNewIntent,
 * which maps link text to MainFragment pages through getMainFrag or to getFBoardTopics. News pages
 * are requested by getMoreNews with this activity as callback; newsArr appends each page, shows it
 * and stores it by date for offline reads. Results from the gallery, document picker and invite
 * screens return in onActivityResult and are passed to fragments found by tag or held in fields.
 */
package in.telvevik.Activity;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.appinvite.AppInviteInvitation;
import com.google.firebase.auth.FirebaseAuth;
import com.tangxiaolv.telegramgallery.GalleryActivity;
import com.tangxiaolv.telegramgallery.GalleryConfig;

import in.telvevik.AFragment.AttachmentFragment;
import in.telvevik.AFragment.BottomSheetFragment;
import in.telvevik.AFragment.CancelledMainFragment;
import in.telvevik.AFragment.CustomSlide;
import in.telvevik.AFragment.LiveStatinFragment;
import in.telvevik.AFragment.MainFragment;
import in.telvevik.AFragment.ProfileFragment;
import in.telvevik.AFragment.RssFragment;
import in.telvevik.AFragment.SavedTrainsFragment;
import in.telvevik.AFragment.SearchStaticFragment;
import in.telvevik.AFragment.SpecialTrainsFragment;
import in.telvevik.AFragment.TimelineFragment;
import in.telvevik.AFragment.TrEnqFareFragment;
import in.telvevik.AFragment.TrEnqSchFragment;
import in.telvevik.Adapter.HomeBoardAdapter;
import in.telvevik.Database.NewsHelper;
import in.telvevik.GCM.MyInstanceIDListenerService;
import in.telvevik.POJOS.Enquiry;
import in.telvevik.POJOS.NewsFOrum;
import in.telvevik.R;
import in.telvevik.Utils.BaseActivity;
import in.telvevik.Utils.Common;
import in.telvevik.Utils.MediaActivity;
import in.telvevik.Utils.TimeUtils;
import in.telvevik.View.DialogBuilder;
import in.telvevik.WebUtil.TrainClient;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ForegroundCheckTask;
import unnamed.NewsCallback;
import unnamed.agj;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.kobakei.ratethisapp.RateThisApp;
import com.loopj.android.http.JsonHttpResponseHandler;
import cz.msebera.android.httpclient.Header;
import droidninja.filepicker.FilePickerBuilder;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBarDrawerToggle;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

public class NavigationActivity extends BaseActivity implements
        NavigationView.OnNavigationItemSelectedListener,
        DrawerLayout.DrawerListener,
        View.OnClickListener, AdapterView.OnItemClickListener,
        AdapterView.OnItemSelectedListener, NewsCallback,
        BottomSheetFragment.BottomSheetListener,
        SearchStaticFragment.SearchQueryListener,
        HomeBoardAdapter.OnBoardTopicListener {


    /**
     * onActivityResult treats results with this code as document picks carrying SELECTED_DOCS and
     * hands them to the fragment tagged "tml".
     */
    private static final int FILE_REQUEST_CODE = 234;
    private DrawerLayout drawer;
    /**
     * Last news page requested. getMoreNews(1) resets it to 1, and any other argument requests the
     * next page after it. For example, after page 1, a call to getMoreNews(5) requests page 2,
     * because only the test against 1 reads the argument.
     */
    int newsPage = 1;
    /**
     * Set once in initRssFrag from ForegroundCheckTask; while false, no news fragment is created
     * and getMoreNews does nothing.
     */
    boolean foregroud;
    /**
     * Last MainFragment shown by getMainFrag; searchquery calls it directly, so it stays null
     * until getMainFrag has run.
     */
    private MainFragment mainFragment;
    /**
     * Base fragment added under tag "main" in init; onBackPressed uses its visibility to choose
     * between popping the back stack and closing the drawer or finishing.
     */
    private ForeFragment foreFragment;
    /**
     * Created by showSearch and removed again by onBackPressed or searchquery.
     */
    SearchStaticFragment searchStaticFragment;
    private RssFragment rssFragment;
    /**
     * Set only when the profile item is opened while authenticated; the single-photo gallery
     * result (code 1122) is passed to it.
     */
    private ProfileFragment profileFragment;
    private SharedPreferences sharedPreferences;
    private Toolbar mToolbar;
    private ActionBarDrawerToggle mToggle;
    private Spinner switchButton_lang;
    /**
     * Language code sent with every news request; onItemSelected maps spinner positions 0, 1 and 2
     * to "hi", "en" and "all".
     */
    private String lType = "all";
    private NavigationView navigationView;
    /**
     * Second drawer holding the language spinner; onNewsClick opens it and onBackPressed closes it
     * before any other back action.
     */
    private NavigationView navigationView2;
    private NewsHelper newsHelper;
    /**
     * Holds every news item received since the last page-1 reset; newsArr writes the whole list to
     * NewsHelper after each page.
     */
    private ArrayList<NewsFOrum> newsFOrumArrayList = new ArrayList<>();
    private MaterialDialog permissionDialog;
    private CoordinatorLayout coordinatorLayout;
    private View bottomSheet;
    private BottomSheetBehavior<View> mBottomSheetBehavior;
    /**
     * Null until loadInterstitial runs with the remote flag on; img_ads is shown by the load
     * listener and imageView once a video id arrives.
     */
    InterstitialAd interstitialAd;
    ImageView img_ads, imageView;


    /**
     * Publishes three launcher shortcuts, each an ACTION_VIEW intent back to this activity whose
     * data string onNewIntent matches by substring: "pnr-status" contains "pnr", and the others
     * contain "availability" and "runningstatus". onCreate calls it only on API 25 and up, where
     * ShortcutManager exists.
     */
    private void addShortCuts() {
        ShortcutManager shortcutManager = getSystemService(ShortcutManager.class);

        ShortcutInfo pnrshortcut = new ShortcutInfo.Builder(this, "id1")
                .setShortLabel("PNR Status")
                .setLongLabel("PNR Status")
                .setIcon(Icon.createWithResource(getApplicationContext(), R.drawable.ic_shortcut_pnr))
                .setIntent(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("app.example/pnr-status"), this, NavigationActivity.class))
                .build();

        ShortcutInfo availabilitshortcut = new ShortcutInfo.Builder(this, "id2")
                .setShortLabel("Train Availability")
                .setLongLabel("Train Availability")
                .setIcon(Icon.createWithResource(this, R.drawable.ic_shortcut_availability))
                .setIntent(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("app.example/availability"), this, NavigationActivity.class))
                .build();


        ShortcutInfo runningShortcur = new ShortcutInfo.Builder(this, "id3")
                .setShortLabel("Running Status")
                .setLongLabel("Running Status")
                .setIcon(Icon.createWithResource(this, R.drawable.ic_shortcut_running))
                .setIntent(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("app.example/runningstatus"), this, NavigationActivity.class))
                .build();

        // The fixed ids "id1" to "id3" mean later launches update these three shortcuts instead of
        // adding more.
        shortcutManager.addDynamicShortcuts(Arrays.asList(pnrshortcut, availabilitshortcut, runningShortcur));
    }

    /**
     * This runs only when FirebaseRemoteConfig.getInstance().getBoolean("DisplayAds") is true. Each call builds a new interstitial,
     * and img_ads becomes visible only after one loads, so tapping it then shows the ad.
     */
    private void loadInterstitial() {
        if (FirebaseRemoteConfig.getInstance().getBoolean("DisplayAds")) {
            String id = getString(R.string.interstitial_ad_unit_id);
            MobileAds.initialize(getApplicationContext(), "ca-app-pub-0000000000000000~0000000000");
            // Each call replaces the previous ad object, so a stale unloaded ad is dropped when
            // onClick asks for a new one.
            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId(id);
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    img_ads.setVisibility(View.VISIBLE);
                }
            });

            // Loading is asynchronous; onClick shows the ad only after isLoaded turns true.
            interstitialAd.loadAd(new AdRequest.Builder().addTestDevice(TESTDEVEICE).build());
        }
    }

    /**
     * Shows the dialog only while fine location is not granted. Allow asks for four permissions at
     * once under request code 100, and Cancel dismisses through the permissionDialog field, which
     * is assigned before show so it is set by the time a button is tapped. init calls this only on
     * API 23 and up.
     */
    private void getPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
            builder.title("Enable Permissions");
            builder.content("TrainInfo will need these permission to work as desired");
            builder.positiveText("Allow").onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(MaterialDialog dialog, DialogAction which) {
                    String[] permission = new String[]{
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_CALENDAR
                    };
                    ActivityCompat.requestPermissions(NavigationActivity.this, permission, 100);
                }
            });
            builder.icon(ContextCompat.getDrawable(getApplicationContext(), R.mipmap.ic_home_between));
            builder.neutralText("Cancel").onNeutral(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(MaterialDialog dialog, DialogAction which) {
                    permissionDialog.dismiss();
                }
            });
            permissionDialog = builder.build();
            permissionDialog.show();
        }
    }

    private ActionBarDrawerToggle getToggle() {
        return mToggle;
    }

    private Toolbar getToolbar() {
        return mToolbar;
    }

    private void init() {
        // Read before the other steps because initRssFrag reads the stored language position from
        // it.
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Must run first: initToolbar needs mToolbar, initRssFrag needs switchButton_lang and
        // initBottomSheet needs bottomSheet.
        initVIews();
        initToolbar();
        try {
            // If waiting for the foreground check is interrupted or fails, the rest of initRssFrag
            // is skipped, so the spinner selection and newsHelper are left unset and foregroud
            // stays false.
            initRssFrag();
        } catch (ExecutionException | InterruptedException e) {
            e.printStackTrace();
        }

        initBottomSheet();

        Common.hideKeyboard(getApplicationContext(), getWindow().getDecorView());
        // The stored "GCM" flag, false by default, decides whether the instance ID service is
        // started.
        if (sharedPreferences.getBoolean("GCM", false)) {
            Intent intent = new Intent(this, MyInstanceIDListenerService.class);
            startService(intent);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getPermission();
        }
        // The toggle, base fragment, menu listener and icon tint are set up only when the layout
        // has a drawer_layout.
        if (drawer != null) {

            setToggle(new ActionBarDrawerToggle(this, drawer, getToolbar(), R.string.navigation_drawer_open, R.string.navigation_drawer_close));
            drawer.addDrawerListener(this);
            getToggle().syncState();
            // Added rather than replaced, under tag "main", which the home menu item later looks
            // up; executePendingTransactions attaches it at once, before onNewIntent can replace
            // the container.
            foreFragment = ForeFragment.newInstance();
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.frame_container, foreFragment, "main")
                    .commit();

            getSupportFragmentManager().executePendingTransactions();

            navigationView.setNavigationItemSelectedListener(NavigationActivity.this);

            int[][] states = new int[][]{
                    new int[]{android.R.attr.state_enabled}, // enabled
                    new int[]{-android.R.attr.state_enabled}, // disabled
                    new int[]{-android.R.attr.state_checked}, // unchecked
                    new int[]{android.R.attr.state_pressed}  // pressed
            };

            int[] colors = new int[]{
                    Color.WHITE,
                    Color.RED,
                    Color.GREEN,
                    Color.BLUE
            };

            // ColorStateList uses the first row whose states all match, so enabled items are
            // tinted white and disabled ones red.
            ColorStateList navigationViewColorStateList = new ColorStateList(states, colors);
            navigationView.setItemIconTintList(navigationViewColorStateList);
        }
    }


    /**
     * The sheet peeks 50 dp, can be hidden and starts collapsed, with a BottomSheetFragment placed
     * inside it. The callback swaps the toolbar's navigation button: when collapsed it shows the
     * menu icon and opens the left drawer, and when expanded it shows a collapse icon that
     * collapses the sheet. Other states leave the button as it was.
     */
    private void initBottomSheet() {

        // ViewPropertyAnimator starts on its own, moving the sheet 25 pixels down after a 100 ms
        // delay over 100 ms.
        bottomSheet.animate()
                .translationY(25)
                .setDuration(100)
                .setStartDelay(100);

        mBottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
        mBottomSheetBehavior.setPeekHeight(Common.dpToPx(50));
        mBottomSheetBehavior.setHideable(true);
        mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.newbottomsheet, new BottomSheetFragment());
        fragmentTransaction.commit();

        mBottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(View bottomSheet, int newState) {
                switch (newState) {
                    case BottomSheetBehavior.STATE_COLLAPSED:
                        getToolbar().setNavigationIcon(R.drawable.ic_nav_menu);
                        getToolbar().setNavigationOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                drawer.openDrawer(Gravity.LEFT);
                            }
                        });
                        break;
                    case BottomSheetBehavior.STATE_EXPANDED:
                        getToolbar().setNavigationIcon(R.drawable.ic_nav_collapse);
                        getToolbar().setNavigationOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                            }
                        });
                        break;

                }

            }

            @Override
            public void onSlide(View bottomSheet, float slideOffset) {

            }
        });
        mBottomSheetBehavior.onLayoutChild(coordinatorLayout, bottomSheet, View.LAYOUT_DIRECTION_LTR);


    }


    /**
     * Runs ForegroundCheckTask and blocks the calling thread on get() until it finishes. Only when
     * it reports true is a news RssFragment placed into R.id.fragment under tag "newsfrag".
     */
    private void initRssFrag() throws InterruptedException, ExecutionException {
        foregroud = new ForegroundCheckTask().execute(this).get();
        if (foregroud) {
            rssFragment = RssFragment.newInstance("news");
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment, rssFragment, "newsfrag")
                    .commit();
            getSupportFragmentManager().executePendingTransactions();
        }
        // The stored spinner position defaults to 2, which onItemSelected maps to "all".
        switchButton_lang.setSelection(sharedPreferences.getInt("lType", 2));
        newsHelper = new NewsHelper(this);
        newsHelper.open();
    }

    private void initToolbar() {
        getToolbar().setTitle(R.string.title_home);
        setSupportActionBar(getToolbar());
    }

    /**
     * Finds all views and wires the language spinner. Its entries come from news_languages, and
     * their order must match the position mapping in onItemSelected. Both image views send clicks
     * to onClick.
     */
    private void initVIews() {

        setToolbar((Toolbar) findViewById(R.id.toolbar));
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        bottomSheet = findViewById(R.id.bottom_sheet);

        navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView2 = (NavigationView) findViewById(R.id.nav_view_news);
        switchButton_lang = (Spinner) navigationView2.findViewById(R.id.switcher_pref_nav);
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this, R.layout.spinner_lang_item, R.id.numb, getResources().getStringArray(R.array.news_languages));
        arrayAdapter.setDropDownViewResource(R.layout.spinner_lang_item);
        switchButton_lang.setAdapter(arrayAdapter);
        switchButton_lang.setOnItemSelectedListener(this);


        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinator);

        img_ads = (ImageView) findViewById(R.id.img_ads);
        img_ads.setOnClickListener(this);

        imageView = (ImageView) findViewById(R.id.media);
        imageView.setOnClickListener(this);
    }

    private void setToggle(ActionBarDrawerToggle toggle) {
        this.mToggle = toggle;
    }

    private void setToolbar(Toolbar toolbar) {
        this.mToolbar = toolbar;
    }


    @Override
    public void bottomSheetEvent() {
        // Collapsed becomes expanded; any other state, including hidden or expanded, becomes
        // collapsed.
        mBottomSheetBehavior.setState(mBottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED ?
                BottomSheetBehavior.STATE_EXPANDED : BottomSheetBehavior.STATE_COLLAPSED);
    }

    /**
     * Maps a board position to a screen. Positions 0, 1, 3 and 4 open MainFragment pages 0, 3, 1
     * and 2, setting view and pager to the same index. Positions 2, 5, 6 and 12 replace the
     * container with a fragment on the back stack. Positions 7 to 11 reuse
     * onNavigationItemSelected with the matching menu item, and 13 opens ForumActivity2 with cat
     * "blog". Any other position does nothing.
     */
    @Override
    public void getFBoardTopics(int position, String pnr) {
        FragmentTransaction transaction;
        Fragment fragment;
        switch (position) {
            case 0:
                getMainFrag(0, pnr);
                // Safe to call here because getMainFrag has already executed its transaction, so
                // mainFragment is attached.
                mainFragment.setPager(0);
                break;
            case 1:
                // This page gets an empty extra instead of the passed pnr.
                getMainFrag(3, "");
                mainFragment.setPager(3);
                break;
            case 2:
                transaction = getSupportFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                fragment = LiveStatinFragment.newInstance();
                transaction.replace(R.id.frame_container, fragment).addToBackStack(null).commit();
                getSupportFragmentManager().executePendingTransactions();
                break;
            case 3:
                getMainFrag(1, pnr);
                mainFragment.setPager(1);
                break;
            case 4:
                getMainFrag(2, pnr);
                mainFragment.setPager(2);
                break;
            case 5:
                transaction = getSupportFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                fragment = TrEnqSchFragment.newInstance();
                transaction.replace(R.id.frame_container, fragment).addToBackStack(null).commit();
                getSupportFragmentManager().executePendingTransactions();
                break;
            case 6:
                // This commit is not forced to run at once, and the fragment is tagged "fareFrag".
                fragment = TrEnqFareFragment.newInstance();
                transaction = getSupportFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                transaction.replace(R.id.frame_container, fragment, "fareFrag").addToBackStack(null).commit();
                break;
            case 7:
                onNavigationItemSelected(navigationView.getMenu().findItem(R.id.cancelled_trains));
                break;
            case 8:
                onNavigationItemSelected(navigationView.getMenu().findItem(R.id.special_trains));
                break;
            case 9:
                onNavigationItemSelected(navigationView.getMenu().findItem(R.id.newsfeed_pager));
                break;
            case 10:
                onNavigationItemSelected(navigationView.getMenu().findItem(R.id.forum));
                break;
            case 11:
                onNavigationItemSelected(navigationView.getMenu().findItem(R.id.profile));
                break;
            case 12:
                // The sheet is hidden for the timeline; the "tml" tag is how onActivityResult
                // later finds this fragment to deliver photos and documents.
                mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                fragment = TimelineFragment.newInstance();
                transaction = getSupportFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                transaction.replace(R.id.frame_container, fragment, "tml").addToBackStack(null).commit();
                break;
            case 13:
                Intent viewBlog = new Intent(getApplicationContext(), ForumActivity2.class);
                viewBlog.putExtra("cat", "blog");
                startActivity(viewBlog);
                break;
        }
    }

    /**
     * Reuses the fragment tagged "mainFrag" only when the mainFragment field is also set, and then
     * rewrites "enquiry" in its existing argument Bundle. Otherwise it builds a new one from args.
     * The replace is executed at once so setView runs on a fragment already in place.
     */
    void getMainFrag(int id, Enquiry enquiry) {
        Bundle args = new Bundle();
        args.putSerializable("enquiry", enquiry);

        if (getSupportFragmentManager().findFragmentByTag("mainFrag") != null && mainFragment != null) {
            mainFragment = (MainFragment) getSupportFragmentManager().findFragmentByTag("mainFrag");
            mainFragment.getArguments().putSerializable("enquiry", enquiry);
        } else {
            mainFragment = MainFragment.newInstance(args);
        }
        getSupportFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).replace(R.id.frame_container, mainFragment, "mainFrag").addToBackStack(null).commit();
        getSupportFragmentManager().executePendingTransactions();
        mainFragment.setView(id);
    }

    /**
     * When a "mainFrag" fragment already exists, pnr replaces the "extra" in its argument Bundle.
     */
    void getMainFrag(int id, String pnr) {
        Bundle args = new Bundle();
        args.putString("extra", pnr);

        // Unlike the Enquiry overload, reuse here depends only on the tag lookup, not on the
        // mainFragment field.
        if (getSupportFragmentManager().findFragmentByTag("mainFrag") == null) {
            mainFragment = MainFragment.newInstance(args);
        } else {
            mainFragment = (MainFragment) getSupportFragmentManager().findFragmentByTag("mainFrag");
            mainFragment.getArguments().putString("extra", pnr);
        }
        getSupportFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).replace(R.id.frame_container, mainFragment, "mainFrag").addToBackStack(null).commit();
        getSupportFragmentManager().executePendingTransactions();
        mainFragment.setView(id);
    }

    /**
     * Does nothing unless foregroud is true. Online, pgno 1 resets the page counter, clears the
     * list and fragment and requests page 1, but only when rssFragment exists; any other pgno
     * requests the page after newsPage. Offline, on KitKat and up, it reads the news stored under
     * today's "dd-MM-yyyy" date instead. Fetched pages arrive later through newsArr.
     */
    public void getMoreNews(int pgno) {
        if (foregroud) {
            if (Common.isNetworkAvailable(this)) {
                if (pgno != 1) {
                    TrainClient.getInstance().getNewsForum(getApplicationContext(), lType, ++newsPage, this);
                } else {
                    newsPage = 1;
                    if (newsFOrumArrayList != null) {
                        newsFOrumArrayList.clear();
                    }
                    if (rssFragment != null) {
                        rssFragment.clear();
                        TrainClient.getInstance().getNewsForum(getApplicationContext(), lType, 1, this);
                    }
                }
            } else {
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    // The stored list replaces the in-memory one, so pages fetched later are
                    // appended to it.
                    newsFOrumArrayList = newsHelper.getNews(TimeUtils.getTime(System.currentTimeMillis(), new SimpleDateFormat("dd-MM-yyyy")));
                    if (newsFOrumArrayList != null) {
                        rssFragment.update(newsFOrumArrayList);
                    }
                }
            }
        }
    }

    public void hideBottomSheet() {
        mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
    }

    /**
     * A null page is ignored. The fragment gets only the new page, but NewsHelper gets the whole
     * accumulated list under today's date; for example, two pages of 10 items lead to a second
     * insert of 20.
     */
    @Override
    public void newsArr(ArrayList<NewsFOrum> page) {
        if (page != null) {
            newsFOrumArrayList.addAll(page);
            rssFragment.update(page);
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                newsHelper.insertNews(TimeUtils.getTime(System.currentTimeMillis(), new SimpleDateFormat("dd-MM-yyyy")), newsFOrumArrayList);
            }
        }
    }

    @Override
    public void noNewsAv() {

    }

    private ArrayList<String> docPaths = new ArrayList<>();

    /**
     * Routes results by request code: document picks and multi-photo picks go to the "tml"
     * timeline fragment, and a single photo goes to profileFragment. Code 123123 restarts into
     * StartActivity, and code 9090 logs the ids of sent invitations.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {

            case FILE_REQUEST_CODE:
                if (resultCode == RESULT_OK && data != null) {
                    TimelineFragment timelineFragment = (TimelineFragment) getSupportFragmentManager().findFragmentByTag("tml");
                    // A fresh list holds the latest selection, which startDocPicker then passes
                    // back to the picker as already selected.
                    docPaths = new ArrayList<>();
                    docPaths.addAll(data.getStringArrayListExtra("SELECTED_DOCS"));
                    timelineFragment.addDocuments(docPaths);
                }

                break;

            case 1111:
            case 1122:
                // Both codes share this branch and are told apart here; startGalleryINtent uses
                // 1122 for a count of 1 and 1111 otherwise.
                if (requestCode == 1111) {
                    if (resultCode == RESULT_OK) {
                        TimelineFragment timelineFragment = (TimelineFragment) getSupportFragmentManager().findFragmentByTag("tml");
                        List<String> photos = (List<String>) data.getSerializableExtra("PHOTOS");
                        String video = data.getStringExtra("VIDEOS");
                        if (timelineFragment != null && photos != null)
                            timelineFragment.setIMaget(photos);
                    }
                }else if (requestCode==1122){
                    if (profileFragment!=null){
                        if (resultCode == RESULT_OK){
                            List<String> photos = (List<String>) data.getSerializableExtra("PHOTOS");
                            // Only the first path is used, matching the one-photo limit behind
                            // code 1122.
                            profileFragment.setIMaget(photos.get(0));
                        }
                    }
                }
                break;

            case 123123:
                // This activity finishes before StartActivity is launched in its place.
                finish();
                startActivity(new Intent(this, StartActivity.class));
                break;


            case 9090:
                if (resultCode == RESULT_OK) {
                    // Get the invitation IDs of all sent messages
                    String[] ids = AppInviteInvitation.getInvitationIds(resultCode, data);
                    for (String id : ids) {
                        Log.d("", "onActivityResult: sent invitation " + id);
                    }
                }

                break;
        }
    }

    /**
     * Collapses the sheet on every press, then takes the first matching step: remove a visible
     * search fragment, close the news drawer, pop the back stack if the base fragment is not
     * visible, close the left drawer, or finish. For example, with a MainFragment page shown and
     * the left drawer open, back pops the fragment and leaves the drawer open.
     */
    @Override
    public void onBackPressed() {

        showBottomSheetCollapsed();
        if (searchStaticFragment != null && searchStaticFragment.isVisible()) {
            getSupportFragmentManager().beginTransaction().remove(searchStaticFragment).commit();
            getSupportFragmentManager().executePendingTransactions();
        } else if (drawer.isDrawerOpen(navigationView2)) {
            drawer.closeDrawer(navigationView2);
        } else if (!foreFragment.isVisible()) {
            getSupportFragmentManager().popBackStack();
        } else if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(Gravity.LEFT);
        } else {
            finish();
        }
    }

    /**
     * img_ads shows the interstitial when it is loaded and otherwise starts a new load. media
     * opens MediaActivity in video mode with vidId, and that view is shown only after
     * onUserInteraction has fetched a non-empty id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_ads:
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                } else {
                    loadInterstitial();
                }
                break;

            case R.id.media:
                Intent intent = new Intent(getApplicationContext(), MediaActivity.class);
                intent.putExtra(MediaActivity.TYPE, MediaActivity.TYPE_VID);
                intent.putExtra(MediaActivity.URL, vidId);
                startActivity(intent);
                break;

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navigation);
        // init must come before onNewIntent, which uses mBottomSheetBehavior and swaps fragments
        // in the container init prepares.
        init();
        onNewIntent(getIntent());


        loadInterstitial();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            addShortCuts();
        }

        // The update dialog appears when the remote "UpdateAvailable" string is "true" and the
        // stored "update" flag is not set.
        if (FirebaseRemoteConfig.getInstance().getString("UpdateAvailable").equals("true") && !PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("update", false)) {
            new DialogBuilder(this).updateDialog(this).show();
        }

        // The slide is shown on every launch until PRIVACY_POLICY equals ACCEPTED, and the RateThisApp
        // calls run only after acceptance.
        if (!PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString(StartActivity.PRIVACY_POLICY, "").equals(StartActivity.ACCEPTED)) {
            CustomSlide.newInstance().show(getSupportFragmentManager(), "");
        } else {
            RateThisApp.onCreate(this);
            // The library's criteria here are 7 days since install and 30 launches before the
            // rating dialog can appear.
            RateThisApp.init(new RateThisApp.Config(7, 30));
            RateThisApp.showRateDialogIfNeeded(this);
        }
    }

    @Override
    public void onDrawerClosed(View drawerView) {
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        // Hides the soft keyboard whenever a drawer finishes opening.
        Common.hideKeyboard(getApplicationContext(), getWindow().getDecorView());
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {

    }

    @Override
    public void onDrawerStateChanged(int newState) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    /**
     * Sets lType from the position, and positions outside 0 to 2 keep the previous code. The
     * position is stored under "lType" so initRssFrag restores it on the next start, and then news
     * is reloaded from page 1.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        switch (position) {
            case 0:
                lType = "hi";
                break;
            case 1:
                lType = "en";
                break;
            case 2:
                lType = "all";
                break;
        }
        sharedPreferences.edit().putInt("lType", position).apply();

        getMoreNews(1);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        FragmentTransaction fragmentTransaction;
        Fragment fragment;
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        Intent intent;
        if (id == R.id.forum) {
            intent = new Intent(getApplicationContext(), ForumActivity2.class);
            intent.putExtra("cat", "forum");
            startActivity(intent);
        } else
            switch (id) {
                case R.id.newsfeed_pager:
                    onNewsClick();
                    break;
                case R.id.saved_trains:
                    fragment = SavedTrainsFragment.newInstance();
                    fragmentTransaction = getSupportFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    fragmentTransaction.replace(R.id.frame_container, fragment).addToBackStack(null).commit();
                    getSupportFragmentManager().executePendingTransactions();
                    break;
                case R.id.cancelled_trains:
                    fragment = CancelledMainFragment.newInstance();
                    fragmentTransaction = getSupportFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    fragmentTransaction.replace(R.id.frame_container, fragment).addToBackStack(null).commit();
                    getSupportFragmentManager().executePendingTransactions();
                    break;
                case R.id.special_trains:
                    fragment = SpecialTrainsFragment.newInstance();
                    fragmentTransaction = getSupportFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    fragmentTransaction.replace(R.id.frame_container, fragment).addToBackStack(null).commit();
                    getSupportFragmentManager().executePendingTransactions();
                    break;
                case R.id.home:
                    fragmentTransaction = getSupportFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    // Brings back the fragment tagged "main", so onBackPressed sees the base
                    // screen as visible again.
                    fragmentTransaction.replace(R.id.frame_container, getSupportFragmentManager().findFragmentByTag("main")).addToBackStack(null).commit();
                    break;
                case R.id.share:
                    Intent invitationIntent = new AppInviteInvitation.IntentBuilder("Share TrainInfo with Friends")
                            .setMessage("Download this app to get all the latest updates for Indian Railways")
                            .setDeepLink(Uri.parse("https://app.example/invite"))
                            .setCustomImage(Uri.parse("https://app.example/invite.png"))
                            .build();
                    // The invite result comes back to onActivityResult under 9090.
                    startActivityForResult(invitationIntent, 9090);
                    break;
                case R.id.settings:
                    startActivityForResult(new Intent(this, SettingsActivity.class), 155);
                    break;
                case R.id.profile:

                    // Without the stored "authenticated" flag, LoginActivity opens with CLEAR_TOP.
                    // Otherwise a ProfileFragment is built for the stored "loginid" (empty by
                    // default), tagged "profile" and kept in profileFragment for photo results.
                    if (!sharedPreferences.getBoolean("authenticated", false)) {
                        intent = new Intent(getApplicationContext(), LoginActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    } else {
                        FirebaseAuth.getInstance().getCurrentUser();
                        agj.a().b();
                        profileFragment = ProfileFragment.newInstance(sharedPreferences.getString("loginid", ""));
                        fragmentTransaction = getSupportFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).replace(R.id.frame_container, profileFragment, "profile");
                        fragmentTransaction.addToBackStack(null).commit();
                        getSupportFragmentManager().executePendingTransactions();
                    }
                    break;
            }
        showBottomSheetCollapsed();
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if ((intent.getFlags() | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) > 0) {
            String action = intent.getAction();
            String data = intent.getDataString();
            if (Intent.ACTION_VIEW.equals(action) && data != null) {
                Log.e("", data);
                mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                if (data.contains("availability")) {
                    getMainFrag(1, data);
                } else if (data.contains("pnr") || data.contains("pnr-status")) {
                    getMainFrag(3, intent.getStringExtra("pnr"));
                } else if (data.contains("schedule")) {
                    getFBoardTopics(5, "");
                } else if (data.contains("runningstatus")) {
                    getMainFrag(2, Common.extractTrno(data));
                } else if (data.contains("trains")) {
                    // The route is taken from the last "/" onward (a "/" that ends the link is
                    // passed over) and split on "to". For example ".../trains/AAAtoBBB" gives
                    // "/AAAtoBBB", and that splits into "/AAA" and "BBB", so the from code is "AAA"
                    // and the to code is "BBB". If a segment has no "to", only the from code is
                    // set; a code that itself contains "to" shifts the parts.
                    String path = data.substring(data.lastIndexOf("/", data.length() - 2));
                    Log.d("", path);
                    Enquiry enquiry = new Enquiry();
                    enquiry.setFcode(path.split("to")[0].replace("/", ""));
                    if (path.split("to").length > 1)
                        enquiry.setTcode(path.split("to")[1].replace("/", ""));
                    getMainFrag(0, enquiry);
                }
            } else if (intent.getStringExtra("pnr") != null) {
                Log.d("pnr", intent.getStringExtra("pnr"));
                Bundle bundle = new Bundle();
                bundle.putString("pnr", intent.getStringExtra("pnr"));
                getMainFrag(3, intent.getStringExtra("pnr"));
            }
        }


    }


    /**
     * Opens the news drawer that holds the language spinner.
     */
    public void onNewsClick() {
        drawer.openDrawer(navigationView2);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // With no spinner selection, news still reloads from page 1 using the current lType.
        getMoreNews(1);
    }

    /**
     * Grant results for the request made in getPermission arrive here and are not acted on.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
    }

    /**
     * Set before the request is sent, so the video lookup runs only on the first user interaction
     * and is not retried after a failure.
     */
    boolean getVid;
    /**
     * Filled from the response's "playbackid"; onClick passes it to MediaActivity.
     */
    String vidId;

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        if (!getVid) {
            getVid = true;
            // Only success is handled; on failure imageView stays hidden for the rest of the
            // activity's life.
            TrainClient.getInstance().getYoutubeVid(getApplicationContext(), new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    try {
                        // getString throws JSONException when the key is missing, which is caught,
                        // leaving imageView hidden.
                        vidId = response.getString("playbackid");
                        if (!vidId.equals(""))
                            imageView.setVisibility(View.VISIBLE);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            });

        }
    }

    /**
     * Called by SearchStaticFragment. It collapses the sheet, passes the query to mainFragment and
     * then removes the search fragment at once.
     */
    @Override
    public void searchquery(String query) {
        showBottomSheetCollapsed();
        mainFragment.searchquery(query);
        getSupportFragmentManager().beginTransaction().remove(searchStaticFragment).setCustomAnimations(R.anim.slide_in, R.anim.slide_out).commit();
        getSupportFragmentManager().executePendingTransactions();
    }

    /**
     * Replaces the container with an AttachmentFragment for the stored "loginid", kept on the back
     * stack.
     */
    public void showAttchments() {
        Fragment atchFrag = AttachmentFragment.newInstance(sharedPreferences.getString("loginid", ""));
        getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, atchFrag).addToBackStack(null).commit();
        getSupportFragmentManager().executePendingTransactions();
    }

    public void showBottomSheetCollapsed() {
        mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
    }

    /**
     * Hides the sheet and adds the search fragment on top of the current one without a back stack
     * entry, which is why onBackPressed removes it explicitly.
     */
    public void showSearch() {
        hideBottomSheet();
        searchStaticFragment = SearchStaticFragment.newInstance();
        getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in, R.anim.slide_out).add(R.id.frame_container, searchStaticFragment).commit();
    }

    public void startDocPicker(int maxCount) {
        // The previous selection in docPaths is preselected; the FILE_REQUEST_CODE branch of
        // onActivityResult reads SELECTED_DOCS and replaces it.
        FilePickerBuilder.getInstance().setMaxCount(maxCount).setSelectedFiles(docPaths).setActivityTheme(R.style.FilePickerTheme).pickFile(this);
    }

    /**
     * The request code tells onActivityResult where photos go: a count of 1 uses 1122 for the
     * profile, anything else uses 1111 for the timeline. For example, a count of 3 gives 1111, a
     * limit of 3 and the hint "Pick 3 image to upload".
     */
    public void startGalleryINtent(int count) {
        int requestCode ;
        if (count==1)
            requestCode = 1122;
        else
            requestCode = 1111;

        GalleryActivity.openActivity(this, requestCode, new GalleryConfig.Build()
                .limitPickPhoto(count)
                .singlePhoto(false)
                .hintOfPick("Pick " + count + " image to upload")
                .filterMimeTypes(new String[0])
                .build());
    }
}
