/*
 * Robolectric tests of the seat-availability screen opened from home tile 3. tapTile builds
 * NavigationActivity, clicks a grid tile and lets the main looper run. pickTrain fills the train
 * field from the suggestion list. The first search loads the train's stops into the from and to
 * spinners and shows the query panel, and a class button then asks for seats. FareByTrainTest
 * reuses both helpers.
 */
package in.telvevik.AFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import in.telvevik.Activity.NavigationActivity;
import in.telvevik.POJOS.TrainAv;
import in.telvevik.R;
import in.telvevik.ServerTest;
import in.telvevik.WebUtil.Mapper.TrainVoMapper;

import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/** J4: seat availability by train number, on tab 1 of the enquiry screen. */
public class AvailabilityByTrainTest extends ServerTest {

    /**
     * Clearing the static fragment references makes TrEnqAvFragment.fragment, read after tapTile,
     * the fragment created by this test's tap and not one left by an earlier test.
     */
    @Before
    public void freshScreens() {
        MainFragment.mainFragment = null;
        TrEnqAvFragment.fragment = null;
    }

    /**
     * The returned activity lets callers reach its fragment managers, for example to find the date
     * picker by tag.
     */
    static NavigationActivity tapTile(int position) throws Exception {
        NavigationActivity nav = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        RecyclerView grid = (RecyclerView) nav.findViewById(R.id.listview_homeBoard);
        grid.scrollToPosition(position);
        // findViewHolderForAdapterPosition returns null until the row at that position is laid
        // out, so the click waits for it after scrolling.
        waitFor(() -> grid.findViewHolderForAdapterPosition(position) != null);
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        // One second of main-looper time lets the click's fragment transaction and any posted work
        // finish before the caller reads the fragment.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return nav;
    }

    /**
     * Types into the train field and takes the first suggestion from trainstemp, as a tap on it
     * does. The window here never reports itself visible, so the list is dropped down by hand.
     */
    static void pickTrain(AutoCompleteTextView field, String typed) throws Exception {
        field.requestFocus();
        field.setText(typed);
        // Suggestions arrive through the adapter's filtering, so the drop-down is opened only once
        // at least one exists.
        waitFor(() -> field.getAdapter().getCount() > 0);
        field.showDropDown();
        // Idling lets the popup fill its list before item 0 is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        ((ListPopupWindow) ReflectionHelpers.getField(field, "mPopup")).performItemClick(0);
    }

    @Test
    public void secondSearchShowsSeatsOfTheTappedClassOnTheChosenDate() throws Exception {
        NavigationActivity nav = tapTile(3);
        View screen = TrEnqAvFragment.fragment.getView();
        AutoCompleteTextView train = (AutoCompleteTextView) screen.findViewById(R.id.editText_av_train);
        pickTrain(train, "1295");
        // The chosen suggestion writes both the number and the name into the field.
        assertEquals("12951 - Mumbai Rajdhani Express", train.getText().toString());
        // The first click only loads the schedule. The query panel appears once the stops have
        // filled the spinners.
        screen.findViewById(R.id.btn_av_search).performClick();
        View panel = screen.findViewById(R.id.layout_av_query);
        waitFor(() -> panel.getVisibility() == View.VISIBLE);
        Spinner from = (Spinner) screen.findViewById(R.id.editText_av_from);
        Spinner to = (Spinner) screen.findViewById(R.id.editText_av_to);
        assertEquals(4, from.getCount());
        // Entries 1 and 2 become the from and to of the later dialog: Surat and Vadodara Junction.
        from.setSelection(1);
        to.setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();

        screen.findViewById(R.id.txt_av_date).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The picker is found by its fragment tag, and its listener is called directly instead of
        // tapping the calendar.
        DatePickerDialog picker = (DatePickerDialog) nav.getFragmentManager().findFragmentByTag("Datepickerdialog");
        LocalDate day = LocalDate.now().plusDays(10);
        // The listener takes a zero-based month, hence getMonthValue() - 1. The day is ten days
        // after today.
        picker.getOnDateSetListener().onDateSet(picker, day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        // Characters deleted from the field after the schedule came: the loaded train is asked.
        train.setText("129");
        screen.findViewById(R.id.btn_av_2a).performClick();
        // The dialog counts as ready only when it holds the availability list, so an earlier
        // dialog does not end the wait.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.list_direct_av) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("2A", ((TextView) dialog.findViewById(R.id.txt_item_class1)).getText().toString());
        assertEquals("Surat", ((TextView) dialog.findViewById(R.id.txt_item_from)).getText().toString());
        assertEquals("Vadodara Junction", ((TextView) dialog.findViewById(R.id.txt_item_to)).getText().toString());
        assertEquals("GN", ((TextView) dialog.findViewById(R.id.txt_item_quota)).getText().toString());
        TrainAv first = (TrainAv) ((ListView) dialog.findViewById(R.id.list_direct_av)).getAdapter().getItem(0);
        // Dates are shown as "dd-MMM" in US English, for example "05-Mar".
        assertEquals(day.format(DateTimeFormatter.ofPattern("dd-MMM", Locale.US)), first.date);
        assertEquals("2A", first.class1);
        assertTrue(first.c1s, first.c1s.startsWith("AVAILABLE-"));

        // A row of two equal statuses, then one of two, drawn in the view the first used: both statuses show.
        JSONArray rows = new JSONArray();
        for (String second : new String[]{"AVAILABLE-0010", "GNWL 5/WL 3"})
            rows.put(new JSONObject().put("date", day.toString()).put("class", new JSONArray().put("2A").put("3A"))
                    .put("status", new JSONArray().put("AVAILABLE-0010").put(second)));
        // The two rows go through parseAvailability, as a server reply would, and then straight
        // into the screen's callback.
        TrEnqAvFragment.fragment.trainAvCheckCallback(new TrainVoMapper().parseAvailability(rows));
        ListView direct = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list_direct_av);
        // Row 0's view is passed as the convertView of row 1, as ListView does when it recycles.
        // Visibility set while drawing row 0 must not carry over.
        View row = direct.getAdapter().getView(1, direct.getAdapter().getView(0, null, direct), direct);
        assertEquals(View.VISIBLE, row.findViewById(R.id.cls2).getVisibility());
    }

    @Test
    public void firstSearchWantsFiveDigitsAndANetworkAndSsAsksForSecondSitting() throws Exception {
        tapTile(3);
        View screen = TrEnqAvFragment.fragment.getView();
        AutoCompleteTextView train = (AutoCompleteTextView) screen.findViewById(R.id.editText_av_train);
        Dialog before = ShadowDialog.getLatestDialog();
        // One entry has four digits and the other has a letter among its first five characters.
        // The latest dialog must stay the one from before, so neither entry opens any dialog.
        for (String typed : new String[]{"1295", "12a51 Express"}) {
            train.setText(typed);
            screen.findViewById(R.id.btn_av_search).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertSame(typed, before, ShadowDialog.getLatestDialog());
        }
        SavedSchedulesTest.offline();
        train.setText("02461");
        screen.findViewById(R.id.btn_av_search).performClick();
        // When offline, a valid number brings the "No Internet Connection" dialog instead of a
        // search, and the query panel stays hidden.
        assertEquals("No Internet Connection", ((MaterialDialog) ShadowDialog.getLatestDialog()).getTitleView().getText().toString());
        assertEquals(View.GONE, screen.findViewById(R.id.layout_av_query).getVisibility());

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Setting a connected Wi-Fi network as the active one lets the same click search.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        screen.findViewById(R.id.btn_av_search).performClick();
        waitFor(() -> screen.findViewById(R.id.layout_av_query).getVisibility() == View.VISIBLE);
        // For 02461 the 2A button stays hidden and the 2S button shows. Tapping 2S asks
        // availability in that class.
        assertEquals(View.GONE, screen.findViewById(R.id.btn_av_2a).getVisibility());
        Button ss = (Button) screen.findViewById(R.id.btn_av_2s);
        assertEquals(View.VISIBLE, ss.getVisibility());
        ss.performClick();
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.list_direct_av) != null);
        assertEquals("2S", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_item_class1)).getText().toString());
    }
}
