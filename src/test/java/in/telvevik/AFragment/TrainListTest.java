/*
 * Robolectric tests of the train results screen that the station search opens, and of the
 * availability calendar reached from one of its rows. Each test builds TelveVikResultsActivity
 * from the intent that TrainSearchTest's search helpers capture, runs the main looper with idle,
 * then taps views and checks the train numbers laid out in the list. Expected lists depend on the
 * weekday the test runs, because 12001 is expected to be missing on Fridays, so dates are picked
 * by counting days with Calendar. bhopalToDelhi, touch and row are also used by TrainSearchTest.
 */
package in.telvevik.AFragment;

import static in.telvevik.AFragment.TrainSearchTest.idle;
import static in.telvevik.AFragment.TrainSearchTest.inDays;
import static in.telvevik.AFragment.TrainSearchTest.pickDate;
import static in.telvevik.AFragment.TrainSearchTest.started;
import static in.telvevik.AFragment.TrainSearchTest.searchOnScreen;
import static in.telvevik.AFragment.TrainSearchTest.shownNumbers;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import in.telvevik.Activity.NavigationActivity;
import in.telvevik.Activity.Results_page;
import in.telvevik.Activity.TelveVikResultsActivity;
import in.telvevik.Activity.TrainFareAvailabilityActivity;
import in.telvevik.Database.ScheduleHelper;
import in.telvevik.POJOS.Enquiry;
import in.telvevik.POJOS.Train_Info;
import in.telvevik.R;
import in.telvevik.ServerTest;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J2 and J5: the train list and the availability calendar. */
public class TrainListTest extends ServerTest {

    /**
     * Static fragment references from earlier tests would otherwise be reused by the activities
     * built here.
     */
    @Before
    public void freshProcess() {
        TrainSearchTest.freshFragments();
    }

    /**
     * Searches today's trains from Bhopal to New Delhi on a new home screen, then builds the
     * results screen from the intent that search started; idle lets the list fill before callers
     * read it.
     */
    static TelveVikResultsActivity bhopalToDelhi() throws Exception {
        TelveVikResultsActivity list = Robolectric.buildActivity(TelveVikResultsActivity.class,
                searchOnScreen("bho", "Bhopal Junction - BPL", "new", "New Delhi - NDLS")).setup().get();
        idle();
        return list;
    }

    static void touch(TelveVikResultsActivity list) {
        // A single ACTION_DOWN at point (1, 1), with the current uptime as both down time and
        // event time; no ACTION_UP follows.
        list.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1, 1, 0));
    }

    @Test
    public void j2_searchFilterAndANewDateOrQuotaRefineTheList() throws Exception {
        TelveVikResultsActivity list = bhopalToDelhi();
        // On a Friday the list is expected to lack 12001, so every expected list below has a
        // Friday and a non-Friday form.
        boolean friday = TrainSearchTest.isFriday(0);
        assertEquals(friday ? Arrays.asList("12627", "12622") : Arrays.asList("12627", "12622", "12001"), shownNumbers(list));
        // Each station with its own time: 12622 leaves Bhopal at 20:50 and reaches New Delhi at 06:30.
        View tamil = row(list, "12622");
        // row finds 12622 only because shownNumbers above has already measured and laid out the
        // list; without that layout the RecyclerView would have no children and row would return
        // null.
        assertEquals("Bhopal Junction\n20:50|New Delhi\n06:30", ((TextView) tamil.findViewById(R.id.txt_from)).getText()
                + "|" + ((TextView) tamil.findViewById(R.id.txt_to)).getText());
        // The search field is the action view of menu_search in the toolbar's menu. setQuery with
        // false does not submit, yet each assert right after expects the list already narrowed, by
        // train name or by part of the number.
        SearchView search = (SearchView) ((Toolbar) list.findViewById(R.id.main_toolbar_title)).getMenu().findItem(R.id.menu_search).getActionView();
        search.setQuery("tamil", false);
        assertEquals(Arrays.asList("12622"), shownNumbers(list));
        search.setQuery("120", false);
        // On a Friday "120" matches nothing, since 12001 is not listed.
        assertEquals(friday ? Arrays.asList() : Arrays.asList("12001"), shownNumbers(list));
        // Clearing the query brings back the full list before the filter sheet is used.
        search.setQuery("", false);

        list.findViewById(R.id.fab_filter).performClick();
        idle();
        // The filter sheet is taken as fragment 0 of the activity's fragment manager.
        MySampleFabFragment sheet = (MySampleFabFragment) list.getSupportFragmentManager().getFragments().get(0);
        RadioGroup classes = (RadioGroup) sheet.getView().findViewById(R.id.rgrp_class);
        // The class is found by the radio button's text, not by its position in the group.
        for (int i = 0; i < classes.getChildCount(); i++)
            if (((RadioButton) classes.getChildAt(i)).getText().equals("SL")) classes.getChildAt(i).performClick();
        sheet.getView().findViewById(R.id.rb_duration).performClick();
        // Nothing is applied until btn_apply_filter is clicked; idle then runs the work the click
        // posts.
        sheet.getView().findViewById(R.id.btn_apply_filter).performClick();
        idle();
        // Sleeper class, shortest journey first: 9:40 before 10:40.
        assertEquals(Arrays.asList("12622", "12627"), shownNumbers(list));
        // Back on the sheet opened again applies what is picked there: daily trains, any class.
        list.findViewById(R.id.fab_filter).performClick();
        idle();
        sheet = (MySampleFabFragment) list.getSupportFragmentManager().getFragments().get(0);
        sheet.getView().findViewById(R.id.rb_daily).performClick();
        // rb_daily is picked but Apply is not pressed: the dialog's back press alone is expected
        // to apply it, and the expected order shows the earlier SL and duration choices dropped.
        sheet.getDialog().onBackPressed();
        idle();
        assertEquals(Arrays.asList("12627", "12622"), shownNumbers(list));

        touch(list);
        list.findViewById(R.id.header_enquiry_date).performClick();
        int days = 1;
        // The loop leaves days one ahead of the Calendar it moves. Not a Friday: it stops on the
        // first Thursday from today, so days lands on a Friday; for a Wednesday the Calendar moves
        // to Thursday, days becomes 2 and the picked day is Friday. On a Friday the loop ends at
        // once with days 1, which picks Saturday.
        for (Calendar day = Calendar.getInstance(); (day.get(Calendar.DAY_OF_WEEK) == Calendar.THURSDAY) == friday; days++)
            day.add(Calendar.DATE, 1);
        // The results activity is itself the date-set listener for its header picker.
        pickDate(list, list, days);
        // The Shatabdi does not run on Fridays.
        waitFor(() -> shownNumbers(list).size() == (friday ? 3 : 2));
        // The enquiry keeps the date as inDays formats it, dd-MMM-yyyy with English month names.
        assertEquals(inDays(days), list.enquiry.getDate_());
        // A search now reads the trains of the new date.
        search.setQuery("12", false);
        // Every listed number begins with 12, so this query keeps the new date's whole list, not
        // today's.
        assertEquals(friday ? Arrays.asList("12627", "12622", "12001") : Arrays.asList("12627", "12622"), shownNumbers(list));

        ((Spinner) list.findViewById(R.id.spinner_quota)).setSelection(7);
        // Position 7 of the quota spinner; the asserts expect quota SS and a MaterialDialog whose
        // text ends with a newline and SS.
        idle();
        assertEquals("SS", list.enquiry.getQuota());
        assertTrue(((MaterialDialog) ShadowDialog.getLatestDialog())
                .getContentView().getText().toString().endsWith("\nSS"));
        // The quota dialog is expected to close without a tap.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void j2_aDateWithoutTrainsSaysSoAndTheFilterSheetOutlivesTheProcess() throws Exception {
        // Howrah to New Delhi has only the Rajdhani, which does not leave on Sundays.
        int sunday = 0;
        // Counts the days from today to the next Sunday, 0 if today is one. From a Friday:
        // Saturday is 1 and Sunday 2, so sunday is 2. The search below picks sunday + 1, a Monday,
        // and the header then picks sunday itself.
        for (Calendar day = Calendar.getInstance(); day.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY; sunday++)
            day.add(Calendar.DATE, 1);
        NavigationActivity nav = TrainSearchTest.openSearchTab();
        TrainSearchTest.pickStation(nav, R.id.ed_train_from, "how", "Howrah Junction - HWH");
        TrainSearchTest.pickStation(nav, R.id.ed_train_to, "new", "New Delhi - NDLS");
        nav.findViewById(R.id.txt_date).performClick();
        // The search tab shown is the listener of the picker that txt_date opened.
        pickDate(nav, (DatePickerDialog.OnDateSetListener) TrainSearchTest.shownTab(nav), sunday + 1);
        nav.findViewById(R.id.train_btn_betstation).performClick();
        // The controller is kept so the activity's state can be saved further down.
        ActivityController<TelveVikResultsActivity> controller = Robolectric.buildActivity(TelveVikResultsActivity.class, started(nav)).setup();
        TelveVikResultsActivity list = controller.get();
        idle();
        assertEquals(Arrays.asList("12301"), shownNumbers(list));
        list.findViewById(R.id.header_enquiry_date).performClick();
        // Sunday has no train on this route, so the list reports it with a toast instead of new
        // rows.
        pickDate(list, list, sunday);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("No trains available between stations", ShadowToast.getTextOfLatestToast());
        // The latest dialog, expected to be the progress dialog, must be closed once the toast is
        // shown.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // The open filter sheet comes back when the process is restored.
        list.findViewById(R.id.fab_filter).performClick();
        idle();
        Bundle saved = new Bundle();
        controller.saveInstanceState(saved);
        Parcel parcel = Parcel.obtain();
        // The saved Bundle goes through a Parcel, written then read back from position 0, so only
        // what survives parcelling reaches the new activity, as after a process death.
        saved.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        TelveVikResultsActivity restored = Robolectric.buildActivity(TelveVikResultsActivity.class, list.getIntent())
                .setup(parcel.readBundle(getClass().getClassLoader())).get();
        idle();
        // Fragment 0 of the restored activity must be the filter sheet, with its dialog showing
        // again.
        assertTrue(((MySampleFabFragment) restored.getSupportFragmentManager().getFragments().get(0)).getDialog().isShowing());
    }

    /**
     * Looks only at the RecyclerView's attached children, so the list must already be laid out; a
     * row without a train-number view is skipped, and a number not found gives null.
     */
    static View row(TelveVikResultsActivity list, String number) {
        RecyclerView rv = (RecyclerView) list.findViewById(R.id.recyclerViewTrainForAds);
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView no = (TextView) rv.getChildAt(i).findViewById(R.id.txt_tr_item_trno);
            if (no != null && no.getText().toString().equals(number)) return rv.getChildAt(i);
        }
        return null;
    }

    @Test
    public void j2_aRowOpensDetailsScheduleAndRunningStatus() throws Exception {
        TelveVikResultsActivity list = bhopalToDelhi();
        // The 2A cell of a row opens the fare and availability screen with an enquiry for that
        // train and class.
        row(list, "12622").findViewById(R.id.tct_tr_c2a).performClick();
        Intent detail = started(list);
        assertEquals(TrainFareAvailabilityActivity.class.getName(), detail.getComponent().getClassName());
        Enquiry enquiry = (Enquiry) detail.getSerializableExtra("enquiry");
        assertEquals("12622 2A", enquiry.getTno() + " " + enquiry.get_class());

        // Tapping the train name loads a schedule dialog; the wait ends once the latest dialog
        // holds the save_schedule button.
        row(list, "12622").findViewById(R.id.text_train_name).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.save_schedule) != null);
        Dialog schedule = ShadowDialog.getLatestDialog();
        assertEquals("Tamil Nadu Express Return", ((TextView) schedule.findViewById(R.id.train_name)).getText().toString());
        schedule.findViewById(R.id.save_schedule).performClick();
        // Saving writes the schedule to the ScheduleHelper store, where it is read back by train
        // number.
        assertEquals("12622", new ScheduleHelper(list).open().getSchedule("12622").getTrainInfo().trainNo);
        schedule.dismiss();

        row(list, "12622").findViewById(R.id.btn_run_status).performClick();
        // The running-status button asks for a date first; yesterday is picked here.
        pickDate(list, list, -1);
        Intent status = started(list);
        assertEquals(Results_page.class.getName(), status.getComponent().getClassName());
        // The status screen gets the train as a Train_Info extra under "info".
        assertEquals("12622", ((Train_Info) status.getSerializableExtra("info")).getTrain_number());
    }

    @Test
    public void j5_theCalendarShowsDaysAndClassesAndThePickerAddsAWeek() throws Exception {
        TelveVikResultsActivity list = bhopalToDelhi();
        // The calendar button shows a MaterialDialog list of choices.
        row(list, "12622").findViewById(R.id.tr_btn_cal).performClick();
        idle();
        Dialog choice = ShadowDialog.getLatestDialog();
        RecyclerView items = (RecyclerView) choice.findViewById(R.id.md_contentRecyclerView);
        items.measure(0, 0);
        // The dialog's list is measured and laid out by hand so that it has a child view to click.
        items.layout(0, 0, 1000, 1000);
        items.getChildAt(0).performClick();
        waitFor(() -> list.getSupportFragmentManager().findFragmentByTag("av") != null);
        // The calendar fragment is added under the tag "av".
        TrainAvCalFragment calendar = (TrainAvCalFragment) list.getSupportFragmentManager().findFragmentByTag("av");
        ListView rows = (ListView) calendar.getView().findViewById(R.id.lv_trav);
        // Today to a week ahead, one row a day (the first row heads the classes).
        assertEquals(8, rows.getAdapter().getCount());
        assertEquals("Date|1A|2A|3A|SL", cells(rows, 0));
        // Row 1, the first date row, must begin with tomorrow's day and month; the message shows
        // the row when the check fails.
        assertTrue(cells(rows, 1), cells(rows, 1).startsWith(dayMonth(1) + "|"));
        calendar.getView().findViewById(R.id.btnAvCal).performClick();
        // The calendar fragment is the listener of its own picker; a date 20 days ahead is
        // delivered.
        pickDate(list, calendar, 20);
        waitFor(() -> rows.getAdapter().getCount() > 8);
        // The list grows by 8 rows to 16, and row 8, the first new one, begins with the picked
        // date.
        assertEquals(16, rows.getAdapter().getCount());
        assertTrue(cells(rows, 8), cells(rows, 8).startsWith(dayMonth(20) + "|"));
    }

    /**
     * Same day count as inDays, but formatted dd-MMM in the default locale.
     */
    static String dayMonth(int days) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, days);
        return new SimpleDateFormat("dd-MMM").format(day.getTime());
    }

    /** A calendar row: its date and each class column. */
    static String cells(ListView rows, int position) {
        // getView with no view to reuse builds a fresh row straight from the adapter, with no
        // layout needed.
        View row = rows.getAdapter().getView(position, null, rows);
        StringBuilder text = new StringBuilder(((TextView) row.findViewById(R.id.tr_av_row_date)).getText());
        for (int id : new int[]{R.id.cls1, R.id.cls2, R.id.cls3, R.id.cls4, R.id.cls5}) {
            TextView cell = (TextView) row.findViewById(id);
            // Class cells that are hidden or empty are left out, so a row with fewer classes than
            // the five cell views still reads, for example, "Date|1A|2A|3A|SL".
            if (cell.getVisibility() == View.VISIBLE && cell.getText().length() > 0) text.append('|').append(cell.getText());
        }
        return text.toString();
    }
}
