package in.telvevik.AFragment;

import static in.telvevik.AFragment.TrainSearchTest.idle;
import static in.telvevik.AFragment.TrainSearchTest.searchOnScreen;
import static in.telvevik.AFragment.TrainSearchTest.shownNumbers;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import in.telvevik.Activity.TelveVikResultsActivity;
import in.telvevik.R;
import in.telvevik.ServerTest;

import java.util.Arrays;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

/** J2 and J5: the train list and the availability calendar. */
public class TrainListTest extends ServerTest {

    @Before
    public void freshProcess() {
        MainFragment.mainFragment = null;
        TrEnqBetStaionFragment.trEnqBetStaionFragment = null;
    }

    static TelveVikResultsActivity bhopalToDelhi() throws Exception {
        TelveVikResultsActivity list = Robolectric.buildActivity(TelveVikResultsActivity.class,
                searchOnScreen("bho", "Bhopal Junction - BPL", "new", "New Delhi - NDLS")).setup().get();
        idle();
        return list;
    }

    static void touch(TelveVikResultsActivity list) {
        list.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1, 1, 0));
    }

    @Test
    public void j2_searchFilterAndANewDateOrQuotaRefineTheList() throws Exception {
        TelveVikResultsActivity list = bhopalToDelhi();
        boolean friday = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY;
        assertEquals(friday ? Arrays.asList("12627", "12622") : Arrays.asList("12627", "12622", "12001"), shownNumbers(list));
        SearchView search = (SearchView) ((Toolbar) list.findViewById(R.id.main_toolbar_title)).getMenu().findItem(R.id.menu_search).getActionView();
        search.setQuery("tamil", false);
        assertEquals(Arrays.asList("12622"), shownNumbers(list));
        search.setQuery("120", false);
        assertEquals(friday ? Arrays.asList() : Arrays.asList("12001"), shownNumbers(list));
        search.setQuery("", false);

        list.findViewById(R.id.fab_filter).performClick();
        idle();
        MySampleFabFragment sheet = (MySampleFabFragment) list.getSupportFragmentManager().getFragments().get(0);
        RadioGroup classes = (RadioGroup) sheet.getView().findViewById(R.id.rgrp_class);
        for (int i = 0; i < classes.getChildCount(); i++)
            if (((RadioButton) classes.getChildAt(i)).getText().equals("SL")) classes.getChildAt(i).performClick();
        sheet.getView().findViewById(R.id.rb_duration).performClick();
        sheet.getView().findViewById(R.id.btn_apply_filter).performClick();
        idle();
        // Sleeper class, shortest journey first: 9:40 before 10:40.
        assertEquals(Arrays.asList("12622", "12627"), shownNumbers(list));

        touch(list);
        list.findViewById(R.id.header_enquiry_date).performClick();
        idle();
        DatePickerDialog picker = (DatePickerDialog) list.getFragmentManager().findFragmentByTag("Datepickerdialog");
        Calendar day = Calendar.getInstance();
        do day.add(Calendar.DATE, 1); while ((day.get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY) == friday);
        list.onDateSet(picker, day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        // The Shatabdi does not run on Fridays.
        waitFor(() -> shownNumbers(list).size() == (friday ? 3 : 2));
        assertEquals(TrainSearchTest.inDays((int) Math.round((day.getTimeInMillis() - System.currentTimeMillis()) / 86400000.0)), list.enquiry.getDate_());

        ((Spinner) list.findViewById(R.id.spinner_quota)).setSelection(7);
        idle();
        assertEquals("SS", list.enquiry.getQuota());
        assertTrue(((com.afollestad.materialdialogs.MaterialDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getContentView().getText().toString().endsWith("\nSS"));
        waitFor(() -> !org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
    }

    /** The row of the list that shows the train. */
    static android.view.View row(TelveVikResultsActivity list, String number) {
        RecyclerView rv = (RecyclerView) list.findViewById(R.id.recyclerViewTrainForAds);
        for (int i = 0; i < rv.getChildCount(); i++) {
            android.widget.TextView no = (android.widget.TextView) rv.getChildAt(i).findViewById(R.id.txt_tr_item_trno);
            if (no != null && no.getText().toString().equals(number)) return rv.getChildAt(i);
        }
        return null;
    }

    @Test
    public void j2_aRowOpensDetailsScheduleAndRunningStatus() throws Exception {
        TelveVikResultsActivity list = bhopalToDelhi();
        row(list, "12622").findViewById(R.id.tct_tr_c2a).performClick();
        android.content.Intent detail = shadowOf(list).getNextStartedActivity();
        assertEquals(in.telvevik.Activity.TrainFareAvailabilityActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("12622 2A", ((in.telvevik.POJOS.Enquiry) detail.getSerializableExtra("enquiry")).getTno() + " "
                + ((in.telvevik.POJOS.Enquiry) detail.getSerializableExtra("enquiry")).get_class());

        row(list, "12622").findViewById(R.id.text_train_name).performClick();
        waitFor(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null && org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.save_schedule) != null);
        android.app.Dialog schedule = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertEquals("Tamil Nadu Express Return", ((android.widget.TextView) schedule.findViewById(R.id.train_name)).getText().toString());
        schedule.findViewById(R.id.save_schedule).performClick();
        assertEquals("12622", new in.telvevik.Database.ScheduleHelper(list).open().getSchedule("12622").getTrainInfo().trainNo);
        schedule.dismiss();

        row(list, "12622").findViewById(R.id.btn_run_status).performClick();
        idle();
        DatePickerDialog picker = (DatePickerDialog) list.getFragmentManager().findFragmentByTag("Datepickerdialog");
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, -1);
        list.onDateSet(picker, day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        waitFor(() -> shadowOf(list).peekNextStartedActivity() != null);
        android.content.Intent status = shadowOf(list).getNextStartedActivity();
        assertEquals(in.telvevik.Activity.Results_page.class.getName(), status.getComponent().getClassName());
        assertEquals("12622", ((in.telvevik.POJOS.Train_Info) status.getSerializableExtra("info")).getTrain_number());
    }

    @Test
    public void j5_theCalendarShowsDaysAndClassesAndThePickerAddsAWeek() throws Exception {
        TelveVikResultsActivity list = bhopalToDelhi();
        row(list, "12622").findViewById(R.id.tr_btn_cal).performClick();
        idle();
        android.app.Dialog choice = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        RecyclerView items = (RecyclerView) choice.findViewById(R.id.md_contentRecyclerView);
        items.measure(0, 0);
        items.layout(0, 0, 1000, 1000);
        items.getChildAt(0).performClick();
        waitFor(() -> list.getSupportFragmentManager().findFragmentByTag("av") != null);
        TrainAvCalFragment calendar = (TrainAvCalFragment) list.getSupportFragmentManager().findFragmentByTag("av");
        android.widget.ListView rows = (android.widget.ListView) calendar.getView().findViewById(R.id.lv_trav);
        // Today to a week ahead, one row a day (the first row heads the classes).
        assertEquals(8, rows.getAdapter().getCount());
        assertEquals("Date|1A|2A|3A|SL", cells(rows, 0));
        assertTrue(cells(rows, 1), cells(rows, 1).startsWith(dayMonth(1) + "|"));
        calendar.getView().findViewById(R.id.btnAvCal).performClick();
        idle();
        DatePickerDialog picker = (DatePickerDialog) list.getFragmentManager().findFragmentByTag("Datepickerdialog");
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, 20);
        calendar.onDateSet(picker, day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        waitFor(() -> rows.getAdapter().getCount() > 8);
        assertEquals(16, rows.getAdapter().getCount());
        assertTrue(cells(rows, 8), cells(rows, 8).startsWith(dayMonth(20) + "|"));
    }

    static String dayMonth(int days) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, days);
        return new java.text.SimpleDateFormat("dd-MMM").format(day.getTime());
    }

    /** A row of the calendar: its date and the text of each class column. */
    static String cells(android.widget.ListView rows, int position) {
        android.view.View row = rows.getAdapter().getView(position, null, rows);
        StringBuilder text = new StringBuilder(((android.widget.TextView) row.findViewById(R.id.tr_av_row_date)).getText());
        for (int id : new int[]{R.id.cls1, R.id.cls2, R.id.cls3, R.id.cls4, R.id.cls5}) {
            android.widget.TextView cell = (android.widget.TextView) row.findViewById(id);
            if (cell.getVisibility() == android.view.View.VISIBLE && cell.getText().length() > 0) text.append('|').append(cell.getText());
        }
        return text.toString();
    }
}
