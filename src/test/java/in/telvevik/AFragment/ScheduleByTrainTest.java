/*
 * Drives the schedule screen reached through AvailabilityByTrainTest.tapTile(5). A search by train
 * number opens a schedule dialog, and the recent-trains list under the field reopens stored
 * schedules while offline. Common.extractTrno is also checked directly for which texts yield a
 * number. The static TrEnqSchFragment.fragment is reset before each test so that no fragment
 * carries over from an earlier one.
 */
package in.telvevik.AFragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.malinskiy.superrecyclerview.SuperRecyclerView;

import in.telvevik.Database.TrainsHelper;
import in.telvevik.POJOS.Recent;
import in.telvevik.R;
import in.telvevik.ServerTest;
import in.telvevik.Utils.Common;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** J10: a train's schedule by its number, and the recent trains below the field. */
public class ScheduleByTrainTest extends ServerTest {

    @Before
    public void freshScreen() {
        TrEnqSchFragment.fragment = null;
    }

    private static Dialog scheduleDialog() throws Exception {
        // A dialog counts only once its layout holds train_name, so a latest dialog without the
        // schedule layout is skipped.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.train_name) != null);
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void searchShowsTheStopsDaysAndClassesOfTheTrain() throws Exception {
        AvailabilityByTrainTest.tapTile(5);
        View screen = TrEnqSchFragment.fragment.getView();
        // pickTrain gets only the prefix 1295, yet the dialog must show Mumbai Rajdhani Express,
        // so the text it leaves in the field has to carry 12951.
        AvailabilityByTrainTest.pickTrain((AutoCompleteTextView) screen.findViewById(R.id.editTrain), "1295");
        screen.findViewById(R.id.btnTrSearch).performClick();
        Dialog dialog = scheduleDialog();
        assertEquals("Mumbai Rajdhani Express", text(dialog, R.id.train_name));
        assertEquals("Reservation Class : 1A 2A 3A ", text(dialog, R.id.classes));
        // trim drops the spacing around the day letters, so only the letters themselves are
        // compared.
        assertEquals("Runs on : M T W T F S S", text(dialog, R.id.days).trim());
        RecyclerView stops = ((SuperRecyclerView) dialog.findViewById(R.id.schedule_list)).getRecyclerView();
        // This train has four stops on the test server.
        assertEquals(4, stops.getAdapter().getItemCount());

        AutoCompleteTextView train = (AutoCompleteTextView) screen.findViewById(R.id.editTrain);
        train.setText("Rajdhani");
        screen.findViewById(R.id.btnTrSearch).performClick();
        // A text with no five-digit number opens no new dialog, so the latest dialog is still the
        // first one.
        assertEquals(dialog, ShadowDialog.getLatestDialog());
        // The number is taken from wherever it stands in the text.
        dialog.dismiss();
        train.setText("Rajdhani 12951");
        screen.findViewById(R.id.btnTrSearch).performClick();
        // Comparing against the dismissed dialog keeps this wait from passing on the old one.
        waitFor(() -> ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog().findViewById(R.id.train_name) != null);
        assertEquals("Mumbai Rajdhani Express", text(ShadowDialog.getLatestDialog(), R.id.train_name));
        // The number is found at the start or the end of the text: 12951 before its name and 02461
        // after a word.
        assertEquals("12951", Common.extractTrno("12951 - Mumbai Rajdhani Express"));
        assertEquals("02461", Common.extractTrno("Special 02461"));
        // Only exactly five digits count: 1295 has too few and 129510 too many, and both give an
        // empty string.
        assertEquals("", Common.extractTrno("1295"));
        assertEquals("", Common.extractTrno("129510"));
    }

    @Test
    public void recentTrainsComeMostViewedFirstAndOpenTheirSavedCopy() throws Exception {
        // Both schedules are saved while online, then the network is cut, so the recent list can
        // only open stored copies.
        SavedSchedulesTest.save("12951");
        SavedSchedulesTest.save("12001");
        SavedSchedulesTest.offline();
        ListView recent = (ListView) AvailabilityByTrainTest.tapTile(5).findViewById(R.id.listview);
        // Before any taps, 12951 heads the list and 12001, Bhopal Shatabdi Express, is second.
        assertEquals("12951", ((Recent) recent.getAdapter().getItem(0)).getTrain());
        assertEquals("Bhopal Shatabdi Express", ((Recent) recent.getAdapter().getItem(1)).getTrname());
        // Each of the two taps must open the stored 12001 schedule, and the later order shows
        // these taps counted as views of 12001.
        for (int i = 0; i < 2; i++) {
            shadowOf(recent).performItemClick(1);
            assertEquals("Bhopal Shatabdi Express", text(scheduleDialog(), R.id.train_name));
        }
        // One more view of 12951, recorded through updateRecent, is still fewer than the two for
        // 12001, so 12001 moves to the top.
        new TrainsHelper(RuntimeEnvironment.getApplication()).open().updateRecent("12951 - Mumbai Rajdhani Express");
        // Clearing the static fragment makes the tile build the screen again, so the list order is
        // read afresh.
        TrEnqSchFragment.fragment = null;
        recent = (ListView) AvailabilityByTrainTest.tapTile(5).findViewById(R.id.listview);
        assertEquals("12001", ((Recent) recent.getAdapter().getItem(0)).getTrain());
        assertEquals("12951", ((Recent) recent.getAdapter().getItem(1)).getTrain());
    }
}
