/*
 * Tests of the cancelled-trains screen (home tile 7) and the special-trains screen (tile 8). The
 * cancelled screen's pager has a fully cancelled tab (page 0) and a partly cancelled tab (page 1).
 * Rows come either from the server or from JSON passed straight into CancelledMainFragment.data.
 * Rows are read through RunningStatusTest.rows. scheduleOfRow taps a row and returns the train
 * name shown in the schedule dialog that opens.
 */
package in.telvevik.AFragment;

import static in.telvevik.AFragment.RunningStatusTest.idle;
import static in.telvevik.AFragment.RunningStatusTest.rows;
import static in.telvevik.AFragment.RunningStatusTest.tile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.malinskiy.superrecyclerview.SuperRecyclerView;

import in.telvevik.R;
import in.telvevik.ServerTest;

import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** J14 cancelled trains and J15 special trains: lists from the server, filters, and a tap to the schedule. */
public class CancelledAndSpecialTrainsTest extends ServerTest {

    private static Fragment screen(int tile) throws Exception {
        // After the tile is tapped, the screen under test is whatever fragment sits in
        // frame_container.
        return tile(tile).getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    private static RecyclerView list(View screen, int id) {
        // SuperRecyclerView wraps the RecyclerView that holds the rows.
        return ((SuperRecyclerView) screen.findViewById(id)).getRecyclerView();
    }

    /** Taps a row; the train name the schedule dialog shows. */
    private static String scheduleOfRow(RecyclerView list, int row) throws Exception {
        // The dialog shown before the tap is kept so the wait can tell a new schedule dialog from
        // an earlier one.
        Dialog before = ShadowDialog.getLatestDialog();
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().findViewById(R.id.train_name) != null);
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.train_name)).getText().toString();
    }

    @Test
    public void j14_cancelledTabs_dateFilterAndSearchNarrow_aTapShowsTheSchedule() throws Exception {
        CancelledMainFragment main = (CancelledMainFragment) screen(7);
        View full = main.pagerAdapter.getItem(0).getView();
        RecyclerView fullList = list(full, R.id.recycler_cancelled_trains);
        waitFor(() -> fullList.getAdapter().getItemCount() > 0);
        // Two fully cancelled trains, on one or two start dates as their run days fall: each date
        // in the spinner shows the trains cancelled on it.
        Spinner dates = full.findViewById(R.id.spinner_canc_date);
        Set<String> seen = new TreeSet<>();
        // Every spinner entry is selected in turn, from last to first, and the list is re-read
        // after each.
        for (int date = dates.getCount() - 1; date >= 0; date--) {
            dates.setSelection(date);
            idle();
            List<String> shown = rows(fullList);
            assertEquals(dates.getCount() == 1 ? 2 : 1, shown.size());
            for (String row : shown) {
                // The text up to and including the first ") " bracket keeps number, name and Hindi
                // name, for example "12001 - Bhopal Shatabdi Express (भोपाल शताब्दी एक्सप्रेस)".
                // The TreeSet sorts these and drops repeats across dates.
                seen.add(row.substring(0, row.indexOf(") ") + 1));
            }
        }
        assertEquals("[12001 - Bhopal Shatabdi Express (भोपाल शताब्दी एक्सप्रेस), 12533 - Pushpak Express (पुष्पक एक्सप्रेस)]", seen.toString());
        // The partly cancelled tab has one row, which also shows the stations where the cancelled
        // part starts and ends.
        List<String> partly = rows(list(main.pagerAdapter.getItem(1).getView(), R.id.recycler_cancelled_trains));
        assertEquals(1, partly.size());
        assertTrue(partly.get(0), partly.get(0).startsWith("12621 - Tamil Nadu Express (तमिलनाडु एक्सप्रेस) Nagpur Junction - NGP Chennai Central - MAS"));

        ((SearchView) full.findViewById(R.id.searchview_canc)).setQuery("shatabdi", false);
        idle();
        // The lower-case query "shatabdi" still matches "Bhopal Shatabdi Express".
        assertEquals(1, rows(fullList).size());
        assertEquals("Bhopal Shatabdi Express", scheduleOfRow(fullList, 0));
    }

    @Test
    public void j14_aCancelledNameSplitsAtItsMarker_theTextNullShowsThePlainName_eachStartDateIsOfferedOnce() throws Exception {
        CancelledMainFragment main = (CancelledMainFragment) screen(7);
        RecyclerView fullList = list(main.pagerAdapter.getItem(0).getView(), R.id.recycler_cancelled_trains);
        waitFor(() -> fullList.getAdapter().getItemCount() > 0);
        // trnName "Night Mail-HINDINAME-Raat Dak" is split at "-HINDINAME-" into "Night Mail (Raat
        // Dak)". Source and destination codes show with their station names, for example "New
        // Delhi - NDLS".
        JSONObject marked = new JSONObject().put("trainNo", "11111").put("startDate", "01 Jan 2027").put("trainName", "Plain")
                .put("trnName", "Night Mail-HINDINAME-Raat Dak").put("trainSrc", "NDLS").put("trainDstn", "JP").put("trainType", "Mail");
        // The copy is made through toString, so changing it leaves the marked object as it was.
        // When trnName is the text "null", the row falls back to trainName, "Plain".
        JSONObject plain = new JSONObject(marked.toString()).put("trainNo", "22222").put("trnName", "null");
        main.data(new JSONObject().put("allCancelledTrains", new JSONArray().put(marked).put(plain))
                .put("allPartiallyCancelledTrains", new JSONArray()));
        idle();
        List<String> shown = rows(fullList);
        assertTrue(shown.toString(), shown.get(0).startsWith("11111 - Night Mail (Raat Dak) New Delhi - NDLS Jaipur Junction - JP"));
        assertTrue(shown.toString(), shown.get(1).startsWith("22222 - Plain New Delhi - NDLS"));

        JSONArray starts = new JSONArray();
        // Four start dates with "01" twice give three spinner entries.
        for (String day : new String[]{"01", "02", "03", "01"}) {
            starts.put(new JSONObject(marked.toString()).put("startDate", day + " Jan 2027"));
        }
        main.data(new JSONObject().put("allCancelledTrains", starts).put("allPartiallyCancelledTrains", new JSONArray()));
        idle();
        assertEquals(3, ((Spinner) main.pagerAdapter.getItem(0).getView().findViewById(R.id.spinner_canc_date)).getCount());

        // Eight trains on one date: the eighth follows the ad row at 7, and a tap on it opens its schedule.
        JSONArray eight = new JSONArray();
        // Trains 33330 to 33336 are followed by 12533, all with the name "Plain".
        for (int i = 0; i < 8; i++)
            eight.put(new JSONObject(plain.toString()).put("trainNo", i < 7 ? "3333" + i : "12533"));
        main.data(new JSONObject().put("allCancelledTrains", eight).put("allPartiallyCancelledTrains", new JSONArray()));
        idle();
        shown = rows(fullList);
        assertEquals(9, shown.size());
        assertTrue(shown.toString(), shown.get(8).startsWith("12533 - Plain"));
        // The dialog shows "Pushpak Express", not the row's "Plain", so the schedule is looked up
        // by train number.
        assertEquals("Pushpak Express", scheduleOfRow(fullList, 8));
    }

    @Test
    public void j15_specialTrains_searchThenTapShowsTheScheduleOfTheTrainTapped() throws Exception {
        Fragment special = screen(8);
        RecyclerView trains = list(special.getView(), R.id.trains_sp_list);
        // The adapter is checked for null first, because this list may not have one yet when the
        // wait begins.
        waitFor(() -> trains.getAdapter() != null && trains.getAdapter().getItemCount() > 0);
        List<String> shown = rows(trains);
        assertEquals(3, shown.size());
        assertTrue(shown.get(0), shown.get(0).startsWith("Jaipur Summer Special(जयपुर ग्रीष्मकालीन विशेष) -02461 "));
        assertTrue(shown.get(2), shown.get(2).startsWith("Jaipur Summer Special Return("));
        // 02461 leaves New Delhi at 15:30 and reaches Jaipur at 20:40.
        View first = trains.findViewHolderForAdapterPosition(0).itemView;
        // Each end joins the station and its time with a line break.
        assertEquals("New Delhi - NDLS\n15:30|Jaipur Junction - JP\n20:40", ((TextView) first.findViewById(R.id.txt_from)).getText()
                + "|" + ((TextView) first.findViewById(R.id.txt_to)).getText());

        ((SearchView) special.getView().findViewById(R.id.searchview_spc)).setQuery("return", false);
        idle();
        assertEquals(1, rows(trains).size());
        assertEquals("Jaipur Summer Special Return", scheduleOfRow(trains, 0));
    }

    @Test
    public void j15_onAHindiDeviceASpecialTrainShowsItsDatesAndDays() throws Exception {
        Locale before = Locale.getDefault();
        // The default locale is switched to Hindi (India) before the screen is built, and the
        // finally block restores it so later tests run in the earlier locale.
        Locale.setDefault(new Locale("hi", "IN"));
        try {
            RecyclerView trains = list(screen(8).getView(), R.id.trains_sp_list);
            waitFor(() -> trains.getAdapter() != null && trains.getAdapter().getItemCount() > 0);
            rows(trains);
            View first = trains.findViewHolderForAdapterPosition(0).itemView;
            String dates = ((TextView) first.findViewById(R.id.txt_tr_item_validfrom)).getText().toString();
            String days = ((TextView) first.findViewById(R.id.txt_tr_item_runson)).getText().toString();
            // Only non-emptiness is checked, because the Hindi wording of the dates and days is
            // not pinned.
            assertTrue("[" + dates + "] [" + days + "]", dates.length() > 0 && days.length() > 0);
        } finally {
            Locale.setDefault(before);
        }
    }
}
