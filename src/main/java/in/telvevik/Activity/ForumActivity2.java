/*
 * Hosts the forum and blog screens in one placeholder container. The intent extra "cat" picks the
 * content: "forum" loads paged forum news through TrainClient, and any other value loads paged
 * blogs through ForumClient. The language filter lType comes from preferences in onCreate and goes
 * with each request. Client callbacks (forumCate, forumBoards, newsArr, noNewsAv, stopRefresh) and
 * adapter clicks (getFCate, getFBoardTopics) drive the fragment transactions. They share the
 * selected category and board and the page counters. The first load happens when
 * onCreateOptionsMenu selects the forum item, after onCreate has set lType.
 */
package in.telvevik.Activity;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.tangxiaolv.telegramgallery.GalleryActivity;
import com.tangxiaolv.telegramgallery.GalleryConfig;

import in.telvevik.AFragment.AddNewTopicFragment;
import in.telvevik.AFragment.ForumBoardFragment;
import in.telvevik.AFragment.ForumCatFragment;
import in.telvevik.AFragment.RssFragment;
import in.telvevik.AFragment.TOpicFragment;
import in.telvevik.Adapter.CAtegoryAdapter;
import in.telvevik.Adapter.FBoardAdapter;
import in.telvevik.POJOS.FBoard;
import in.telvevik.POJOS.FCategory;
import in.telvevik.POJOS.NewsFOrum;
import in.telvevik.R;
import in.telvevik.Utils.BaseActivity;
import in.telvevik.Utils.Common;
import in.telvevik.WebUtil.ForumClient;
import in.telvevik.WebUtil.TrainClient;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import unnamed.ForumCallback;
import unnamed.NewsCallback;
import android.support.v4.app.FragmentManager;

public class ForumActivity2 extends BaseActivity implements ForumCallback, NewsCallback, FragmentManager.OnBackStackChangedListener , CAtegoryAdapter.OnCategoryClickListener, FBoardAdapter.OnBoardClickListener {
    
    RssFragment rssFragment;
    AddNewTopicFragment newTopicFragment;
    TOpicFragment tOpicFragment;
    ArrayList<FCategory> fCategories;
    ArrayList<FBoard> fBoards;
    FCategory fCategory;
    FBoard fBoard;
    ForumCatFragment forumCatFragment;
    ForumBoardFragment forumBoardFragment;
    private SharedPreferences sharedPreferences;
    String lType;
    private Toolbar mToolbar;
    /**
     * boardPage starts at 2 because getFCate fetches page 1 itself. newsPage counts the last news
     * or blog page requested.
     */
    int boardPage = 2,
            newsPage = 1;
    Menu menu;

    ArrayList<NewsFOrum> newsFOrumArrayList = new ArrayList<>();

    /**
     * Pops back to the first back-stack entry including it, which empties the stack; when it is
     * already empty, nothing happens.
     */
    private void clearBackStack() {
        FragmentManager manager = getSupportFragmentManager();
        if (manager.getBackStackEntryCount() > 0) {
            // pop back to the first entry, including it
            manager.popBackStack(manager.getBackStackEntryAt(0).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    private void getBlogs(int page) {

        // Page 1 starts a fresh list: the counter, the cached items and the fragment contents are
        // all reset before the request. rssFragment must already be attached.
        if (page == 1) {
            newsPage = 1;
            newsFOrumArrayList.clear();
            rssFragment.clear();
        }
        ForumClient.getInstance().getBlogs(this, page, this);
    }

    private void getForumCate(int page) {
        ForumClient.getInstance().getForumCate(this, lType, page, this);
    }

    private void init() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
    }

    @Override
    public void forumBoards(ArrayList<FBoard> fBoards) {
        

        // Appends the new batch to the boards of the current category, so positions from the board
        // list index into fBoards.
        this.fBoards.addAll(fBoards);
        if (forumBoardFragment != null && forumBoardFragment.isVisible()) {

        } else {
            // A board fragment tagged with the category name is pushed onto the back stack, and
            // pending transactions run at once so the fragment exists before update is called.
            forumBoardFragment = ForumBoardFragment.newInstance(fCategory.cname);
            getSupportFragmentManager().
                    beginTransaction().
                    add(R.id.placeholder, forumBoardFragment, fCategory.cname).
                    addToBackStack(null)
                    .commit();

            getSupportFragmentManager().executePendingTransactions();

        }
        // Only the newly received batch is passed to the fragment, not the accumulated fBoards.
        forumBoardFragment.update(fBoards);
    }

    @Override
    public void forumCate(ArrayList<FCategory> fCategories) {

        this.fCategories = fCategories;
        // When the category screen is already visible, the placeholder is replaced with the
        // fragment found under the tag "Categories".
        if (forumCatFragment != null && forumCatFragment.isVisible()) {
            Fragment catFragment = getSupportFragmentManager().findFragmentByTag("Categories");
            getSupportFragmentManager().
                    beginTransaction().
                    replace(R.id.placeholder, catFragment).commit();


            getSupportFragmentManager().executePendingTransactions();


        } else {
            // Otherwise a new ForumCatFragment is stored in the field, an add under the tag
            // "Categories" is committed without a back-stack entry, and pending transactions are
            // flushed before the list is handed to forumCatFragment.
            forumCatFragment = ForumCatFragment.newInstance();

            getSupportFragmentManager().
                    beginTransaction().
                    add(R.id.placeholder, ForumCatFragment.newInstance(), "Categories").
                    commit();

            getSupportFragmentManager().executePendingTransactions();
            forumCatFragment.update(fCategories);
        }


    }

    public void getFBoardMOre() {
        // Post-increment sends the current page and advances the counter. After getFCate the first
        // call asks for page 2, then 3, and so on.
        ForumClient.getInstance().getForumCateBOard(this, lType, boardPage++, fCategory.cid, this);

    }

    @Override
    public void getFBoardTopics(int position) {
        // position indexes the accumulated fBoards. The topic fragment is tagged with the board
        // name and pushed onto the back stack, so Back returns to the board list.
        fBoard=fBoards.get(position);
        tOpicFragment=TOpicFragment.newInstance(fBoard, lType);

        getSupportFragmentManager().
                beginTransaction().
                add(R.id.placeholder, tOpicFragment, fBoard.bname).
                addToBackStack(null)
                .commit();
        getSupportFragmentManager().executePendingTransactions();


    }

    @Override
    public void getFCate(View view, int position) {
        // Selecting a category resets the board list and boardPage before page 1 is fetched; the
        // response arrives in forumBoards.
        fCategory=fCategories.get(position);
        fBoards=new ArrayList<>();
        boardPage = 2;
        ForumClient.getInstance().getForumCateBOard(this, lType, 1, fCategory.cid, this);

    }

    public void getMoreNews(int page) {
        // The first else below pairs with the inner page check and the second with this "cat"
        // test. For forum, page 1 resets and fetches page 1, and any other page advances newsPage
        // and fetches that page.
        if (getIntent().getStringExtra("cat").equals("forum"))
            if (page != 1) {
                newsPage++;
                TrainClient.getInstance().getNewsForum(getApplicationContext(), lType, newsPage, this);
            } else {
                newsPage = 1;
                newsFOrumArrayList.clear();
                rssFragment.clear();
                TrainClient.getInstance().getNewsForum(getApplicationContext(), lType, 1, this);



        }
        else
        {
                // The blog path ignores the page argument and always advances newsPage. After
                // getBlogs(1) sets it to 1, the next call fetches page 2.
                newsPage++;
                getBlogs(newsPage);
        }

    }

    @Override
    public void newsArr(ArrayList<NewsFOrum> newsFOrumArrayList) {
        // Keeps every received item in the activity list but passes only the new batch to the
        // fragment.
        this.newsFOrumArrayList.addAll(newsFOrumArrayList);
        rssFragment.update(newsFOrumArrayList);
    }

    @Override
    public void noNewsAv() {
        rssFragment.updateNothing();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The topic-creation fragment is looked up by its tag "NewTopic" on every result, whatever
        // the request code.
        newTopicFragment=(AddNewTopicFragment)getSupportFragmentManager().findFragmentByTag("NewTopic");

        // Request code 1122 is the gallery picker from startIMagePIcker. Picked images arrive as a
        // list under "PHOTOS" and a video path under "VIDEOS", and each is applied only when
        // present.
        if (requestCode == 1122 && resultCode == RESULT_OK) {
            List<String> imgArray = (List<String>) data.getSerializableExtra("PHOTOS");
            String videoPath=data.getStringExtra("VIDEOS");

            if(newTopicFragment!=null) {
                if (imgArray!=null) {
                    newTopicFragment.setIMaget(imgArray);
                }

                if(videoPath!=null) {
                    Uri uri = Uri.fromFile(new File(videoPath));
                    // A mini-kind thumbnail is read from the video file's path and passed along
                    // with that path.
                    Bitmap bm = ThumbnailUtils.createVideoThumbnail(uri.getPath(),
                            MediaStore.Video.Thumbnails.MINI_KIND);

                    newTopicFragment.setviedeo(bm,uri.getPath());
                }
            }
        }

        // Request code 999 comes from the recorder started by Common.recordVideo; the file path is
        // resolved from the returned content Uri.
        if (requestCode == 999 && resultCode == RESULT_OK) {
            // Result of recording request 999. The returned Uri's file path is used for the
            // thumbnail.
            String videoPath=Common.getPath(this, data.getData());

            Uri uri = Uri.fromFile(new File(videoPath));
            Bitmap bm = ThumbnailUtils.createVideoThumbnail(uri.getPath(),MediaStore.Video.Thumbnails.MINI_KIND);

            newTopicFragment.setviedeo(bm,videoPath);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // super pops the back stack first, so the visibility checks below see the screen that is
        // now shown and title it.
        super.onBackPressed();

        if (forumBoardFragment != null && forumBoardFragment.isVisible()) {
            getSupportActionBar().setTitle(fCategory.cname);
        } else if (forumCatFragment != null && forumCatFragment.isVisible())
            getSupportActionBar().setTitle("Categories");

        tOpicFragment=null;
    }

    @Override
    public void onBackStackChanged() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.lat_forum_2);
        init();
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Stored value 0 maps to "hi", 1 to "en", and 2 (also the default) to "all"; any other
        // stored value leaves lType null.
        switch (sharedPreferences.getInt("lType", 2)) {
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
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Registers this activity for back-stack changes, whose handler does nothing.
        getSupportFragmentManager().addOnBackStackChangedListener(this);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.menu = menu;
        getMenuInflater().inflate(R.menu.forum, menu);

        MenuItem forum=menu.findItem(R.id.forum);

        // Selecting the forum item here loads the initial list as soon as the menu is built.
        onOptionsItemSelected(forum);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.catForum:
                // Showing categories first empties the back stack and then requests category page
                // 1, which arrives in forumCate.
                clearBackStack();
                getForumCate(1);
                break;
            case R.id.forum:
                if (getIntent().getStringExtra("cat").equals("forum")) {
                    getSupportActionBar().setTitle("Latest Topics");
                    rssFragment = RssFragment.newInstance("forum");

                    getSupportFragmentManager().
                            beginTransaction().
                            replace(R.id.placeholder, rssFragment).commit();
                    // Pending transactions run before loading so rssFragment is attached when
                    // getMoreNews or getBlogs clears and fills it.
                    getSupportFragmentManager().executePendingTransactions();
                    getMoreNews(1);


                } else {
                    getSupportActionBar().setTitle("Blog");
                    rssFragment = RssFragment.newInstance("blog");

                    getSupportFragmentManager().
                            beginTransaction().
                            replace(R.id.placeholder, rssFragment).commit();
                    getSupportFragmentManager().executePendingTransactions();
                    getBlogs(1);
                }
                break;
        }


        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Starts recording with request code 999 without reading requestCode or grantResults, so
        // the result lands in the 999 branch of onActivityResult.
        Common.recordVideo(this,999,"Back");
    }

    public void startIMagePIcker() {
        // Allows up to 10 picks of MPEG video or JPEG images; results come back under request code
        // 1122.
        GalleryConfig config = new GalleryConfig.Build()
                .limitPickPhoto(10)
                .singlePhoto(false)
                .hintOfPick("Pick images to upload")
                .filterMimeTypes(new String[]{"video/mpeg", "image/jpeg"})
                .build();


        GalleryActivity.openActivity(this, 1122, config);
    }

    public void startVideoRecording() {

        // On API 23 and above, missing read-storage permission is requested first and recording
        // starts from onRequestPermissionsResult. Below API 23, recording starts at once.
        if (checkCallingOrSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    1);
        } else {
            Common.recordVideo(this, 999, "Back");
        }

    }


    @Override
    public void stopRefresh() {
        // Called by the client when a board request finishes, to stop the board fragment's refresh
        // indicator; it needs forumBoardFragment to have been created by forumBoards.
        forumBoardFragment.stoprefresh();
    }
}
