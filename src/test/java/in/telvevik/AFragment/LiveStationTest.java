package in.telvevik.AFragment;

import static in.telvevik.AFragment.RunningStatusTest.idle;
import static in.telvevik.AFragment.RunningStatusTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.AutoCompleteTextView;

import com.malinskiy.superrecyclerview.SuperRecyclerView;

import in.telvevik.Activity.NavigationActivity;
import in.telvevik.Activity.Results_page;
import in.telvevik.POJOS.Train_Info;
import in.telvevik.R;
import in.telvevik.ServerTest;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** J13: the trains due at a station within 2, 4, 8 or 24 hours, and a tap to their running status. */
public class LiveStationTest extends ServerTest {

    private static NavigationActivity stationScreen() throws Exception {
        NavigationActivity nav = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        RecyclerView grid = (RecyclerView) nav.findViewById(R.id.listview_homeBoard);
        grid.scrollToPosition(2);
        waitFor(() -> grid.findViewHolderForAdapterPosition(2) != null);
        grid.findViewHolderForAdapterPosition(2).itemView.performClick();
        idle();
        return nav;
    }

    private static Fragment area(NavigationActivity nav) {
        return nav.getSupportFragmentManager().findFragmentById(R.id.main_fragment_area);
    }

    private static List<String> trains(NavigationActivity nav) {
        return rows(((SuperRecyclerView) area(nav).getView().findViewById(R.id.supr_view_sp_trains)).getRecyclerView());
    }

    @Test
    public void j13_stationAndWindowListTheTrainsDue_aTapOpensTodaysRunningStatus() throws Exception {
        NavigationActivity nav = stationScreen();
        ((AutoCompleteTextView) nav.findViewById(R.id.edtsugg_lvstn)).setText("New Delhi");
        nav.findViewById(R.id.go_tnstn_btn).performClick();
        assertEquals("Enter station name", ShadowToast.getTextOfLatestToast());

        ((AutoCompleteTextView) nav.findViewById(R.id.edtsugg_lvstn)).setText("New Delhi - NDLS");
        nav.findViewById(R.id.go_tnstn_btn).performClick();
        waitFor(() -> area(nav) instanceof LiveStationTrainsFragment);
        List<String> shown = trains(nav);
        // Daily trains pass New Delhi at many hours: some are always due within 24 hours.
        int row = -1;
        String number = null;
        for (int i = 0; i < shown.size() && row < 0; i++) {
            for (String daily : new String[]{"12951", "12952", "12627", "12628", "12622", "12015"}) {
                if (shown.get(i).contains(" " + daily + " ")) {
                    row = i;
                    number = daily;
                }
            }
        }
        assertTrue(shown.toString(), row >= 0);
        assertTrue(shown.get(row), shown.get(row).matches("(?s).*A (\\d\\d:\\d\\d, \\d\\d \\w{3}|Source) - D .*"));
        RecyclerView list = ((SuperRecyclerView) area(nav).getView().findViewById(R.id.supr_view_sp_trains)).getRecyclerView();
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
        waitFor(() -> shadowOf(nav).peekNextStartedActivity() != null);
        Intent page = shadowOf(nav).getNextStartedActivity();
        assertEquals(Results_page.class.getName(), page.getComponent().getClassName());
        Train_Info info = (Train_Info) page.getSerializableExtra("info");
        assertEquals(number, info.getTrain_number());
    }

    private static JSONObject due(String number, int minutesFromNow, boolean endsHere) throws Exception {
        Calendar at = Calendar.getInstance();
        at.add(Calendar.MINUTE, minutesFromNow);
        String time = new SimpleDateFormat("HH:mm, dd MMM", Locale.getDefault()).format(at.getTime());
        return new JSONObject().put("trnName", "Train").put("trainNo", number).put("trainSrc", "MMCT")
                .put("trainDstn", "NDLS").put("delayArr", "RIGHT TIME").put("delayDep", "RIGHT TIME")
                .put("actArr", time).put("actDep", endsHere ? "Destination" : time).put("schArr", "10:00")
                .put("schDep", "10:05").put("startDate", "17 Dec 2026").put("pfNo", "1").put("trainType", "Rajdhani");
    }

    private static String numbers(List<String> rows) {
        StringBuilder out = new StringBuilder();
        for (String row : rows) {
            java.util.regex.Matcher number = java.util.regex.Pattern.compile("\\b\\d{5}\\b").matcher(row);
            out.append(number.find() ? number.group() : "-").append(' ');
        }
        return out.toString().trim();
    }

    @Test
    public void j13_theWindowKeepsTrainsStrictlyBetweenNowAndNowPlusItsHours_atTheirArrivalWhenTheyEndThere() throws Exception {
        JSONArray all = new JSONArray()
                .put(due("10001", 60, false)).put(due("10002", 180, false)).put(due("10003", 420, false))
                .put(due("10004", 720, false)).put(due("10005", -60, false)).put(due("10006", 25 * 60, false))
                .put(due("10007", 90, true));
        JSONObject reply = new JSONObject().put("allTrains", all);
        int[] radios = {R.id.rbtn_lvstn_2hrs, R.id.rbtn_lvstn_4hrs, R.id.rbtn_lvstn_24hrs};
        String[] expected = {"10001 10007", "10001 10002 10007", "10001 10002 10003 10004 10007"};
        for (int i = 0; i < radios.length; i++) {
            NavigationActivity nav = stationScreen();
            nav.findViewById(radios[i]).performClick();
            ((LiveStatinFragment) nav.getSupportFragmentManager().findFragmentById(R.id.frame_container)).data(reply);
            idle();
            assertEquals(expected[i], numbers(trains(nav)));
        }
    }
}
