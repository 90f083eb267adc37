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
        System.out.println("ROWS0 " + shownNumbers(list));
        SearchView search = (SearchView) ((Toolbar) list.findViewById(R.id.main_toolbar_title)).getMenu().findItem(R.id.menu_search).getActionView();
        search.setQuery("tamil", false);
        System.out.println("ROWS1 " + shownNumbers(list));
        search.setQuery("", false);
        System.out.println("ROWS2 " + shownNumbers(list));

        list.findViewById(R.id.fab_filter).performClick();
        idle();
        MySampleFabFragment sheet = (MySampleFabFragment) list.getSupportFragmentManager().getFragments().get(0);
        RadioGroup classes = (RadioGroup) sheet.getView().findViewById(R.id.rgrp_class);
        for (int i = 0; i < classes.getChildCount(); i++)
            if (((RadioButton) classes.getChildAt(i)).getText().equals("SL")) classes.getChildAt(i).performClick();
        sheet.getView().findViewById(R.id.rb_duration).performClick();
        sheet.getView().findViewById(R.id.btn_apply_filter).performClick();
        idle();
        System.out.println("ROWS3 " + shownNumbers(list));

        touch(list);
        list.findViewById(R.id.header_enquiry_date).performClick();
        idle();
        DatePickerDialog picker = (DatePickerDialog) list.getFragmentManager().findFragmentByTag("Datepickerdialog");
        Calendar day = Calendar.getInstance();
        do day.add(Calendar.DATE, 1); while (day.get(Calendar.DAY_OF_WEEK) != Calendar.FRIDAY);
        list.onDateSet(picker, day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        waitFor(() -> shownNumbers(list).size() == 2);
        System.out.println("ROWS4 " + shownNumbers(list) + list.enquiry.getDate_());

        ((Spinner) list.findViewById(R.id.spinner_quota)).setSelection(1);
        idle();
        System.out.println("Q " + list.enquiry.getQuota());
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
        System.out.println("D " + detail.getComponent().getClassName() + " " + detail.getExtras().keySet());

        row(list, "12622").findViewById(R.id.text_train_name).performClick();
        waitFor(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null && org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.save_schedule) != null);
        android.app.Dialog schedule = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        System.out.println("S " + ((android.widget.TextView) schedule.findViewById(R.id.train_name)).getText());
        schedule.findViewById(R.id.save_schedule).performClick();
        System.out.println("SAVED " + new in.telvevik.Database.ScheduleHelper(list).open().getAllSchedule().size());
        schedule.dismiss();

        row(list, "12622").findViewById(R.id.btn_run_status).performClick();
        idle();
        DatePickerDialog picker = (DatePickerDialog) list.getFragmentManager().findFragmentByTag("Datepickerdialog");
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, -1);
        list.onDateSet(picker, day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        waitFor(() -> shadowOf(list).peekNextStartedActivity() != null);
        android.content.Intent status = shadowOf(list).getNextStartedActivity();
        System.out.println("R " + status.getComponent().getClassName() + " " + status.getExtras().get("info"));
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
        System.out.println("C " + rows.getAdapter().getCount() + " " + ((android.widget.TextView) calendar.getView().findViewById(R.id.txt_avchk_trname)).getText());
        calendar.getView().findViewById(R.id.btnAvCal).performClick();
        idle();
        DatePickerDialog picker = (DatePickerDialog) list.getFragmentManager().findFragmentByTag("Datepickerdialog");
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, 20);
        calendar.onDateSet(picker, day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        waitFor(() -> rows.getAdapter().getCount() > 8);
        System.out.println("C2 " + rows.getAdapter().getCount());
    }
}
