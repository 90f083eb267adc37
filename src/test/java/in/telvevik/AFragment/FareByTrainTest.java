/*
 * Tests of the fare screen opened from home tile 6. They reuse AvailabilityByTrainTest's tapTile
 * and pickTrain. The first search loads the train's stops into the from and to spinners. The
 * second search opens FareInfoFragment, tagged "trainAvCalFragment", with a title, quota, distance
 * and a list of fare rows. The fare list has a header row of classes, plain rows, and a final
 * "Total Fare" row.
 */
package in.telvevik.AFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.graphics.ColorUtils;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import in.telvevik.Activity.NavigationActivity;
import in.telvevik.R;
import in.telvevik.ServerTest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** J12: the fare of a train between two of its stops. */
public class FareByTrainTest extends ServerTest {

    @Before
    public void freshScreen() {
        // The static reference is cleared so the fragment read after tapTile is the one this
        // test's tap creates.
        TrEnqFareFragment.fragment = null;
    }

    @Test
    public void secondSearchShowsTheFareBetweenTheChosenStops() throws Exception {
        NavigationActivity nav = AvailabilityByTrainTest.tapTile(6);
        View screen = TrEnqFareFragment.fragment.getView();
        AvailabilityByTrainTest.pickTrain((AutoCompleteTextView) screen.findViewById(R.id.av_ed_search), "12627");
        screen.findViewById(R.id.av_btn_search).performClick();
        View panel = screen.findViewById(R.id.av_layout_query);
        waitFor(() -> panel.getVisibility() == View.VISIBLE);
        ((Spinner) screen.findViewById(R.id.av_ed_from)).setSelection(1);
        ((Spinner) screen.findViewById(R.id.av_ed_to)).setSelection(3);
        shadowOf(Looper.getMainLooper()).idle();
        // Characters deleted from the field after the schedule came: the loaded train is asked.
        ((AutoCompleteTextView) screen.findViewById(R.id.av_ed_search)).setText("126");
        screen.findViewById(R.id.av_btn_search).performClick();
        // The fare result is found by its fragment tag in the support fragment manager.
        FareInfoFragment fare = (FareInfoFragment) nav.getSupportFragmentManager().findFragmentByTag("trainAvCalFragment");
        TextView title = (TextView) fare.getView().findViewById(R.id.faretrain_title);
        // The title is filled only when the fare reply arrives, so reads wait for it.
        waitFor(() -> title.getText().length() > 0);
        assertEquals("Fare from Secunderabad Junction to Bhopal Junction", title.getText().toString());
        assertEquals("General", text(fare.getView(), R.id.fr_quota));
        assertEquals("970 km", text(fare.getView(), R.id.fr_dist));
        ListView rows = (ListView) fare.getView().findViewById(R.id.listview_fare_train);
        View classes = rows.getAdapter().getView(0, null, rows);
        assertEquals("Class", text(classes, R.id.cls_name));
        assertEquals("2A", text(classes, R.id.cls0));
        // The plain rows read well on their own background, told apart from the first and last rows.
        for (int id : new int[]{R.id.cls_name, R.id.cls0}) {
            TextView cell = rows.getAdapter().getView(1, null, rows).findViewById(id);
            // 4.5:1 is the WCAG minimum contrast for normal text. It is checked against the plain
            // row's own colour background.
            assertTrue(ColorUtils.calculateContrast(cell.getCurrentTextColor(), ((ColorDrawable) cell.getBackground()).getColor()) >= 4.5);
            // The header row's cells have no plain colour background, which keeps them apart from
            // the plain rows.
            assertFalse(((TextView) classes.findViewById(id)).getBackground() instanceof ColorDrawable);
        }
        View total = rows.getAdapter().getView(rows.getAdapter().getCount() - 1, null, rows);
        assertEquals("Total Fare", text(total, R.id.cls_name));
        assertEquals("1985", text(total, R.id.cls0));

        // Rows of five fares and of one, each drawn in a view the other row used: every fare shows, no stale one.
        JSONObject train = new JSONObject().put("traintype", "").put("quota", "").put("distance", "")
                .put("sourcestation", "").put("destinationstation", "");
        // Train fields are left empty so that only the fare rows matter. "Class" carries five
        // classes and "Catering Charge" carries one value.
        fare.fareListCallback(new JSONObject().put("train", train).put("fare", new JSONObject()
                .put("Class", new JSONArray().put("1A").put("2A").put("3A").put("SL").put("2S"))
                .put("Catering Charge", new JSONArray().put("150"))));
        // Row 0 drawn into row 1's recycled view must show its fifth class "2S" in txt_fare_cls4
        // and make that cell visible.
        View five = rows.getAdapter().getView(0, rows.getAdapter().getView(1, null, rows), rows);
        assertEquals("2S|" + View.VISIBLE, text(five, R.id.txt_fare_cls4) + "|" + five.findViewById(R.id.txt_fare_cls4).getVisibility());
        View one = rows.getAdapter().getView(1, rows.getAdapter().getView(0, null, rows), rows);
        // Row 1 has one fare, so its second cell is hidden even in a view where row 0 had made it
        // visible.
        assertEquals(View.GONE, one.findViewById(R.id.txt_fare_cls1).getVisibility());
    }

    @Test
    public void firstSearchWantsATrainAndANetwork() throws Exception {
        AvailabilityByTrainTest.tapTile(6);
        View screen = TrEnqFareFragment.fragment.getView();
        Dialog before = ShadowDialog.getLatestDialog();
        // With the field empty, the search opens no dialog.
        screen.findViewById(R.id.av_btn_search).performClick();
        assertSame(before, ShadowDialog.getLatestDialog());
        ((AutoCompleteTextView) screen.findViewById(R.id.av_ed_search)).setText("126");
        screen.findViewById(R.id.av_btn_search).performClick();
        // A three-digit number leaves no dialog showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        SavedSchedulesTest.offline();
        ((AutoCompleteTextView) screen.findViewById(R.id.av_ed_search)).setText("12627");
        screen.findViewById(R.id.av_btn_search).performClick();
        assertEquals("No Internet Connection", ((MaterialDialog) ShadowDialog.getLatestDialog()).getTitleView().getText().toString());
        // When offline, a full number brings the "No Internet Connection" dialog and the query
        // panel stays hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.av_layout_query).getVisibility());
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
