/*
 * Exercises the forum screen of ForumActivity2 against the test server: the latest topics, the
 * menu path from categories to boards to topics, opening a topic, and posting a new topic with a
 * PNR, a photo and a video. open() builds each activity with its "cat" extra and records the
 * controller, so the @After destroys every activity a test opened. rows() and text() are also used
 * by BlogTest. board() chains them to walk the menu, the category list and the board list,
 * checking the action-bar title at each step. Each helper reads the fragment currently in the
 * placeholder container.
 */
package in.telvevik.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.malinskiy.superrecyclerview.SuperRecyclerView;

import in.telvevik.AFragment.TOpicFragment;
import in.telvevik.POJOS.NewsFOrum;
import in.telvevik.R;
import in.telvevik.ServerTest;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** J19 forum browsing and J20 a new topic. */
public class ForumTest extends ServerTest {

    /**
     * Filled only by open(), in opening order; activities built any other way are not torn down by
     * leave().
     */
    private final List<ActivityController<ForumActivity2>> opened = new ArrayList<>();

    ForumActivity2 open(String cat) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ForumActivity2.class).putExtra("cat", cat);
        ActivityController<ForumActivity2> controller = Robolectric.buildActivity(ForumActivity2.class, intent).setup();
        opened.add(controller);
        // Idling runs the work posted during setup, so the returned activity already has its first
        // fragment in place.
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /** The user leaves the forum: its shared category and board lists go with the screen. */
    @After
    public void leave() {
        for (ActivityController<ForumActivity2> controller : opened) {
            controller.pause().stop().destroy();
        }
    }

    static Fragment shown(ForumActivity2 forum) {
        return forum.getSupportFragmentManager().findFragmentById(R.id.placeholder);
    }

    /** The list of the fragment on top once its rows (count, or any when 0) are laid out and shown. */
    static RecyclerView rows(ForumActivity2 forum, int listId, int count) throws Exception {
        // The list view can be missing while a fragment swap is still pending, hence the null
        // check. The condition also needs at least one laid-out child and a visible list, so an
        // adapter that is filled but not yet drawn does not pass; for example, count 3 passes only
        // once three categories are bound and shown.
        waitFor(() -> {
            SuperRecyclerView view = shown(forum).getView().findViewById(listId);
            if (view == null) return false;
            RecyclerView list = view.getRecyclerView();
            return (count == 0 || list.getAdapter().getItemCount() == count) && list.getChildCount() > 0 && list.isShown();
        });
        // One more second of looper time lets pending layout finish, and the list is looked up
        // again afterwards, so callers get the view in the fragment that is on top now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return ((SuperRecyclerView) shown(forum).getView().findViewById(listId)).getRecyclerView();
    }

    static String text(RecyclerView list, int position, int id) {
        // The row must already be laid out, since findViewHolderForAdapterPosition returns null
        // for rows that are not bound, so callers read only rows rows() has shown.
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    /** Categories from the menu, then the category and board at those rows. */
    static RecyclerView board(ForumActivity2 forum, int category, int board, int topics) throws Exception {
        // The expected three categories and the fixed "Train Travel" tag and title mean the
        // category argument must lead to that category; both tests pass 0.
        shadowOf(forum).clickMenuItem(R.id.catForum);
        RecyclerView categories = rows(forum, R.id.recycler_egall, 3);
        assertEquals("Categories", forum.getSupportActionBar().getTitle());
        categories.findViewHolderForAdapterPosition(category).itemView.performClick();
        // The tag is set on the fragment that replaces the category list, so this waits until the
        // boards fragment is on top before its rows are read.
        waitFor(() -> shown(forum).getTag().equals("Train Travel"));
        RecyclerView boards = rows(forum, R.id.recycler_egall, 2);
        assertEquals("Train Travel", forum.getSupportActionBar().getTitle());
        // The board argument picks the row: 1 opens "Waiting list and tickets" in the first test,
        // and 0 opens the board the second test posts to.
        boards.findViewHolderForAdapterPosition(board).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(forum) instanceof TOpicFragment);
        return rows(forum, R.id.news_list, topics);
    }

    @Test
    public void latestTopicsThenCategoriesBoardsTopicsAndAPost() throws Exception {
        ForumActivity2 forum = open("forum");
        assertEquals("Latest Topics", forum.getSupportActionBar().getTitle());
        // Count 0 accepts any number of latest topics, since only a non-empty first title is
        // checked.
        RecyclerView latest = rows(forum, R.id.list, 0);
        assertTrue(text(latest, 0, R.id.txt_title).length() > 0);

        RecyclerView topics = board(forum, 0, 1, 1);
        assertEquals("Waiting list and tickets", forum.getSupportActionBar().getTitle());
        assertEquals("GNWL 40 on Karnataka Express", text(topics, 0, R.id.listTitle));
        topics.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent post = shadowOf(forum).getNextStartedActivity();
        assertEquals(RssDetailActivity.class.getName(), post.getComponent().getClassName());
        assertEquals("GNWL 40 on Karnataka Express", post.getStringExtra("keyTitle"));
        // The intent carries the tapped topic's id as a string, here "502", along with its title.
        assertEquals("502", post.getStringExtra("topicid"));
        // the second page is empty: the board keeps its one topic
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(1, topics.getAdapter().getItemCount());

        // A topic whose image list is empty shows without a thumbnail.
        NewsFOrum bare = new NewsFOrum();
        bare.stitle = "Pantry car closed";
        bare.sdate = bare.sdecription = "";
        bare.imgurls = new String[0];
        ((TOpicFragment) shown(forum)).newsArr(new ArrayList<>(Arrays.asList(bare)));
        View thumb = rows(forum, R.id.news_list, 2).findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.listThumb);
        assertEquals(View.GONE, thumb.getVisibility());
    }

    @Test
    public void aNewTopicWithPnrAndImageIsListedUnderItsBoard() throws Exception {
        // Starting signed out makes the first click on the add button start LoginActivity instead
        // of opening the form.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("authenticated", false).commit();
        ForumActivity2 forum = open("forum");
        rows(forum, R.id.list, 0);
        board(forum, 0, 0, 1);
        // The same button is clicked again after the preferences mark the user as signed in with
        // login id "1", and the second click shows the "NewTopic" fragment.
        View add = shown(forum).getView().findViewById(R.id.fb_add_topic);
        add.performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(forum).getNextStartedActivity().getComponent().getClassName());

        PreferenceManager.getDefaultSharedPreferences(forum).edit().putBoolean("authenticated", true).putString("loginid", "1").commit();
        add.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View form = forum.getSupportFragmentManager().findFragmentByTag("NewTopic").getView();
        assertTrue(form.isShown());
        ((TextView) form.findViewById(R.id.tname)).setText("Pantry on the Rajdhani");
        ((TextView) form.findViewById(R.id.ttext)).setText("Dinner was served hot at Kota.");
        ((TextView) form.findViewById(R.id.edit_pnr)).setText("4521378960");
        TextView train = form.findViewById(R.id.ttrain);
        TextView station = form.findViewById(R.id.tstation);
        // Entering the PNR makes the form fill the train number and station fields; the condition
        // holds only once both carry the expected values.
        waitFor(() -> train.getText().toString().equals("12951") && station.getText().toString().equals("MMCT"));

        // Small files are written to the activity's files directory so that the paths handed back
        // by the picker point to files that exist.
        File photo = new File(forum.getFilesDir(), "dinner.jpg");
        Files.write(photo.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, 7, 7});
        File video = new File(forum.getFilesDir(), "platform.mp4");
        Files.write(video.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        form.findViewById(R.id.btnAddImg).performClick();
        // The add-image click starts an activity for result, and receiveResult answers it as if
        // the picker had returned PHOTOS as a list of paths and VIDEOS as a single path.
        Intent gallery = shadowOf(forum).getNextStartedActivityForResult().intent;
        shadowOf(forum).receiveResult(gallery, Activity.RESULT_OK,
                new Intent().putExtra("PHOTOS", new ArrayList<>(Arrays.asList(photo.getPath()))).putExtra("VIDEOS", video.getPath()));
        form.findViewById(R.id.btnSubmit).performClick();
        // Two seconds of looper time let the submit and its upload finish before the form is left.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        // Two back presses leave the new-topic form and the topic list, which brings back the
        // "Train Travel" boards awaited below.
        forum.onBackPressed();
        forum.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(() -> shown(forum).getTag().equals("Train Travel"));
        RecyclerView boards = rows(forum, R.id.recycler_egall, 2);
        // Reopening board 0 now shows 2 topics, with the new one first and its thumbnail visible.
        boards.findViewHolderForAdapterPosition(0).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView topics = rows(forum, R.id.news_list, 2);
        assertEquals("Pantry on the Rajdhani", text(topics, 0, R.id.listTitle));
        assertEquals(View.VISIBLE, topics.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.listThumb).getVisibility());
        // the picked video went with the topic
        assertTrue(post(server.url() + "/andapp/forums.php", "request=getUserAttachments&userid=1").contains("_platform.mp4"));
    }
}
