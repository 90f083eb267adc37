package in.telvevik.AFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import in.telvevik.Activity.NavigationActivity;
import in.telvevik.Activity.Results_page;
import in.telvevik.R;
import in.telvevik.ServerTest;
import in.telvevik.maps_management.MainActivity_fullscreen_map;
import in.telvevik.server.RailServer;

import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J6 running status by date, J7 position from a station, J8 the route map; the server's clock is today at 23:00. */
public class RunningStatusTest extends ServerTest {

    private static RailServer late;

    @BeforeClass
    public static void startLateServer() throws Exception {
        late = RailServer.start(0, Paths.get(System.getProperty("user.dir")), () -> LocalDate.now().atTime(23, 0));
    }

    @AfterClass
    public static void stopLateServer() {
        late.stop();
    }

    @Before
    public void pointAppAtLateServer() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("server", late.url()).commit();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Home tile 4 (running status), the train typed in, the radio button chosen, Search tapped. */
    static NavigationActivity searchTrain(String train, int radio) throws Exception {
        // Robolectric keeps static fields, and earlier activities are not destroyed: they still hold these.
        MainFragment.mainFragment = null;
        TrEnqRunningFragment.fragment = null;
        NavigationActivity nav = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        RecyclerView grid = (RecyclerView) nav.findViewById(R.id.listview_homeBoard);
        grid.scrollToPosition(4);
        waitFor(() -> grid.findViewHolderForAdapterPosition(4) != null);
        grid.findViewHolderForAdapterPosition(4).itemView.performClick();
        idle();
        nav.findViewById(radio).performClick();
        ((AutoCompleteTextView) nav.findViewById(R.id.editRTrain)).setText(train);
        nav.findViewById(R.id.btnRSearch).performClick();
        idle();
        return nav;
    }

    /** J6's flow: the start date picked in the picker gives Results_page, started with the reply. */
    static Results_page statusPage(String train, int daysFromToday) throws Exception {
        NavigationActivity nav = searchTrain(train, R.id.rb_runstatus);
        pickDate(nav, daysFromToday);
        waitFor(() -> shadowOf(nav).peekNextStartedActivity() != null);
        Intent page = shadowOf(nav).getNextStartedActivity();
        assertEquals(Results_page.class.getName(), page.getComponent().getClassName());
        Results_page results = Robolectric.buildActivity(Results_page.class, page).setup().get();
        waitFor(() -> text(results, R.id.status).length() > 0);
        return results;
    }

    static void pickDate(NavigationActivity nav, int daysFromToday) {
        DatePickerDialog picker = (DatePickerDialog) nav.getFragmentManager().findFragmentByTag("Datepickerdialog");
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, daysFromToday);
        picker.getOnDateSetListener().onDateSet(picker, day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
    }

    static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The texts of the rows of a list, row by row. */
    static List<String> rows(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            rows.add(holder == null ? "" : texts(holder.itemView));
        }
        return rows;
    }

    static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + " ";
        }
        StringBuilder out = new StringBuilder();
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                out.append(texts(group.getChildAt(i)));
            }
        }
        return out.toString();
    }

    @Test
    public void j6_trainAndStartDateGiveTheRunningStatusPage_dateSpinnerAndRefreshAskAgain() throws Exception {
        Results_page results = statusPage("12951", 0);
        assertTrue(text(results, R.id.tv_title).startsWith("Mumbai Rajdhani Express (12951)"));
        assertTrue(text(results, R.id.status), text(results, R.id.status).startsWith("running Vadodara Junction\nLast departed at 21:19,"));
        assertTrue(text(results, R.id.tv_last_updated).startsWith("Last Updated: 11:00 PM, "));
        List<String> stations = rows((RecyclerView) results.findViewById(R.id.table));
        assertEquals(4, stations.size());
        assertTrue(stations.get(1), stations.get(1).contains("Surat - ST") && stations.get(1).contains("departed\n2m late"));
        assertTrue(stations.get(3), stations.get(3).contains("New Delhi - NDLS") && stations.get(3).contains("ETA 08:44"));

        // A touch, then Yesterday in the spinner: yesterday's run has reached New Delhi.
        results.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        ((Spinner) results.findViewById(R.id.spinner)).setSelection(2);
        waitFor(() -> text(results, R.id.status).startsWith("reached New Delhi"));
        assertTrue(rows((RecyclerView) results.findViewById(R.id.table)).get(3).contains("arrived\n12m late"));

        shadowOf(results).clickMenuItem(R.id.refresh);
        assertEquals("reached New Delhi", text(results, R.id.status));
        waitFor(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("reached New Delhi", text(results, R.id.status));
    }

    @Test
    public void j7_stationPositionDialog_recheckOpensTheStatusPage() throws Exception {
        NavigationActivity nav = searchTrain("12951", R.id.rb_allAvCal);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.lv) != null);
        Dialog days = ShadowDialog.getLatestDialog();
        Spinner dates = (Spinner) days.findViewById(R.id.spinner);
        assertEquals(3, dates.getCount());
        dates.setSelection(1);
        idle();
        ListView stations = (ListView) days.findViewById(R.id.lv);
        assertEquals("Surat", stations.getAdapter().getItem(1));
        stations.performItemClick(stations.getAdapter().getView(1, null, stations), 1, 1);
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.txt_tr_distance) != null);
        Dialog position = ShadowDialog.getLatestDialog();
        assertEquals("Mumbai Rajdhani Express 12951", ((TextView) position.findViewById(R.id.txt_tr_trainname)).getText().toString());
        assertEquals("Arrived at Surat at 19:37, " + day(0) + " (2 min late)", ((TextView) position.findViewById(R.id.txt_tr_laststation)).getText().toString());
        assertEquals("3 min late", ((TextView) position.findViewById(R.id.txt_tr_delay)).getText().toString());
        String distance = ((TextView) position.findViewById(R.id.txt_tr_distance)).getText().toString();
        assertTrue(distance, distance.matches("\\d+Kms ahead"));
        assertEquals("Departed Vadodara Junction at 21:19, " + day(0), ((TextView) position.findViewById(R.id.txt_tr_lastupdates)).getText().toString());

        position.findViewById(R.id.btn_tr_recheck).performClick();
        waitFor(() -> shadowOf(nav).peekNextStartedActivity() != null);
        Intent page = shadowOf(nav).getNextStartedActivity();
        assertEquals(Results_page.class.getName(), page.getComponent().getClassName());
        Results_page results = Robolectric.buildActivity(Results_page.class, page).setup().get();
        waitFor(() -> text(results, R.id.status).startsWith("running Vadodara Junction"));
    }

    @Test
    public void j6_statusTextForEachStatusCode_andDaysTheTrainDoesNotRun() throws Exception {
        // At 23:00 the Tamil Nadu Express has left New Delhi (22:30) and is cancelled from Nagpur today.
        assertEquals("This Train is PARTIALLY CANCELLED from NGP station TO MAS for Start/Run Date: "
                + java.time.format.DateTimeFormatter.ofPattern("dd MMM yyyy", java.util.Locale.US).format(LocalDate.now()),
                text(statusPage("12621", 0), R.id.status));
        assertEquals("not_started\nThe train has not started yet.", text(statusPage("12951", 1), R.id.status));
        // The Bhopal Shatabdi is cancelled on its next run from tomorrow (it does not run on Fridays).
        int cancelled = LocalDate.now().plusDays(1).getDayOfWeek() == java.time.DayOfWeek.FRIDAY ? 2 : 1;
        assertEquals("Train is cancelled from BPL To NDLS", text(statusPage("12001", cancelled), R.id.status));
        Intent rescheduled = new Intent(RuntimeEnvironment.getApplication(), Results_page.class)
                .putExtra("info", unnamed.TrainStatusParser.parseTrainInfo(unnamed.TrainStatusBranchesTest.reply("rescheduled", 3, 0), false));
        Results_page page = Robolectric.buildActivity(Results_page.class, rescheduled).setup().get();
        waitFor(() -> text(page, R.id.status).length() > 0);
        assertEquals("rescheduled by 1h 30", text(page, R.id.status));

        // The summer special runs on Wednesdays and Saturdays only.
        int off = 0;
        while (LocalDate.now().plusDays(off).getDayOfWeek().getValue() % 3 == 0) {
            off++;
        }
        NavigationActivity nav = searchTrain("02461", R.id.rb_runstatus);
        pickDate(nav, off);
        waitFor(() -> "No response, please check train no. and date of run".equals(ShadowToast.getTextOfLatestToast()));
        in.telvevik.WebUtil.TrainClient.getInstance().runningStatus(nav, TrEnqRunningFragment.fragment, "02461", "NDLS",
                java.time.format.DateTimeFormatter.ofPattern("dd-MM-yyyy").format(LocalDate.now().plusDays(off)));
        waitFor(() -> "Date not allowed".equals(ShadowToast.getTextOfLatestToast()));
    }

    static String day(int fromToday) {
        return java.time.format.DateTimeFormatter.ofPattern("dd MMM", java.util.Locale.US).format(LocalDate.now().plusDays(fromToday));
    }

    private static MainActivity_fullscreen_map openMap(Results_page results) throws Exception {
        results.findViewById(R.id.map_preview).performClick();
        waitFor(() -> shadowOf(results).peekNextStartedActivity() != null);
        Intent intent = shadowOf(results).getNextStartedActivity();
        assertTrue(intent.toString(), String.valueOf(intent.getComponent()).contains(MainActivity_fullscreen_map.class.getName()));
        MainActivity_fullscreen_map map = Robolectric.buildActivity(MainActivity_fullscreen_map.class, intent).setup().get();
        idle();
        return map;
    }

    private static GoogleMap mapOf(MainActivity_fullscreen_map activity) throws Exception {
        SupportMapFragment fragment = (SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.google_map);
        Field field = SupportMapFragment.class.getDeclaredField("map");
        field.setAccessible(true);
        return (GoogleMap) field.get(fragment);
    }

    @Test
    public void j8_mapShowsStationsCurrentCircleAndRoute_locationAskedOnlyWhenNotGranted() throws Exception {
        Results_page results = statusPage("12951", 0);
        MainActivity_fullscreen_map activity = openMap(results);
        GoogleMap map = mapOf(activity);
        List<String> titles = new ArrayList<>();
        for (Marker marker : map.getMarkers()) {
            titles.add(marker.getTitle());
        }
        assertTrue(titles.toString(), titles.containsAll(java.util.Arrays.asList(
                "Mumbai Central - MMCT", "Surat - ST", "Vadodara Junction - BRC", "New Delhi - NDLS")));
        assertEquals(1, map.getCircles().size());
        assertEquals(new LatLng(22.3106, 73.1810).toString(), map.getCircles().get(0).getCenter().toString());
        assertEquals(1, map.getPolylines().size());
        assertTrue(map.getPolylines().get(0).getPoints().size() >= 3);
        assertEquals(200, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(activity).getNextStartedActivity().getAction());
        assertNull(map.getInfoWindowAdapter());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        MainActivity_fullscreen_map grantedActivity = openMap(results);
        assertNull(shadowOf(grantedActivity).getLastRequestedPermission());
        assertNull(shadowOf(grantedActivity).getNextStartedActivity());
        GoogleMap granted = mapOf(grantedActivity);
        assertTrue(granted.isMyLocationEnabled());
        assertNotNull(granted.getInfoWindowAdapter());
    }
}
