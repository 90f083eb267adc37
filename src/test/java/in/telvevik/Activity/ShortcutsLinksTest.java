/*
 * Checks how NavigationActivity routes app shortcuts, web links, notification taps and a "pnr"
 * extra to a screen: a tab of the MainFragment pager, TrEnqSchFragment, or a route search that
 * starts TelveVikResultsActivity. Links are resolved through the package manager first, so the
 * manifest's filters must take each one and name NavigationActivity before the activity reads it.
 * One controller field holds the open activity, and start() destroys it before building the next,
 * as a new launch replaces the old one. PnrStatusTest.resetFragments() runs around every test to
 * clear fragment state that outlives an activity.
 */
package in.telvevik.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;

import in.telvevik.AFragment.MainFragment;
import in.telvevik.AFragment.PnrStatusTest;
import in.telvevik.AFragment.TrEnqSchFragment;
import in.telvevik.GCM.GcmMessageHandler;
import in.telvevik.POJOS.Enquiry;
import in.telvevik.R;
import in.telvevik.ServerTest;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The app shortcuts and the links NavigationActivity routes to their screens. */
public class ShortcutsLinksTest extends ServerTest {

    /**
     * The activity started last, kept so the next start can tear it down and so a test can send it
     * a new intent.
     */
    private ActivityController<NavigationActivity> open;

    /**
     * Runs both before and after each test, so no test inherits or leaves fragment state.
     */
    @Before
    @After
    public void freshProcess() throws Exception {
        PnrStatusTest.resetFragments();
    }

    /** Starts NavigationActivity with the intent, the one before it closed, as a launch does. */
    private NavigationActivity start(Intent intent) {
        // Pause, stop and destroy in lifecycle order; without it the old activity would stay alive
        // beside the new one.
        if (open != null) open.pause().stop().destroy();
        open = Robolectric.buildActivity(NavigationActivity.class, intent).setup();
        // Runs posted work so the fragment and its tab are in place before callers read them.
        shadowOf(Looper.getMainLooper()).idle();
        return open.get();
    }

    /** Opens a link from outside as the system does: the app's manifest must take it. */
    private NavigationActivity link(String url) {
        // The BROWSABLE category is what a link opened from a browser carries, so only filters
        // that accept it can match.
        return start(resolved(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addCategory(Intent.CATEGORY_BROWSABLE)));
    }

    private static Intent resolved(Intent intent) {
        // MATCH_DEFAULT_ONLY keeps only activities whose filter has the DEFAULT category, which an
        // implicit start requires.
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        // Exactly one activity may take the link; the link itself is the failure message.
        assertEquals(intent.getDataString(), 1, found.size());
        assertEquals(NavigationActivity.class.getName(), found.get(0).activityInfo.name);
        // A copy pinned to the matched component, so the activity built from it is the one the
        // system would start.
        return new Intent(intent).setClassName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name);
    }

    private static Fragment shown(NavigationActivity nav) {
        return nav.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    private static int tab(NavigationActivity nav) {
        // The current page of the ViewPager inside the shown fragment; throws if that fragment has
        // no pager.
        return ((ViewPager) shown(nav).getView().findViewById(R.id.viewpager)).getCurrentItem();
    }

    private static String trainField(NavigationActivity nav) {
        return ((TextView) nav.findViewById(R.id.editRTrain)).getText().toString();
    }

    @Test
    public void shortcutsAndLinksOpenTheirTabWithTheirPayload() throws Exception {
        NavigationActivity nav = start(new Intent());
        List<ShortcutInfo> shortcuts = nav.getSystemService(ShortcutManager.class).getDynamicShortcuts();
        assertEquals(3, shortcuts.size());
        // Each shortcut id, after its first two characters, is a number from 1 to 3 that indexes
        // this array: shortcut 1 opens tab 3, shortcut 2 tab 1, shortcut 3 tab 2.
        int[] tabs = {3, 1, 2};
        for (ShortcutInfo shortcut : shortcuts) {
            int id = Integer.parseInt(shortcut.getId().substring(2));
            assertEquals(tabs[id - 1], tab(start(shortcut.getIntent())));
        }

        // A runningstatus link with a train number opens tab 2 and puts the number in the train
        // field.
        nav = link("https://app.example/runningstatus/12951");
        assertEquals(2, tab(nav));
        assertEquals("12951", trainField(nav));

        assertTrue(shown(link("https://app.example/schedule")) instanceof TrEnqSchFragment);

        // "SBCtoNDLS" splits at "to" into the from and to codes; tab 0 shows and the search starts
        // the results activity later, hence the wait.
        nav = link("https://app.example/trains/SBCtoNDLS");
        assertEquals(0, tab(nav));
        final NavigationActivity searching = nav;
        waitFor(() -> shadowOf(searching).peekNextStartedActivity() != null);
        Intent results = shadowOf(nav).getNextStartedActivity();
        assertEquals(TelveVikResultsActivity.class.getName(), results.getComponent().getClassName());
        Enquiry enquiry = (Enquiry) results.getSerializableExtra("enq");
        assertEquals("SBC", enquiry.getFcode());
        assertEquals("NDLS", enquiry.getTcode());
        // A route link that ends in "/" reads the same; one without "to" opens the search tab.
        final NavigationActivity slash = link("https://app.example/trains/NDLStoBPL/");
        waitFor(() -> shadowOf(slash).peekNextStartedActivity() != null);
        enquiry = (Enquiry) shadowOf(slash).getNextStartedActivity().getSerializableExtra("enq");
        assertEquals("NDLS BPL", enquiry.getFcode() + " " + enquiry.getTcode());
        assertEquals(0, tab(link("https://app.example/trains/NDLS")));
    }

    /**
     * A push message with a link and notify "true" posts a notification; its tap intent, resolved
     * as the system would, opens tab 3.
     */
    @Test
    public void aLinkPushMessagesNotificationOpensItsScreen() throws Exception {
        Robolectric.buildService(GcmMessageHandler.class).create().get().onMessageReceived(new RemoteMessage.Builder("app")
                .addData("link", "http://trainapp.example/andapp/pnr-status").addData("notify", "true")
                .addData("title", "Check your PNR").addData("message", "Charts are out").build());
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // The intent saved in the first notification's PendingIntent, which a tap would send.
        Intent tapped = shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent();
        assertEquals(3, tab(start(resolved(tapped))));
    }

    @Test
    public void linksGoToTheFirstWordTheyContainAndAPnrExtraOpensThePnrTab() throws Exception {
        // availability, then pnr, then schedule, then runningstatus, then trains.
        assertEquals(1, tab(link("https://app.example/availability/pnr")));
        // pnr ranks above schedule and runningstatus here, whatever their place in the path.
        assertEquals(3, tab(link("https://app.example/pnr/schedule/runningstatus")));
        // schedule ranks above trains, though trains comes first in the path.
        assertTrue(shown(link("https://app.example/trains/schedule")) instanceof TrEnqSchFragment);
        NavigationActivity nav = link("https://app.example/trains/runningstatus/12627");
        assertEquals(2, tab(nav));
        assertEquals("12627", trainField(nav));
        // Not a link: the "pnr" extra alone opens the PNR tab and looks the number up.
        nav = start(new Intent().putExtra("pnr", "4521378960"));
        assertTrue(shown(nav) instanceof MainFragment);
        assertEquals(3, tab(nav));
        // The lookup shows its result in a dialog, which is closed before the next step.
        assertEquals("PNR #4521378960", PnrStatusTest.shownPnr());
        ShadowDialog.getLatestDialog().dismiss();
        // A PNR link that reaches the open app goes to the PNR tab with its own number.
        ((ViewPager) shown(nav).getView().findViewById(R.id.viewpager)).setCurrentItem(0);
        // Pause, newIntent and resume reach the running activity as a launch into an open task
        // does, so onNewIntent handles the second number.
        open.pause();
        open.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("trainapp.example/andapp/pnr")).putExtra("pnr", "2614589037"));
        open.resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, tab(nav));
        assertEquals("PNR #2614589037", PnrStatusTest.shownPnr());
    }
}
