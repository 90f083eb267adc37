/*
 * Tests the train running status (J6), a train's position seen from a station (J7) and the route
 * map (J8). Each test gets its own server whose clock reads 23:00 today, and the app is pointed at
 * it through the "server" preference. tile opens a home tile on a new activity, searchTrain fills
 * the running status form, and pickDate answers the date picker. started builds the activity that
 * the app asked to start, and statusPage chains these into the whole J6 flow. rows and texts
 * flatten each row of a list into one string of its texts, for matching. Expected dates come from
 * day(), which formats today plus an offset.
 */
package in.telvevik.AFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import in.telvevik.Activity.NavigationActivity;
import in.telvevik.Activity.Results_page;
import in.telvevik.R;
import in.telvevik.ServerTest;
import in.telvevik.WebUtil.TrainClient;
import in.telvevik.maps_management.MainActivity_fullscreen_map;
import in.telvevik.server.RailServer;

import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J6 running status by date, J7 position from a station, J8 the route map; the server's clock is today at 23:00. */
public class RunningStatusTest extends ServerTest {

    /**
     * The server of the running test; started in pointAppAtLateServer and stopped after the test.
     */
    private RailServer late;

    /** A server of each test's own, so that its cancellations fall on the days of the test's "today". */
    @Before
    public void pointAppAtLateServer() throws Exception {
        // The clock supplier always returns today at 23:00, so the test's time of day is fixed
        // whatever the real hour.
        late = RailServer.start(0, Paths.get(System.getProperty("user.dir")), () -> LocalDate.now().atTime(23, 0));
        // commit() writes the preference at once, before any activity reads the server address.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("server", late.url()).commit();
    }

    @After
    public void stopLateServer() {
        late.stop();
    }

    static void idle() {
        // Runs main looper tasks, including those posted up to one second ahead.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** A new home screen with that tile tapped. */
    static NavigationActivity tile(int position) throws Exception {
        // Robolectric keeps static fields, and earlier activities are not destroyed: they still hold these.
        MainFragment.mainFragment = null;
        // Cleared for the same reason as mainFragment; the J7 request in the second J6 test uses
        // the fragment that the new tile sets here.
        TrEnqRunningFragment.fragment = null;
        NavigationActivity nav = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        RecyclerView grid = (RecyclerView) nav.findViewById(R.id.listview_homeBoard);
        // Scrolling first makes the grid bind the holder at that position, which the wait below
        // needs.
        grid.scrollToPosition(position);
        waitFor(() -> grid.findViewHolderForAdapterPosition(position) != null);
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
        return nav;
    }

    /** Tile 4 (running status), the radio button chosen, the train typed in, Search tapped. */
    static NavigationActivity searchTrain(String train, int radio) throws Exception {
        NavigationActivity nav = tile(4);
        nav.findViewById(radio).performClick();
        ((AutoCompleteTextView) nav.findViewById(R.id.editRTrain)).setText(train);
        nav.findViewById(R.id.btnRSearch).performClick();
        idle();
        return nav;
    }

    /** The start date picked as the picker hands it on. */
    static void pickDate(NavigationActivity nav, int daysFromToday) {
        // The picker is looked up by tag in the framework fragment manager, not the support one.
        DatePickerDialog picker = (DatePickerDialog) nav.getFragmentManager().findFragmentByTag("Datepickerdialog");
        LocalDate day = LocalDate.now().plusDays(daysFromToday);
        // The listener takes a zero-based month, so one is subtracted: March, value 3, is passed
        // as 2.
        picker.getOnDateSetListener().onDateSet(picker, day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
    }

    /** The activity that was started, built and set up. */
    static <T extends Activity> T started(Activity from, Class<T> type) throws Exception {
        // The app only asks for the activity; the test waits for that intent, checks its class,
        // and builds the activity from it.
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** J6's flow: train, start date, then Results_page once it shows the reply. */
    static Results_page statusPage(String train, int daysFromToday) throws Exception {
        NavigationActivity nav = searchTrain(train, R.id.rb_runstatus);
        pickDate(nav, daysFromToday);
        Results_page results = started(nav, Results_page.class);
        // A non-empty status text shows that the reply has been drawn on the page.
        waitFor(() -> text(results, R.id.status).length() > 0);
        return results;
    }

    static String text(Object screen, int id) {
        View view = screen instanceof Activity ? ((Activity) screen).findViewById(id) : ((Dialog) screen).findViewById(id);
        return ((TextView) view).getText().toString();
    }

    /** The texts of each row of a list. */
    static List<String> rows(RecyclerView list) {
        // A fixed 1080 by 20000 pixel size makes the list bind a holder for every row that fits. A
        // list taller than that would leave later holders null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            rows.add(texts(list.findViewHolderForAdapterPosition(i).itemView));
        }
        return rows;
    }

    private static String texts(View view) {
        // Walks the view tree depth first, adding each TextView's text and a space. For example, a
        // row with the texts "Surat - ST" and "19:37" gives "Surat - ST 19:37 ".
        StringBuilder out = new StringBuilder(view instanceof TextView ? ((TextView) view).getText() + " " : "");
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            out.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }

    static String day(String pattern, int fromToday) {
        // Locale.US gives English month abbreviations whatever the default locale is, matching the
        // app's text.
        return DateTimeFormatter.ofPattern(pattern, Locale.US).format(LocalDate.now().plusDays(fromToday));
    }

    @Test
    public void j6_trainAndStartDateGiveTheStatusPage_dateSpinnerAndRefreshAskAgain() throws Exception {
        Results_page results = statusPage("12951", 0);
        assertTrue(text(results, R.id.tv_title).startsWith("Mumbai Rajdhani Express (12951)"));
        // At the server's 23:00 the train's last departure was 21:19 today.
        assertEquals("running Vadodara Junction\nLast departed at 21:19, " + day("dd MMM", 0), text(results, R.id.status));
        // The server's clock of 23:00 shows up as 11:00 PM.
        assertTrue(text(results, R.id.tv_last_updated).startsWith("Last Updated: 11:00 PM, "));
        List<String> stations = rows((RecyclerView) results.findViewById(R.id.table));
        // The list holds four station rows; row 3 is New Delhi.
        assertEquals(4, stations.size());
        assertTrue(stations.get(1), stations.get(1).contains("Surat - ST 19:37, ") && stations.get(1).contains("departed\n2m late"));
        assertTrue(stations.get(3), stations.get(3).contains("New Delhi - NDLS ETA 08:44, " + day("dd MMM", 1)));

        // A touch, then Yesterday in the spinner: yesterday's run has reached New Delhi.
        results.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        ((Spinner) results.findViewById(R.id.spinner)).setSelection(2);
        // The status for the other date arrives asynchronously, so the test waits for the new
        // text.
        waitFor(() -> text(results, R.id.status).equals("reached New Delhi"));
        assertTrue(rows((RecyclerView) results.findViewById(R.id.table)).get(3).contains("arrived\n12m late"));
        shadowOf(results).clickMenuItem(R.id.refresh);
        // Refresh shows a progress dialog; the status is read once it has closed, and it must
        // still show the arrival.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("reached New Delhi", text(results, R.id.status));
    }

    @Test
    public void j6_statusTextForEachStatusCode_andDaysTheTrainDoesNotRun() throws Exception {
        // At 23:00 the Tamil Nadu Express has left New Delhi (22:30) and is cancelled from Nagpur today.
        assertEquals("This Train is PARTIALLY CANCELLED from NGP station TO MAS for Start/Run Date: " + day("dd MMM yyyy", 0),
                text(statusPage("12621", 0), R.id.status));
        assertEquals("not_started\nThe train has not started yet.", text(statusPage("12951", 1), R.id.status));
        // The Bhopal Shatabdi is cancelled on its next run from tomorrow (it does not run on Fridays).
        int cancelled = LocalDate.now().plusDays(1).getDayOfWeek() == java.time.DayOfWeek.FRIDAY ? 2 : 1;
        assertEquals("Train is cancelled from BPL To NDLS", text(statusPage("12001", cancelled), R.id.status));

        // The summer special runs on Wednesdays and Saturdays only.
        int off = 0;
        // Day values 3 and 6 are Wednesday and Saturday, the run days. Since those two are never
        // adjacent, off ends at 0 or 1.
        while (LocalDate.now().plusDays(off).getDayOfWeek().getValue() % 3 == 0) {
            off++;
        }
        NavigationActivity nav = searchTrain("02461", R.id.rb_runstatus);
        pickDate(nav, off);
        // The train does not run on that day, so the app shows this toast rather than a status
        // page.
        waitFor(() -> "No response, please check train no. and date of run".equals(ShadowToast.getTextOfLatestToast()));
        // J7's station request for such a day.
        TrainClient.getInstance().runningStatus(nav, TrEnqRunningFragment.fragment, "02461", "NDLS", day("dd-MM-yyyy", off));
        waitFor(() -> "Date not allowed".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void j7_stationPositionDialog_recheckOpensTheStatusPage() throws Exception {
        NavigationActivity nav = searchTrain("12951", R.id.rb_allAvCal);
        // The dialog of days and stations is recognised by its station list.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.lv) != null);
        Dialog days = ShadowDialog.getLatestDialog();
        Spinner dates = (Spinner) days.findViewById(R.id.spinner);
        // The dialog offers three start dates.
        assertEquals(3, dates.getCount());
        dates.setSelection(1);
        idle();
        ListView stations = (ListView) days.findViewById(R.id.lv);
        assertEquals("Surat", stations.getAdapter().getItem(1));
        // Clicking station 1, Surat, opens the position dialog for that station.
        stations.performItemClick(stations.getAdapter().getView(1, null, stations), 1, 1);
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.txt_tr_distance) != null);
        Dialog position = ShadowDialog.getLatestDialog();
        assertEquals("Mumbai Rajdhani Express 12951", text(position, R.id.txt_tr_trainname));
        assertEquals("Arrived at Surat at 19:37, " + day("dd MMM", 0) + " (2 min late)", text(position, R.id.txt_tr_laststation));
        assertEquals("3 min late", text(position, R.id.txt_tr_delay));
        // Only the form is checked: a whole number followed by "Kms ahead".
        assertTrue(text(position, R.id.txt_tr_distance).matches("\\d+Kms ahead"));
        assertEquals("Departed Vadodara Junction at 21:19, " + day("dd MMM", 0), text(position, R.id.txt_tr_lastupdates));

        position.findViewById(R.id.btn_tr_recheck).performClick();
        Results_page results = started(nav, Results_page.class);
        waitFor(() -> text(results, R.id.status).startsWith("running Vadodara Junction"));
    }

    private static GoogleMap mapOf(MainActivity_fullscreen_map activity) throws Exception {
        idle();
        // The GoogleMap is read from SupportMapFragment's private "map" field by reflection, after
        // idling so the map exists.
        Field field = SupportMapFragment.class.getDeclaredField("map");
        field.setAccessible(true);
        return (GoogleMap) field.get(activity.getSupportFragmentManager().findFragmentById(R.id.google_map));
    }

    @Test
    public void j8_mapShowsStationsCurrentCircleAndRoute_locationAskedOnlyWhenNotGranted() throws Exception {
        Results_page results = statusPage("12951", 0);
        results.findViewById(R.id.map_preview).performClick();
        MainActivity_fullscreen_map activity = started(results, MainActivity_fullscreen_map.class);
        GoogleMap map = mapOf(activity);
        // A marker for each station that has left or is still to come, and the current station's own.
        assertEquals(5, map.getMarkers().size());
        assertEquals("New Delhi - NDLS", map.getMarkers().get(4).getTitle());
        assertEquals(1, map.getCircles().size());
        // The circle's centre is the middle point of the route line below, the current station's
        // position.
        assertEquals("lat/lng: (22.3106,73.181)", map.getCircles().get(0).getCenter().toString());
        assertEquals(1, map.getPolylines().size());
        assertEquals("[lat/lng: (21.205,72.8405), lat/lng: (22.3106,73.181), lat/lng: (28.643,77.2194)]", map.getPolylines().get(0).getPoints().toString());
        // Without location permission, the map screen asks for it with request code 200, and the
        // request shows up as a started activity with this action.
        assertEquals(200, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(activity).getNextStartedActivity().getAction());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        results.findViewById(R.id.map_preview).performClick();
        // With both location permissions granted, a new map screen enables the user's location and
        // makes no request.
        MainActivity_fullscreen_map granted = started(results, MainActivity_fullscreen_map.class);
        assertTrue(mapOf(granted).isMyLocationEnabled());
        assertNull(shadowOf(granted).getLastRequestedPermission());
    }
}
