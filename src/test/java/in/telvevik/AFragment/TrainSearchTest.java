/*
 * Tests the home screen's search between two stations and its sheet of recent searches, and holds
 * the helpers the other train tests import statically. A test opens the search tab with tapTile
 * and fills the from and to fields through the station overlay with pickStation. It presses search
 * and takes the intent that started with started, and pickDate hands a date straight to a picker's
 * listener. Several screens keep their fragments in static fields, so freshFragments runs before
 * each test and again wherever the next screen must act like a new start of the app.
 */
package in.telvevik.AFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import in.telvevik.Activity.NavigationActivity;
import in.telvevik.Activity.Results_page;
import in.telvevik.Activity.TelveVikResultsActivity;
import in.telvevik.Database.PnrHelper;
import in.telvevik.Database.RecentEnquiryHelper;
import in.telvevik.POJOS.Enquiry;
import in.telvevik.R;
import in.telvevik.ServerTest;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** J1 and J16: trains between two stations, and the recent searches sheet. */
public class TrainSearchTest extends ServerTest {

    /** A new process starts without the screens' shared fragments of earlier tests' activities. */
    @Before
    public void freshProcess() {
        freshFragments();
    }

    /**
     * Nulls each static fragment reference, so the next activity built gets its own fragments
     * instead of those of a destroyed one.
     */
    static void freshFragments() {
        MainFragment.mainFragment = null;
        TrEnqBetStaionFragment.trEnqBetStaionFragment = null;
        PnrInfoFragment.pnrInfoFragment = null;
        TrEnqAvFragment.fragment = null;
        TrEnqRunningFragment.fragment = null;
        TrEnqFareFragment.fragment = null;
        TrEnqSchFragment.fragment = null;
    }

    static NavigationActivity openSearchTab() throws Exception {
        // Tile 0 of the home board opens the search tab.
        return tapTile(0);
    }

    static NavigationActivity tapTile(int tile) throws Exception {
        NavigationActivity nav = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        RecyclerView grid = (RecyclerView) nav.findViewById(R.id.listview_homeBoard);
        // The tile is clicked through its bound view holder, so the test waits until the grid has
        // bound one at that position.
        waitFor(() -> grid.findViewHolderForAdapterPosition(tile) != null);
        grid.findViewHolderForAdapterPosition(tile).itemView.performClick();
        idle();
        return nav;
    }

    static void idle() {
        // Moves the main looper's clock one second on, running the tasks posted or due within it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Taps the field, types into the station overlay and taps the row that reads name. */
    static List<String> pickStation(NavigationActivity nav, int field, String typed, String name) {
        nav.findViewById(field).performClick();
        idle();
        SearchStaticFragment overlay = null;
        for (Fragment f : nav.getSupportFragmentManager().getFragments())
            if (f instanceof SearchStaticFragment) overlay = (SearchStaticFragment) f;
        ListView list = (ListView) overlay.getView().findViewById(R.id.list_trains);
        // The rows offered before anything is typed are the return value; several tests compare
        // them with recent routes.
        List<String> offered = rows(list);
        ((SearchView) overlay.getView().findViewById(R.id.search_view)).setQuery(typed, false);
        idle();
        // The rows are read again after typing, as the adapter now holds only the names that
        // match.
        int row = rows(list).indexOf(name);
        list.performItemClick(null, row, row);
        idle();
        return offered;
    }

    static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        // Each adapter item is cast to String, so this only reads lists of station names.
        for (int i = 0; i < list.getAdapter().getCount(); i++) rows.add((String) list.getAdapter().getItem(i));
        return rows;
    }

    static boolean isFriday(int days) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, days);
        return day.get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY;
    }

    static String inDays(int days) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, days);
        // English month names, so the text matches enquiry dates on any device locale; for
        // example, -5 gives the date five days back.
        return new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH).format(day.getTime());
    }

    @Test
    public void j1_searchBetweenTwoStationsShowsTheTrainsThatRun() throws Exception {
        NavigationActivity nav = openSearchTab();
        List<String> offered = pickStation(nav, R.id.ed_train_from, "new", "New Delhi - NDLS");
        // The count of stations the overlay offers before typing.
        assertEquals(16, offered.size());
        pickStation(nav, R.id.ed_train_to, "bho", "Bhopal Junction - BPL");
        nav.findViewById(R.id.train_btn_swap).performClick();
        assertEquals("Bhopal Junction - BPL", ((EditText) nav.findViewById(R.id.ed_train_from)).getText().toString());
        assertEquals("New Delhi - NDLS", ((EditText) nav.findViewById(R.id.ed_train_to)).getText().toString());

        nav.findViewById(R.id.txt_date).performClick();
        // Three days ahead; the search tab is the listener of the picker that txt_date opened.
        DatePickerDialog picker = pickDate(nav, (DatePickerDialog.OnDateSetListener) shownTab(nav), 3);
        assertEquals(inDays(3), ((TextView) nav.findViewById(R.id.txt_date)).getText().toString());
        // The picker's span in days, counting both ends: the millisecond gap divided by 86400000
        // ms per day, plus one, must be 121.
        assertEquals(121, (picker.getMaxDate().getTimeInMillis() - picker.getMinDate().getTimeInMillis()) / 86400000 + 1);
        ((Spinner) nav.findViewById(R.id.intrain_spinner)).setSelection(1);
        idle();

        nav.findViewById(R.id.train_btn_betstation).performClick();
        Intent results = started(nav);
        Enquiry enquiry = (Enquiry) results.getSerializableExtra("enq");
        assertEquals("BPL NDLS TQ " + inDays(3), enquiry.getFcode() + " " + enquiry.getTcode() + " " + enquiry.getQuota() + " " + enquiry.getDate_());

        // Pressing search saved the route as one recent enquiry.
        assertEquals(1, new RecentEnquiryHelper(nav).open().getRecentEnquiryList().size());

        TelveVikResultsActivity list = Robolectric.buildActivity(TelveVikResultsActivity.class, results).setup().get();
        idle();
        assertEquals(isFriday(3) ? Arrays.asList("12627", "12622")
                : Arrays.asList("12627", "12622", "12001"), shownNumbers(list));
    }

    @Test
    public void j1_anUnpickedStationSearchesNothingAndNoTrainSaysSo() throws Exception {
        NavigationActivity nav = openSearchTab();
        pickStation(nav, R.id.ed_train_to, "bho", "Bhopal Junction - BPL");
        nav.findViewById(R.id.train_btn_betstation).performClick();
        nav.findViewById(R.id.train_btn_swap).performClick();
        // With only the destination picked, search does nothing before or after the swap: no
        // recent enquiry is kept and no snackbar shows.
        nav.findViewById(R.id.train_btn_betstation).performClick();
        idle();
        assertEquals(0, new RecentEnquiryHelper(nav).open().getRecentEnquiryList().size());
        assertEquals(null, snackbar(nav));

        pickStation(nav, R.id.ed_train_from, "che", "Chennai Central - MAS");
        pickStation(nav, R.id.ed_train_to, "how", "Howrah Junction - HWH");
        nav.findViewById(R.id.train_btn_betstation).performClick();
        waitFor(() -> snackbar(nav) != null);
        // No train from Chennai to Howrah, so a snackbar says so and no results screen starts.
        assertEquals("No trains available between stations", snackbar(nav));
        assertEquals(null, shadowOf(nav).peekNextStartedActivity());
        // The search was kept: the overlay now offers the ends of the recent routes.
        List<String> offered = pickStation(nav, R.id.ed_train_from, "", "Howrah Junction - HWH");
        // Typing "" keeps every row, and the offered rows must be the two ends of the recent
        // route; a set is compared, so order and repeats do not count.
        assertEquals(new HashSet<>(Arrays.asList("Chennai Central - MAS", "Howrah Junction - HWH")), new HashSet<>(offered));
    }

    @Test
    public void j1_aReplyAfterTheUserLeftIsDropped_aSecondHomeScreenGetsItsOwnTab() throws Exception {
        ActivityController<NavigationActivity> left = Robolectric.buildActivity(NavigationActivity.class).setup();
        NavigationActivity nav = left.get();
        // Brings up the search tab's station fields that pickStation fills below.
        nav.getFBoardTopics(0, "");
        idle();
        pickStation(nav, R.id.ed_train_from, "new", "New Delhi - NDLS");
        pickStation(nav, R.id.ed_train_to, "bho", "Bhopal Junction - BPL");
        nav.findViewById(R.id.train_btn_betstation).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        left.pause().stop().destroy();
        // The home screen is destroyed while its search is in flight; once the progress dialog
        // closes, no results screen may have started.
        waitFor(() -> !progress.isShowing());
        assertEquals(null, shadowOf(nav).peekNextStartedActivity());

        // Another screen covers the first home screen, and a link opens a second one.
        ActivityController<NavigationActivity> first = Robolectric.buildActivity(NavigationActivity.class).setup();
        first.get().getFBoardTopics(0, "");
        idle();
        first.pause().stop();
        NavigationActivity second = openSearchTab();
        assertTrue(shownTab(second).isResumed());
        // The second home screen must show its own resumed tab, not the one held by the stopped
        // first screen.
        assertTrue(shownTab(second) != shownTab(first.get()));
    }

    static String snackbar(Activity activity) {
        View text = activity.getWindow().getDecorView().findViewById(R.id.snackbar_text);
        // Null while no snackbar is shown.
        return text == null ? null : ((TextView) text).getText().toString();
    }

    /** Searches today's trains from one station to another on the J1 screen; the results screen's intent. */
    static Intent searchOnScreen(String fromTyped, String from, String toTyped, String to) throws Exception {
        NavigationActivity nav = openSearchTab();
        pickStation(nav, R.id.ed_train_from, fromTyped, from);
        pickStation(nav, R.id.ed_train_to, toTyped, to);
        nav.findViewById(R.id.train_btn_betstation).performClick();
        return started(nav);
    }

    static Intent started(Activity activity) throws Exception {
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // getNextStartedActivity also takes the intent off the queue, so the next call waits for
        // the following start.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Delivers the date, days from today, to the listener of the picker the screen showed. */
    static DatePickerDialog pickDate(Activity activity, DatePickerDialog.OnDateSetListener listener, int days) {
        idle();
        // The picker is a platform fragment, so it is looked up in getFragmentManager, not the
        // support manager, by the tag "Datepickerdialog".
        DatePickerDialog picker = (DatePickerDialog) activity.getFragmentManager().findFragmentByTag("Datepickerdialog");
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, days);
        // The listener is called directly with Calendar's own month, counted from zero, as
        // onDateSet takes it.
        listener.onDateSet(picker, day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        return picker;
    }

    static Fragment shownTab(NavigationActivity nav) {
        MainFragment main = (MainFragment) nav.getSupportFragmentManager().findFragmentById(R.id.frame_container);
        // The tab shown is child fragment 0 of the MainFragment in frame_container.
        return main.getChildFragmentManager().getFragments().get(0);
    }

    static List<String> shownNumbers(TelveVikResultsActivity list) {
        RecyclerView rv = (RecyclerView) list.findViewById(R.id.recyclerViewTrainForAds);
        rv.measure(0, 0);
        // Measured unbounded, then laid out 1080 by 10000 pixels, so every row is laid out; the
        // numbers come back in screen order, and rows without a train number are skipped.
        rv.layout(0, 0, 1080, 10000);
        List<String> numbers = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView no = (TextView) rv.getChildAt(i).findViewById(R.id.txt_tr_item_trno);
            if (no != null) numbers.add(no.getText().toString());
        }
        return numbers;
    }

    static List<View> sheetRows(NavigationActivity nav) throws Exception {
        RecyclerView rows = (RecyclerView) nav.findViewById(R.id.rt_rv);
        // The sheet's adapter is set later, so the test waits for it before laying the rows out
        // 5000 pixels tall.
        waitFor(() -> rows.getAdapter() != null);
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 5000);
        List<View> list = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) list.add(rows.getChildAt(i));
        return list;
    }

    static List<String> sheetTexts(NavigationActivity nav) throws Exception {
        // idle first lets the sheet load its entries.
        idle();
        List<String> shown = new ArrayList<>();
        for (View row : sheetRows(nav)) shown.add(rowText(row));
        return shown;
    }

    static String rowText(View row) {
        // A sheet row reads from, to and date joined by "|"; an entry with no to station leaves
        // that part empty.
        return ((TextView) row.findViewById(R.id.txt_from)).getText() + "|" + ((TextView) row.findViewById(R.id.txt_to)).getText()
                + "|" + ((TextView) row.findViewById(R.id.txt_tr_item_trdate)).getText();
    }

    @Test
    public void j16_theSheetRunsARecentSearchAgainFromToday() throws Exception {
        Enquiry earlier = new Enquiry();
        earlier.setFcode("NDLS");
        earlier.setTcode("JP");
        earlier.setFrom_stn_name("New Delhi");
        earlier.setTo_stn_name("Jaipur Junction");
        earlier.setDate_(inDays(-5));
        earlier.setQuota("GN");
        // A search of five days ago, then today's from the screen.
        new RecentEnquiryHelper(RuntimeEnvironment.getApplication()).open().insertEvent(earlier);
        searchOnScreen("bho", "Bhopal Junction - BPL", "new", "New Delhi - NDLS");

        NavigationActivity nav = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        List<String> shown = sheetTexts(nav);
        assertTrue(shown.toString(), shown.contains("New Delhi - NDLS|Jaipur Junction - JP|" + inDays(-5)));
        assertTrue(shown.toString(), shown.contains("Bhopal Junction - BPL|New Delhi - NDLS|" + inDays(0)));
        // The row of the search made five days ago is found by its text and tapped.
        sheetRows(nav).get(shown.indexOf("New Delhi - NDLS|Jaipur Junction - JP|" + inDays(-5))).performClick();
        Intent again = started(nav);
        Enquiry enquiry = (Enquiry) again.getSerializableExtra("enq");
        assertEquals(TelveVikResultsActivity.class.getName(), again.getComponent().getClassName());
        // Run again, the old route searches today, not the date it was saved with.
        assertEquals("NDLS JP " + inDays(0), enquiry.getFcode() + " " + enquiry.getTcode() + " " + enquiry.getDate_());
    }

    /** The server's dates have English month names, and so has what the app sends back, on any device. */
    @Test
    @Config(qualifiers = "hi")
    public void j16_aSignedInUserSeesTheServersHistoryOnAHindiDevice() throws Exception {
        // Runs the same steps under the Hindi locale set by the qualifier.
        j16_aSignedInUserSeesTheServersHistory();
    }

    @Test
    public void j16_aSignedInUserSeesTheServersHistory() throws Exception {
        // These preferences mark the user as signed in, with login id "1".
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("authenticated", true).putString("loginid", "1").commit();
        // Tile 1 opens the PNR tab; typing a PNR is expected to save it, and the wait ends once
        // the PnrHelper store holds one.
        tapTile(1);
        ((EditText) PnrInfoFragment.pnrInfoFragment.getView().findViewById(R.id.edit_pnr)).setText("4521378960");
        waitFor(() -> new PnrHelper(RuntimeEnvironment.getApplication()).open().getPnrList().size() == 1);
        freshFragments(); // each screen below stands for a new start of the app
        TelveVikResultsActivity list = Robolectric.buildActivity(TelveVikResultsActivity.class,
                searchOnScreen("bho", "Bhopal Junction - BPL", "new", "New Delhi - NDLS")).setup().get();
        // touch comes before the status button is tapped, as in TrainListTest.
        TrainListTest.touch(list);
        TrainListTest.row(list, "12622").findViewById(R.id.btn_run_status).performClick();
        pickDate(list, list, 0);
        // Opening the status screen for today is what adds the train status entry to the history.
        Robolectric.buildActivity(Results_page.class, started(list)).setup();
        idle();
        freshFragments();
        NavigationActivity nav = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        List<String> shown = sheetTexts(nav);
        // The sheet must list the route search first, then the PNR and then the train status.
        assertEquals("Bhopal Junction - BPL|New Delhi - NDLS|" + inDays(0), shown.get(0));
        assertTrue(shown.toString(), shown.get(1).startsWith("PNR 4521378960|"));
        assertEquals("Train Status Tamil Nadu Express Return||" + inDays(0), shown.get(2));

        sheetRows(nav).get(1).performClick();
        idle();
        MainFragment main = (MainFragment) nav.getSupportFragmentManager().findFragmentById(R.id.frame_container);
        // The PNR entry switches the main pager to page 3.
        assertEquals(3, ((ViewPager) main.getView().findViewById(R.id.viewpager)).getCurrentItem());
        sheetRows(nav).get(2).performClick();
        // The train status entry opens the status screen again.
        assertEquals(Results_page.class.getName(), started(nav).getComponent().getClassName());
        sheetRows(nav).get(0).performClick();
        // The route entry starts the results screen with the Bhopal code as its from station.
        assertEquals("BPL", ((Enquiry) started(nav).getSerializableExtra("enq")).getFcode());
    }
}
