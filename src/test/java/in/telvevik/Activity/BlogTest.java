/*
 * Opens ForumActivity2 with the "blog" category and checks the list it shows: the action-bar
 * title, three rows from two posts, no growth when the end is reached, and a tap that starts
 * RssDetailActivity with the post's title and type.
 */
package in.telvevik.Activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import in.telvevik.R;
import in.telvevik.ServerTest;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** J21: the blog. */
public class BlogTest extends ServerTest {

    private ActivityController<ForumActivity2> controller;

    @After
    public void leave() {
        controller.pause().stop().destroy();
    }

    @Test
    public void theBlogListsItsPostsPagedAndATapOpensOne() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ForumActivity2.class).putExtra("cat", "blog");
        controller = Robolectric.buildActivity(ForumActivity2.class, intent).setup();
        ForumActivity2 blog = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Blog", blog.getSupportActionBar().getTitle());
        // two posts with an ad slot after the first
        RecyclerView list = ForumTest.rows(blog, R.id.list, 3);
        assertEquals("Packing for a 30 hour train ride", ForumTest.text(list, 0, R.id.txt_title));
        assertEquals("How waiting lists move", ForumTest.text(list, 2, R.id.txt_title));
        // the end of the list asks for the next page, which the server does not have
        list.scrollToPosition(2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(3, list.getAdapter().getItemCount());

        // Position 2 is the second post, so the started intent must carry its title and "blog" as
        // type.
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        Intent post = shadowOf(blog).getNextStartedActivity();
        assertEquals(RssDetailActivity.class.getName(), post.getComponent().getClassName());
        assertEquals("How waiting lists move", post.getStringExtra("keyTitle"));
        assertEquals("blog", post.getStringExtra("type"));
    }
}
