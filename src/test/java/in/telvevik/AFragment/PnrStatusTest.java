/*
 * Tests the PNR status lookup against a server whose clock reads noon today. Before and after each
 * test, the cached static fragment instances are cleared by reflection, so each test starts from a
 * new activity and empty caches. lookUp types a PNR and returns either the new result dialog or
 * null when the answer came as a toast; tests reset the toast beforehand so an older toast does
 * not end that wait. The first test checks the dialog's fields, its calendar, notification and
 * screenshot buttons, and the history entry. The second covers an unknown PNR, a charted PNR
 * without calendar permission, history order, taps on history rows and deletion from the database.
 */
package in.telvevik.AFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.malinskiy.superrecyclerview.SuperRecyclerView;

import in.telvevik.Activity.NavigationActivity;
import in.telvevik.Database.PnrHelper;
import in.telvevik.R;
import in.telvevik.ServerTest;
import in.telvevik.server.RailServer;

import java.nio.file.Paths;
import java.time.Duration;
import java.time.LocalDate;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J9: PNR status lookup, its result dialog and buttons, and the PNR history. */
public class PnrStatusTest extends ServerTest {

    /** The server's clock at noon today, so the chart of today's 06:10 train (it runs daily) is always prepared. */
    @BeforeClass
    public static void serverAtNoon() throws Exception {
        // The server inherited from ServerTest is replaced by one whose clock supplier always
        // returns today at 12:00.
        server.stop();
        server = RailServer.start(0, Paths.get(System.getProperty("user.dir")), () -> LocalDate.now().atTime(12, 0));
    }

    /** The app's cached fragments start afresh, as in a new process. */
    @Before
    @After
    public void freshProcess() throws Exception {
        // Running this both before and after each test means neither the test nor the one after it
        // finds fragments left from a run.
        resetFragments();
    }

    public static void resetFragments() throws Exception {
        // For each of the three classes, only static fields whose declared type is exactly that
        // class are cleared; fields of other types are left as they are.
        for (Class<?> c : new Class<?>[]{MainFragment.class, TrEnqBetStaionFragment.class, PnrInfoFragment.class}) {
            for (java.lang.reflect.Field f : c.getDeclaredFields()) {
                if (java.lang.reflect.Modifier.isStatic(f.getModifiers()) && f.getType() == c) {
                    // setAccessible lets private static fields be set to null too.
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
    }

    /** Opens the PNR tab from its home tile. */
    public static NavigationActivity openPnrTab() throws Exception {
        NavigationActivity nav = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        RecyclerView grid = (RecyclerView) nav.findViewById(R.id.listview_homeBoard);
        // The home grid binds its items after setup, so the PNR tile at position 1 is awaited
        // before it is clicked.
        waitFor(() -> grid.findViewHolderForAdapterPosition(1) != null);
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        // Runs the main looper's tasks, including those posted up to one second ahead, so the tab
        // is shown before returning.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return nav;
    }

    /** Types the PNR and waits for its result dialog, or for the toast of a failure. */
    public static Dialog lookUp(NavigationActivity nav, String pnr) throws Exception {
        // The dialog shown before typing is remembered so that a result dialog left from an
        // earlier lookup is not mistaken for the new one.
        Dialog before = ShadowDialog.getLatestDialog();
        ((EditText) nav.findViewById(R.id.edit_pnr)).setText(pnr);
        // No button is tapped; the wait ends on the first toast or on a showing result dialog
        // other than the remembered one.
        waitFor(() -> ShadowToast.getLatestToast() != null || (resultDialog() != null && resultDialog() != before));
        // null means the wait ended on a toast, as for an unknown PNR.
        return resultDialog() == before ? null : resultDialog();
    }

    private static Dialog resultDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // A result dialog is recognised by being shown and holding a route view.
        return d != null && d.isShowing() && d.findViewById(R.id.route) != null ? d : null;
    }

    /** The PNR that the result dialog shows, once it is up. */
    public static String shownPnr() throws Exception {
        waitFor(() -> resultDialog() != null);
        return text(resultDialog(), R.id.pnrno);
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    private static RecyclerView history(NavigationActivity nav) {
        RecyclerView list = ((SuperRecyclerView) nav.findViewById(R.id.list_pnr_history)).getRecyclerView();
        // Measuring and laying out at fixed bounds makes the list create view holders for its
        // rows; row() would get null otherwise.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return list;
    }

    private static View row(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void aPnrShowsItsStatusAndItsButtonsWork() throws Exception {
        // Both permissions are granted first, so the calendar and screenshot buttons act instead
        // of asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_CALENDAR, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        NavigationActivity nav = openPnrTab();
        Dialog d = lookUp(nav, "4521378960");

        assertEquals("PNR #4521378960", text(d, R.id.pnrno));
        // The route text must be the train number 12951 and a dash, then a second line ending in
        // the MMCT->...NDLS leg.
        assertTrue(text(d, R.id.route), text(d, R.id.route).matches("12951-.+\n.+ MMCT->.+ NDLS"));
        assertEquals("3A", text(d, R.id.classname));
        ListView passengers = (ListView) d.findViewById(R.id.pnr_status_list);
        assertEquals(2, passengers.getAdapter().getCount());
        // The adapter builds the second passenger's row directly, without the ListView laying it
        // out.
        View second = passengers.getAdapter().getView(1, null, passengers);
        assertEquals("W/L 12,GNWL", ((TextView) second.findViewById(R.id.txt_name)).getText().toString());
        assertEquals("RAC 3", ((TextView) second.findViewById(R.id.txt_pstatus)).getText().toString());

        d.findViewById(R.id.calender).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().matches("Trip to .+ added to calender"));
        ShadowContentResolver calendar = shadowOf(nav.getContentResolver());
        // The calendar event's title is the toast text minus its " added to calender" suffix,
        // taken from the first insert.
        assertEquals(ShadowToast.getTextOfLatestToast().replace(" added to calender", ""),
                calendar.getInsertStatements().get(0).getContentValues().getAsString("title"));

        d.findViewById(R.id.notification).performClick();
        assertEquals("You will be notified for pnr status updates", ShadowToast.getTextOfLatestToast());

        d.findViewById(R.id.screen).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Screenshot saved to "));

        d.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        // After the dialog is dismissed, the looked-up PNR stands as the only history entry.
        assertEquals(1, history(nav).getAdapter().getItemCount());
    }

    @Test
    public void unknownPnrsChartedEntriesHistoryTapsAndDelete() throws Exception {
        NavigationActivity nav = openPnrTab();
        ShadowToast.reset();
        // An unknown PNR yields a toast and no dialog, so lookUp returns null here.
        lookUp(nav, "1234567890");
        assertEquals("PNR 1234567890 is not valid or has been flushed", ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        Dialog charted = lookUp(nav, "2614589037");
        charted.findViewById(R.id.notification).performClick();
        assertEquals("Chart Prepared", ShadowToast.getTextOfLatestToast());
        // Without the calendar permission the button asks for it and adds nothing.
        charted.findViewById(R.id.calender).performClick();
        // This test grants no permissions, so the calendar button leads to a permission request.
        assertEquals(Manifest.permission.WRITE_CALENDAR, shadowOf(nav).getLastRequestedPermission().requestedPermissions[0]);
        assertTrue(shadowOf(nav.getContentResolver()).getInsertStatements().isEmpty());
        charted.dismiss();
        ShadowToast.reset();
        // The second lookup is dismissed at once; only its history entry is wanted.
        lookUp(nav, "4521378960").dismiss();
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView list = history(nav);
        // The unknown PNR did not enter the history, leaving the two that returned a dialog.
        assertEquals(2, list.getAdapter().getItemCount());
        // Newest journey first: the train in two days, then today's charted one.
        ShadowToast.reset();
        Dialog last = ShadowDialog.getLatestDialog();
        row(list, 1).performClick();
        assertEquals("Chart Prepared", ShadowToast.getTextOfLatestToast());
        // Tapping the charted entry gives only the toast: the latest dialog is still the same
        // object.
        assertTrue(ShadowDialog.getLatestDialog() == last);
        ((EditText) nav.findViewById(R.id.edit_pnr)).setText("");
        row(list, 0).performClick();
        // The tap on the other entry must open a new result dialog, not leave the earlier one.
        waitFor(() -> resultDialog() != null && resultDialog() != last);
        assertEquals("PNR #4521378960", text(resultDialog(), R.id.pnrno));
        resultDialog().dismiss();
        shadowOf(Looper.getMainLooper()).idle();

        // The list is measured and laid out again after the dialog is dismissed, so its rows have
        // holders.
        list = history(nav);
        // Deletes the entry at position 1, the charted PNR.
        row(list, 1).findViewById(R.id.del).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getAdapter().getItemCount());
        // A newly opened helper reads the database, so this checks the stored rows rather than the
        // adapter.
        assertEquals("4521378960", new PnrHelper(nav).open().getPnrList().get(0).getPnr());
        assertEquals(1, new PnrHelper(nav).open().getPnrList().size());
    }
}
