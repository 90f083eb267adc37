/*
 * Covers the post detail screen, RssDetailActivity: a post's title, date and web content; the
 * comment dialog and its list; the server's view count; posting a comment; sharing; the sign-in
 * gate on commenting; and the image pager in MediaActivity. Posts are opened the way the app opens
 * them, by tapping a row of the news drawer built with NewsFeedTest's helpers and building
 * RssDetailActivity from the intent that tap started. views() asks the server for a topic's count
 * directly. commentDialog() clicks the comment menu item and returns the latest dialog shown.
 */
package in.telvevik.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import in.telvevik.R;
import in.telvevik.ServerTest;
import in.telvevik.Utils.MediaActivity;
import in.telvevik.View.TouchImageVIew;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J18: reading a post, its comments, sharing and commenting; the image viewer. */
public class PostDetailTest extends ServerTest {

    /** How often the post has been viewed, as the server counts it (this question counts too). */
    static int views(String topic) throws Exception {
        // Posts TopicViewCount for the topic id and reads the integer "views" field from the JSON
        // reply.
        return new JSONObject(post(server.url() + "/andapp/forum_news.php", "request=TopicViewCount&topicid=" + topic)).getInt("views");
    }

    /** The post at that row of the news drawer, opened as the tap opens it. */
    static RssDetailActivity openFromNews(int row) throws Exception {
        NavigationActivity nav = NewsFeedTest.openNewsDrawer();
        RecyclerView list = NewsFeedTest.newsList(nav);
        // The tapped row must be bound first, or findViewHolderForAdapterPosition would return
        // null.
        waitFor(() -> list.findViewHolderForAdapterPosition(row) != null);
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
        Intent post = shadowOf(nav).getNextStartedActivity();
        // Building from the captured intent gives the detail screen exactly the extras the tap put
        // on it.
        return Robolectric.buildActivity(RssDetailActivity.class, post).setup().get();
    }

    static MaterialDialog commentDialog(RssDetailActivity post) {
        shadowOf(post).clickMenuItem(R.id.action_comment);
        shadowOf(Looper.getMainLooper()).idle();
        // The comment menu item is expected to show a MaterialDialog, which is read back as the
        // latest dialog shown.
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    static RecyclerView comments(MaterialDialog dialog) {
        return ((SuperRecyclerView) dialog.findViewById(R.id.rv_comments)).getRecyclerView();
    }

    @Test
    public void aPostShowsItsTextAndCommentsAndTakesANewComment() throws Exception {
        // Read before the post is opened. The later check expects viewed + 2: one view counted by
        // the app once the comments load, and one for the second views() question.
        int viewed = views("501");
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("authenticated", true).putString("loginid", "1").commit();
        // The preferences were set beforehand, so the comment action opens the dialog instead of
        // LoginActivity.
        RssDetailActivity post = openFromNews(1);
        assertEquals("Food on 12951 lately", ((TextView) post.findViewById(R.id.detailsTitle)).getText().toString());
        // The date must read as four digits, then two and two separated by dashes, then a
        // two-digit hour, minute and second.
        assertTrue(((TextView) post.findViewById(R.id.detailsPubdate)).getText().toString().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        String page = shadowOf((WebView) post.findViewById(R.id.description)).getLastLoadDataWithBaseURL().data;
        // The web view's HTML is read back from the last loadDataWithBaseURL call and must carry
        // both the font styling and the post body.
        assertTrue(page, page.contains("font-family: 'Abel'") && page.contains("Dinner on the Mumbai Rajdhani was good last week."));
        MaterialDialog dialog = commentDialog(post);
        // The subject field is prefilled with "Re: " followed by the post title.
        assertEquals("Re: Food on 12951 lately", ((EditText) dialog.findViewById(R.id.editText_otpic)).getText().toString());
        waitFor(() -> comments(dialog).getAdapter().getItemCount() == 1);
        // once the comments are in, the view is counted
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // A short real-time sleep, on top of the looper time, gives the count request time to
        // reach the server before it is read.
        Thread.sleep(500);
        assertEquals(viewed + 2, views("501"));
        // Confirming with the comment field empty only shows the "empty text" toast.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("empty text", ShadowToast.getTextOfLatestToast());

        MaterialDialog write = commentDialog(post);
        ((EditText) write.findViewById(R.id.editText_comment)).setText("Dal was good too.");
        write.getActionButton(DialogAction.POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // Reopening the post loads its comments anew, and the dialog is opened only once newsFOra
        // holds both comments, because it lists what was loaded when it opens.
        RssDetailActivity again = openFromNews(1);
        // The dialog lists the comments loaded when it opens.
        waitFor(() -> again.newsFOra.size() == 2);
        MaterialDialog reread = commentDialog(again);
        RecyclerView list = comments(reread);
        waitFor(() -> list.getChildCount() == 2);
        // Child 1 is the comment just posted, listed after the existing one.
        assertEquals("Dal was good too.", ((TextView) list.getChildAt(1).findViewById(R.id.list_description)).getText().toString());
    }

    @Test
    public void shareSendsThePostAndCommentingNeedsSignIn() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("authenticated", false).commit();
        // Opened signed out, so the comment action below is refused.
        RssDetailActivity post = openFromNews(0);
        shadowOf(post).clickMenuItem(R.id.action_share);
        Intent chooser = shadowOf(post).getNextStartedActivity();
        // The share action starts a chooser, and the ACTION_SEND intent itself travels inside it
        // as EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_SUBJECT).startsWith("New timetable comes into force - "));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(" Sample Transit app https://share.example/app"));

        shadowOf(post).clickMenuItem(R.id.action_comment);
        // Commenting while signed out starts LoginActivity and finishes the post screen.
        assertEquals(LoginActivity.class.getName(), shadowOf(post).getNextStartedActivity().getComponent().getClassName());
        assertTrue(post.isFinishing());
    }

    @Test
    public void theHeaderImageOpensAllImagesInASwipeablePager() throws Exception {
        // Two image URLs, so the viewer must offer two pages.
        String[] images = {server.url() + "/fr/attachment/thumb/a.jpg", server.url() + "/fr/attachment/b.jpg"};
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RssDetailActivity.class)
                .putExtra("keyTitle", "Howrah platform works").putExtra("keyDescription", "Platforms 1 to 4 closed")
                .putExtra("keyPubdate", "2026-12-17").putExtra("topicid", "105").putExtra("type", "news")
                .putExtra("imgurls", images);
        // Built from an explicit intent with the extras the screen reads, not from the news
        // drawer, so the image list is known.
        RssDetailActivity post = Robolectric.buildActivity(RssDetailActivity.class, intent).setup().get();
        post.findViewById(R.id.header_picture).performClick();
        Intent viewer = shadowOf(post).getNextStartedActivity();
        // The TYPE extra tells MediaActivity it is showing images.
        assertEquals(MediaActivity.TYPE_IMG, viewer.getStringExtra(MediaActivity.TYPE));

        MediaActivity media = Robolectric.buildActivity(MediaActivity.class, viewer).setup().get();
        ViewPager pager = media.findViewById(R.id.media_pager);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, pager.getAdapter().getCount());
        // Page titles count from 1, so page index 1 is titled "Image 2".
        assertEquals("Image 2", pager.getAdapter().getPageTitle(1).toString());
        pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pager.getCurrentItem());
        // The image view found inside the pager must be the zoomable TouchImageVIew.
        assertTrue(pager.findViewById(R.id.image) instanceof TouchImageVIew);
    }
}
