/*
 * Drives the app's launch path and its home grid under Robolectric. The splash activity is built
 * and left to finish, and the intent it started must target NavigationActivity, whose grid adapter
 * must hold 14 tiles. tapTile builds a fresh NavigationActivity for every tap, brings one tile
 * into view, clicks it and advances the main looper. The test then checks the result of each tap:
 * the fragment in frame_container, the ViewPager tab chosen inside it, the opened drawer, or the
 * intent that was started. No state carries between taps, because each tap gets its own activity.
 */
package in.telvevik.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;

import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;

import in.telvevik.AFragment.CancelledMainFragment;
import in.telvevik.AFragment.LiveStatinFragment;
import in.telvevik.AFragment.MainFragment;
import in.telvevik.AFragment.SpecialTrainsFragment;
import in.telvevik.AFragment.TimelineFragment;
import in.telvevik.AFragment.TrEnqFareFragment;
import in.telvevik.AFragment.TrEnqSchFragment;
import in.telvevik.R;
import in.telvevik.ServerTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class AppStartTest extends ServerTest {

    @Test
    public void splashHandsOverToTheHomeGridOfFourteenTiles() throws Exception {
        final StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // The splash has to finish before its next started intent is read; if nothing had been
        // started yet, getNextStartedActivity would return null and next.getComponent() would
        // throw.
        waitFor(() -> start.isFinishing());
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(NavigationActivity.class.getName(), next.getComponent().getClassName());

        // Building from the captured intent gives the home screen whatever extras the splash put
        // on it.
        NavigationActivity nav = Robolectric.buildActivity(NavigationActivity.class, next).setup().get();
        RecyclerView grid = (RecyclerView) nav.findViewById(R.id.listview_homeBoard);
        // 14 is one more than the highest tile index tapped below (13), so every tapped position
        // exists.
        assertEquals(14, grid.getAdapter().getItemCount());
    }

    private static NavigationActivity tapTile(int position) throws Exception {
        NavigationActivity nav = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        RecyclerView grid = (RecyclerView) nav.findViewById(R.id.listview_homeBoard);
        // Tiles below the visible area have no view holder until the list scrolls to them and
        // binds them, so the click waits for a non-null holder.
        grid.scrollToPosition(position);
        waitFor(() -> grid.findViewHolderForAdapterPosition(position) != null);
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        // A full second of looper time lets the click handler and any fragment transaction it
        // posted run before the caller inspects the screen.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        return nav;
    }

    private static Fragment shown(NavigationActivity nav) {
        return nav.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    private static String startedActivity(NavigationActivity nav) {
        return shadowOf(nav).getNextStartedActivity().getComponent().getClassName();
    }

    private static int tab(NavigationActivity nav) {
        // The ViewPager is looked up inside the shown fragment's view, so this is only valid after
        // tapTile has idled and the fragment has a view.
        return ((android.support.v4.view.ViewPager) shown(nav).getView().findViewById(R.id.viewpager)).getCurrentItem();
    }

    @Test
    public void eachHomeTileOpensItsScreen() throws Exception {
        // Indexed by tile position, not by loop turn: tile 0 gives tab 0, tile 1 tab 3, tile 3 tab
        // 1 and tile 4 tab 2. The -1 at index 2 is never read, because tile 2 opens
        // LiveStatinFragment instead.
        int[] tabs = {0, 3, -1, 1, 2};
        for (int position : new int[]{0, 1, 3, 4}) {
            NavigationActivity nav = tapTile(position);
            assertTrue(shown(nav) instanceof MainFragment);
            assertEquals(tabs[position], tab(nav));
        }
        assertTrue(shown(tapTile(2)) instanceof LiveStatinFragment);
        assertTrue(shown(tapTile(5)) instanceof TrEnqSchFragment);
        assertTrue(shown(tapTile(6)) instanceof TrEnqFareFragment);
        assertTrue(shown(tapTile(7)) instanceof CancelledMainFragment);
        assertTrue(shown(tapTile(8)) instanceof SpecialTrainsFragment);
        DrawerLayout drawer = (DrawerLayout) tapTile(9).findViewById(R.id.drawer_layout);
        // The drawer slides in as frames are drawn; draw none here, only let it settle.
        for (int frame = 0; frame < 60; frame++) {
            // 60 turns of 16 ms give about 960 ms of clock time, and each computeScroll call moves
            // the drawer's slide one step toward its end.
            SystemClock.sleep(16);
            drawer.computeScroll();
        }
        // Runs whatever the settled drawer posted to the main looper before its open state on the
        // END side is checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(drawer.isDrawerOpen(GravityCompat.END));
        NavigationActivity forum = tapTile(10);
        Intent forumIntent = shadowOf(forum).getNextStartedActivity();
        assertEquals(ForumActivity2.class.getName(), forumIntent.getComponent().getClassName());
        // Tiles 10 and 13 start the same activity; only the "cat" extra, "forum" or "blog", tells
        // them apart.
        assertEquals("forum", forumIntent.getStringExtra("cat"));
        assertEquals(LoginActivity.class.getName(), startedActivity(tapTile(11)));
        assertTrue(shown(tapTile(12)) instanceof TimelineFragment);
        Intent blogIntent = shadowOf(tapTile(13)).getNextStartedActivity();
        assertEquals(ForumActivity2.class.getName(), blogIntent.getComponent().getClassName());
        assertEquals("blog", blogIntent.getStringExtra("cat"));
    }
}
