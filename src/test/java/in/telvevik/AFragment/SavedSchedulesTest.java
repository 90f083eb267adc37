/*
 * Checks that schedules stored through ScheduleHelper are listed under the drawer's saved-trains
 * item of NavigationActivity, open with no network, and can be deleted from both the list and the
 * database. The static save and offline helpers are shared with ScheduleByTrainTest. save fetches
 * the schedule through TrainClient from the test server, so it has to run before offline cuts the
 * network.
 */
package in.telvevik.AFragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.malinskiy.superrecyclerview.SuperRecyclerView;

import in.telvevik.Activity.NavigationActivity;
import in.telvevik.Database.ScheduleHelper;
import in.telvevik.R;
import in.telvevik.ServerTest;
import in.telvevik.WebUtil.Mapper.TrainVoMapper;
import in.telvevik.WebUtil.TrainClient;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import unnamed.ScheduleCallback;

/** J11: the schedules saved from the results screen, listed from the drawer, opened offline, deleted. */
public class SavedSchedulesTest extends ServerTest {

    /** Saves a train's schedule from the server the way the schedule dialog's Save button does. */
    static void save(String trainNo) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // A one-slot array lets the anonymous callback hand its result back to this method; the
        // slot stays null until schedule is called, and the wait below checks for that.
        TrainVoMapper.TrainSchWrap[] got = new TrainVoMapper.TrainSchWrap[1];
        TrainClient.getInstance().trainSchedule(app, trainNo, new ScheduleCallback() {
            public void schedule(TrainVoMapper.TrainSchWrap trainSchWrap) {
                got[0] = trainSchWrap;
            }

            // A timeout is ignored and leaves the slot null.
            public void sockTimeOut() {
            }
        });
        waitFor(() -> got[0] != null);
        // The row is keyed by the train number inside the fetched schedule, not by the argument
        // passed in.
        new ScheduleHelper(app).open().insertSchedule(got[0].getTrainInfo().trainNo, got[0]);
    }

    static void offline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline to any later connectivity check.
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    private static String row(RecyclerView list, int position) {
        // Only rows the RecyclerView has laid out have a view holder, so an off-screen position
        // makes this throw a NullPointerException.
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.text_train_name)).getText().toString();
    }

    @Test
    public void savedSchedulesAreListedOpenOfflineAndDelete() throws Exception {
        save("12951");
        save("12627");
        // Going offline after saving means the list and the dialog below can only come from the
        // stored copies.
        offline();
        NavigationActivity nav = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        ((NavigationView) nav.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.saved_trains, 0);
        // Idling the main looper runs the work that the menu action posted.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = ((SuperRecyclerView) nav.findViewById(R.id.list)).getRecyclerView();
        assertEquals(2, list.getAdapter().getItemCount());
        // Rows come in the order they were saved: 12951 first, then 12627.
        assertEquals("मुंबई राजधानी एक्सप्रेस -12951", row(list, 0));
        assertEquals("कर्नाटक एक्सप्रेस -12627", row(list, 1));

        // The second row's dialog names the train in English, though its row shows the name in
        // Hindi.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Karnataka Express", ((TextView) dialog.findViewById(R.id.train_name)).getText().toString());

        // Deleting the first row must remove it from both the adapter and the database, leaving
        // 12627 as the only entry.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.img_delete_saved).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("कर्नाटक एक्सप्रेस -12627", row(list, 0));
        assertEquals(1, new ScheduleHelper(nav).open().getAllSchedule().size());
    }
}
