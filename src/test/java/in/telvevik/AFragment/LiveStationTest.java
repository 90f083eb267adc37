/*
 * Tests the live station search. The first test drives the screen against the test server. It
 * checks the toast for a name without a code and that a reply reaching a stopped activity still
 * swaps in the train list. It then finds a row for a daily train and taps it, which should open
 * Results_page for that train. The second test hands a built reply straight to LiveStatinFragment
 * for each time window and checks which trains are kept, also after a search query. The two
 * helpers read the shown list and reduce its rows to their train numbers.
 */
package in.telvevik.AFragment;

import static in.telvevik.AFragment.RunningStatusTest.idle;
import static in.telvevik.AFragment.RunningStatusTest.rows;
import static in.telvevik.AFragment.RunningStatusTest.started;
import static in.telvevik.AFragment.RunningStatusTest.tile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.widget.AutoCompleteTextView;

import com.malinskiy.superrecyclerview.SuperRecyclerView;

import in.telvevik.Activity.NavigationActivity;
import in.telvevik.Activity.Results_page;
import in.telvevik.R;
import in.telvevik.ServerTest;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J13: the trains due at a station within 2, 4, 8 or 24 hours, and a tap to their running status today. */
public class LiveStationTest extends ServerTest {

    /**
     * Looks up whichever fragment is in main_fragment_area and reaches its train list. It throws
     * if no fragment or view is there yet, so callers wait for the list fragment first.
     */
    private static RecyclerView trains(NavigationActivity nav) {
        SuperRecyclerView list = nav.getSupportFragmentManager().findFragmentById(R.id.main_fragment_area).getView().findViewById(R.id.supr_view_sp_trains);
        return list.getRecyclerView();
    }

    /**
     * Reduces each row to its first five-digit number, or "-" when it has none, joined by single
     * spaces. For example, rows holding 10001 and 10007 give "10001 10007".
     */
    private static String numbers(List<String> rows) {
        StringBuilder out = new StringBuilder();
        for (String row : rows) {
            // The word boundaries stop a longer run of digits from yielding a five-digit piece.
            Matcher number = Pattern.compile("\\b\\d{5}\\b").matcher(row);
            out.append(number.find() ? number.group() : "-").append(' ');
        }
        return out.toString().trim();
    }

    @Test
    public void j13_stationAndWindowListTheTrainsDue_aTapOpensTodaysRunningStatus() throws Exception {
        // Tile 2 is the live station screen.
        NavigationActivity nav = tile(2);
        AutoCompleteTextView station = nav.findViewById(R.id.edtsugg_lvstn);
        // The text lacks the " - NDLS" code that the later searches carry, and the app answers
        // with a toast instead of a request.
        station.setText("New Delhi");
        nav.findViewById(R.id.go_tnstn_btn).performClick();
        assertEquals("Enter station name", ShadowToast.getTextOfLatestToast());
        // A reply that comes while the app is in the background is shown all the same.
        ActivityController<NavigationActivity> away = Robolectric.buildActivity(NavigationActivity.class).setup();
        away.get().getFBoardTopics(2, "");
        ((AutoCompleteTextView) away.get().findViewById(R.id.edtsugg_lvstn)).setText("New Delhi - NDLS");
        away.get().findViewById(R.id.go_tnstn_btn).performClick();
        // The dialog is taken right after the click, before pausing, so the wait below can watch
        // this same progress dialog close.
        Dialog progress = ShadowDialog.getLatestDialog();
        // Pausing and stopping puts the activity in the background while its request is still
        // running.
        away.pause().stop();
        waitFor(() -> !progress.isShowing());
        assertTrue(away.get().getSupportFragmentManager().findFragmentById(R.id.main_fragment_area) instanceof LiveStationTrainsFragment);

        station.setText("New Delhi - NDLS");
        nav.findViewById(R.id.go_tnstn_btn).performClick();
        // The reply is asynchronous, so the list fragment is awaited before its rows are read.
        waitFor(() -> nav.getSupportFragmentManager().findFragmentById(R.id.main_fragment_area) instanceof LiveStationTrainsFragment);
        // Daily trains pass New Delhi at many hours of the day: some are always due within 24 hours.
        List<String> shown = rows(trains(nav));
        // The spaces around the group require the number to stand as its own text, since rows()
        // follows every TextView's text with a space.
        Pattern daily = Pattern.compile(" (1295[12]|1262[78]|12622|12015) ");
        int row = 0;
        // A linear scan for the first matching row; if the scan reaches shown.size(), no row
        // matched and the assert prints all rows.
        while (row < shown.size() && !daily.matcher(shown.get(row)).find()) {
            row++;
        }
        assertTrue(shown.toString(), row < shown.size());
        // The match is run again on the chosen row so that group(1) holds the number to look for
        // in the title.
        Matcher number = daily.matcher(shown.get(row));
        number.find();
        // (?s) lets the pattern cross the newlines inside a row. The arrival must be either a
        // clock time with day and month, or "Source", and it must be followed by the departure
        // part.
        assertTrue(shown.get(row), shown.get(row).matches("(?s).*A (\\d\\d:\\d\\d, \\d\\d \\w{3}|Source) - D .*"));
        // The index from rows() is the adapter position, because rows() walks positions in order.
        trains(nav).findViewHolderForAdapterPosition(row).itemView.performClick();
        Results_page page = started(nav, Results_page.class);
        waitFor(() -> RunningStatusTest.text(page, R.id.tv_title).contains("(" + number.group(1) + ")"));
    }

    /**
     * Builds one train of the reply whose actual time is now plus minutesFromNow, formatted as
     * "HH:mm, dd MMM". A negative value gives a past time. endsHere puts "Destination" in place of
     * the departure, so only the arrival time can place the train in a window.
     */
    private static JSONObject due(String number, int minutesFromNow, boolean endsHere) throws Exception {
        Calendar at = Calendar.getInstance();
        at.add(Calendar.MINUTE, minutesFromNow);
        String time = new SimpleDateFormat("HH:mm, dd MMM").format(at.getTime());
        return new JSONObject().put("trnName", "Train").put("trainNo", number).put("trainSrc", "MMCT")
                .put("trainDstn", "NDLS").put("delayArr", "RIGHT TIME").put("delayDep", "RIGHT TIME")
                .put("actArr", time).put("actDep", endsHere ? "Destination" : time).put("schArr", "10:00")
                .put("schDep", "10:05").put("startDate", "17 Dec 2026").put("pfNo", "1").put("trainType", "Rajdhani");
    }

    @Test
    public void j13_theWindowKeepsTrainsStrictlyBetweenNowAndItsEnd_atTheArrivalForTrainsEndingThere() throws Exception {
        // The trains are due at +1h, +3h, +7h, +12h, -1h and +25h, and 10007 ends here at +1.5h.
        JSONObject reply = new JSONObject().put("allTrains", new JSONArray()
                .put(due("10001", 60, false)).put(due("10002", 180, false)).put(due("10003", 420, false))
                .put(due("10004", 720, false)).put(due("10005", -60, false)).put(due("10006", 25 * 60, false))
                .put(due("10007", 90, true)));
        int[] radios = {R.id.rbtn_lvstn_2hrs, R.id.rbtn_lvstn_4hrs, R.id.rbtn_lvstn_24hrs};
        // The 2h window keeps 10001 (60 min) and 10007 (arrival at 90 min). The 4h window adds
        // 10002 (180 min). The 24h window adds 10003 (420) and 10004 (720). 10005 is past and
        // 10006 lies beyond 24h, so neither ever shows.
        String[] expected = {"10001 10007", "10001 10002 10007", "10001 10002 10003 10004 10007"};
        for (int i = 0; i < radios.length; i++) {
            // A new home screen for each window, so the list of the previous pass does not carry
            // over.
            NavigationActivity nav = tile(2);
            nav.findViewById(radios[i]).performClick();
            ((LiveStatinFragment) nav.getSupportFragmentManager().findFragmentById(R.id.frame_container)).data(reply);
            idle();
            assertEquals(expected[i], numbers(rows(trains(nav))));
            // A search looks among the trains of the window only.
            ((SearchView) nav.findViewById(R.id.searchview_spc)).setQuery("1000", false);
            idle();
            assertEquals(expected[i], numbers(rows(trains(nav))));
        }
    }
}
