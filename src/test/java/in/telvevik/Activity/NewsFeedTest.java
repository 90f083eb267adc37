/*
 * Tests the news list in the navigation drawer against the test server. It covers language
 * filtering saved to preferences, page-by-page loading as the list nears its end, a
 * pull-to-refresh that starts over, and the list shown when offline. postTopic writes topics
 * straight to the server over HTTP. openNewsDrawer builds a NavigationActivity and opens the
 * drawer through home tile 9, and newsList and title read that drawer's list. PostDetailTest
 * reuses openNewsDrawer and newsList.
 */
package in.telvevik.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.Spinner;
import android.widget.TextView;

import com.malinskiy.superrecyclerview.SuperRecyclerView;

import in.telvevik.R;
import in.telvevik.ServerTest;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** J17: the news drawer. */
public class NewsFeedTest extends ServerTest {

    /** Another user posts a forum topic, which the news feed lists too. */
    static void postTopic(String title) throws Exception {
        // Posts form data straight to forums.php as user 2 on board 11, bypassing the app; the
        // title is URL-encoded, so "Crowd report 1" goes out as Crowd+report+1.
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "/andapp/forums.php").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("request=AddNewTopic&boardid=11&userid=2&replytitle=" + URLEncoder.encode(title, "UTF-8")
                    + "&txtdata=Seen+on+the+platform").getBytes("UTF-8"));
        }
        // Asking for the response code sends the request; the input stream is then closed so the
        // connection is released.
        assertEquals(200, c.getResponseCode());
        c.getInputStream().close();
    }

    static NavigationActivity openNewsDrawer() throws Exception {
        NavigationActivity nav = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        RecyclerView grid = (RecyclerView) nav.findViewById(R.id.listview_homeBoard);
        // Tile 9 has to be bound before it can be clicked, so the grid scrolls to it first.
        grid.scrollToPosition(9);
        waitFor(() -> grid.findViewHolderForAdapterPosition(9) != null);
        grid.findViewHolderForAdapterPosition(9).itemView.performClick();
        DrawerLayout drawer = (DrawerLayout) nav.findViewById(R.id.drawer_layout);
        // 60 steps of 16 ms, about 960 ms, let the drawer's slide run to its end before the open
        // state on the END side is checked.
        for (int frame = 0; frame < 60; frame++) {
            SystemClock.sleep(16);
            drawer.computeScroll();
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(drawer.isDrawerOpen(GravityCompat.END));
        return nav;
    }

    static RecyclerView newsList(NavigationActivity nav) {
        return ((SuperRecyclerView) nav.findViewById(R.id.nav_view_news).findViewById(R.id.list)).getRecyclerView();
    }

    static String title(RecyclerView list, int position) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.txt_title)).getText().toString();
    }

    /**
     * A pull-to-refresh: the spinner's animation only ends as frames are drawn, so the gesture's
     * end is delivered to the listener the screen registered.
     */
    public static void pullToRefresh(SwipeRefreshLayout refresh) throws Exception {
        // SwipeRefreshLayout offers no getter for its listener, so the private mListener field is
        // read by reflection; setRefreshing(true) shows the spinner, and onRefresh is then called
        // directly with no drag gesture. This breaks if the library renames the field.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        refresh.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
    }

    @Test
    public void theNewsDrawerListsTheChosenLanguageAndRemembersTheChoice() throws Exception {
        NavigationActivity nav = openNewsDrawer();
        RecyclerView list = newsList(nav);
        // news items and forum topics in every language
        waitFor(() -> list.getAdapter().getItemCount() >= 11 && list.getChildCount() > 0);
        assertTrue(list.isShown());

        Spinner language = (Spinner) nav.findViewById(R.id.switcher_pref_nav);
        // Position 0 narrows the list to three items, and each title must contain a Devanagari
        // character (U+0900 to U+097F).
        language.setSelection(0);
        waitFor(() -> list.getAdapter().getItemCount() == 3 && list.getChildCount() == 3);
        assertTrue(list.isShown());
        for (int i = 0; i < 3; i++) {
            assertTrue(title(list, i), title(list, i).matches(".*[\\u0900-\\u097F].*"));
        }
        // The default of 2 makes this check fail unless the choice was saved as 0 under "lType".
        assertEquals(0, PreferenceManager.getDefaultSharedPreferences(nav).getInt("lType", 2));

        // A new activity must start with the saved choice already selected and the list already
        // narrowed to three items.
        NavigationActivity again = openNewsDrawer();
        assertEquals(0, ((Spinner) again.findViewById(R.id.switcher_pref_nav)).getSelectedItemPosition());
        waitFor(() -> newsList(again).getAdapter().getItemCount() == 3);
    }

    @Test
    public void moreComesAtTheEndRefreshStartsOverAndOfflineTodaysListIsShown() throws Exception {
        // Twelve topics are posted before the drawer opens, so the newest, "Crowd report 12",
        // comes first.
        for (int i = 1; i <= 12; i++) {
            postTopic("Crowd report " + i);
        }
        NavigationActivity nav = openNewsDrawer();
        RecyclerView list = newsList(nav);
        // 21 posts, ten a page: the first page brings the second at once (the list is near its end)
        waitFor(() -> list.getAdapter().getItemCount() == 24);
        assertEquals("Crowd report 12", title(list, 0));
        // Scrolling to the last row (23) loads one more page, which takes the count from 24 to 25.
        list.scrollToPosition(23);
        waitFor(() -> list.getAdapter().getItemCount() == 25);
        // past the last page the server has nothing more, and the list stays as it is
        list.scrollToPosition(24);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(25, list.getAdapter().getItemCount());

        // Posted after the list has loaded, so it appears only once a refresh starts over from the
        // first page.
        postTopic("Crowd report 13");
        list.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        pullToRefresh(((SuperRecyclerView) nav.findViewById(R.id.nav_view_news).findViewById(R.id.list)).getSwipeToRefresh());
        // Finding "Crowd report 13" at position 0 shows the list was reloaded from the first page
        // instead of appended to.
        waitFor(() -> list.getAdapter().getItemCount() >= 12 && list.findViewHolderForAdapterPosition(0) != null
                && title(list, 0).equals("Crowd report 13"));
        // every page loaded again, so no answer is still on its way when the network goes
        waitFor(() -> list.getAdapter().getItemCount() == 24);
        // The third page now holds one more topic than before, so the count reaches 26 rather than
        // 25.
        list.scrollToPosition(23);
        waitFor(() -> list.getAdapter().getItemCount() == 26);
        // The final online count, which the offline screen must show as well.
        int loaded = list.getAdapter().getItemCount();

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info, the new screen below sees no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        NavigationActivity offline = openNewsDrawer();
        RecyclerView cached = newsList(offline);
        waitFor(() -> cached.getAdapter().getItemCount() == loaded && cached.getChildCount() > 0);
        assertTrue(cached.isShown());
        assertEquals("Crowd report 13", title(cached, 0));
        // At its end the list asks for more: offline that is the same cached list, shown once.
        cached.scrollToPosition(loaded - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(loaded, cached.getAdapter().getItemCount());
    }
}
