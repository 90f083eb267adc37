/*
 * Opens TrainFareAvailabilityActivity from a class button on a row of TrainListTest's Bhopal to
 * Delhi list, then walks its four tabs: schedule, fare, availability and ratings. openClass
 * captures the intent the list starts and builds the activity from it, while tab selects a tab and
 * idles so that its fragment shows. The main test also checks the colours of the availability
 * cells, that the cached availability gives way to the live one, and that a rating needs sign-in
 * and a full form. A second test repeats the availability check under the hi qualifier.
 */
package in.telvevik.AFragment;

import static in.telvevik.AFragment.TrainSearchTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import in.telvevik.Activity.LoginActivity;
import in.telvevik.Activity.TelveVikResultsActivity;
import in.telvevik.Activity.TrainFareAvailabilityActivity;
import in.telvevik.POJOS.TrainAv;
import in.telvevik.R;
import in.telvevik.ServerTest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** J3: the train's four tabs, reached from a class button of the train list. */
public class TrainDetailTest extends ServerTest {

    @Before
    public void freshProcess() {
        // TrainSearchTest.freshFragments runs before each test, so what it resets is not carried
        // over from another test.
        TrainSearchTest.freshFragments();
    }

    static TrainFareAvailabilityActivity openClass(String train, int classButton) throws Exception {
        TelveVikResultsActivity list = TrainListTest.bhopalToDelhi();
        TrainListTest.row(list, train).findViewById(classButton).performClick();
        // The intent that the class button started is reused to build the activity, so the
        // activity receives the same extras.
        Intent detail = shadowOf(list).getNextStartedActivity();
        TrainFareAvailabilityActivity tabs = Robolectric.buildActivity(TrainFareAvailabilityActivity.class, detail).setup().get();
        idle();
        return tabs;
    }

    static void tab(TrainFareAvailabilityActivity tabs, int position) {
        ((TabLayout) tabs.findViewById(R.id.tabs)).getTabAt(position).select();
        idle();
    }

    static String text(TrainFareAvailabilityActivity tabs, int id) {
        return ((TextView) tabs.findViewById(id)).getText().toString();
    }

    @Test
    public void j3_theTabsShowScheduleFareAvailabilityAndRatings() throws Exception {
        TrainFareAvailabilityActivity tabs = openClass("12622", R.id.tct_tr_c2a);
        waitFor(() -> text(tabs, R.id.txt_trav_trainname).length() > 0);
        assertTrue(text(tabs, R.id.txt_trav_trainname).startsWith("12622 - "));
        // Classes and zone are joined with a bar so that one assertion checks both; the class text
        // keeps its trailing space.
        assertEquals("1A 2A 3A SL |SR", text(tabs, R.id.txt_trav_trainclass) + "|" + text(tabs, R.id.txt_trav_trainzone));
        assertEquals(5, ((RecyclerView) tabs.findViewById(R.id.listview_tr_schedule)).getAdapter().getItemCount());
        tab(tabs, 1);
        waitFor(() -> text(tabs, R.id.faretrain_title).length() > 0);
        // The fare tab must show Bhopal Junction to New Delhi, the General quota and 702 km.
        assertEquals("Fare from Bhopal Junction to New Delhi|General|702 km", text(tabs, R.id.faretrain_title) + "|" + text(tabs, R.id.fr_quota) + "|" + text(tabs, R.id.fr_dist));
        assertTrue(((ListView) tabs.findViewById(R.id.listview_fare_train)).getAdapter().getCount() > 0);
        tab(tabs, 2);
        // The heading contains Live only once the live answer has replaced the cached one.
        waitFor(() -> text(tabs, R.id.txt_trav_avname).contains("Live"));
        // There are six rows of dates.
        assertEquals(6, ((ListView) tabs.findViewById(R.id.trav_list)).getAdapter().getCount());
        // The first Live view's header names only the class asked, the one its rows show.
        assertEquals("2A|" + View.GONE, text(tabs, R.id.txt1) + "|" + tabs.findViewById(R.id.txt2).getVisibility());
        ListView live = (ListView) tabs.findViewById(R.id.trav_list);
        for (int i = 0; i < live.getAdapter().getCount(); i++) {
            TextView cell = live.getAdapter().getView(i, null, live).findViewById(R.id.class1);
            String seats = cell.getText().toString();
            // Each cell must match one of five shapes, and its background follows its prefix:
            // AVAILABLE is green, RAC orange and TRAIN DEPARTED blue, while GNWL and NOT AVAILABLE
            // are red. For example, RAC 12 gives bg_orange_3dp.
            assertTrue(seats, seats.matches("AVAILABLE-\\d{4}|RAC \\d+|GNWL \\d+/WL \\d+|NOT AVAILABLE|TRAIN DEPARTED"));
            int colour = seats.startsWith("AVAILABLE") ? R.drawable.bg_green_3dp : seats.startsWith("RAC") ? R.drawable.bg_orange_3dp
                    : seats.startsWith("TRAIN") ? R.drawable.bg_blue_3dp : R.drawable.bg_red_3dp;
            assertEquals(seats, colour, shadowOf(cell.getBackground()).getCreatedFromResId());
        }
        // A status code the app does not know gets the default blue, not the colour the recycled row had.
        TrainAv known = new TrainAv(), unknown = new TrainAv();
        known.date = unknown.date = "01-Jan";
        known.class1 = "AVAILABLE-0010";
        known.status1 = "AV";
        unknown.class1 = "RLWL 4";
        unknown.status1 = "RLWL";
        for (Fragment f : tabs.getSupportFragmentManager().getFragments())
            if (f instanceof AvInfoFragment) ((AvInfoFragment) f).data(new ArrayList<>(Arrays.asList(known, unknown)));
        // Row 0 is built fresh and then passed as the convertView for row 1, so row 1 reuses the
        // view that row 0 had coloured.
        TextView recycled = live.getAdapter().getView(1, live.getAdapter().getView(0, null, live), live).findViewById(R.id.class1);
        assertEquals(R.drawable.bg_blue_3dp, shadowOf(recycled.getBackground()).getCreatedFromResId());
        // The cached answer shows only until the live one replaces it: note each heading shown.
        List<String> headings = new ArrayList<>();
        // The callbacks, not recursive, watch each fragment view created from here on and note
        // every text its heading takes.
        tabs.getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, Bundle b) {
                TextView heading = (TextView) v.findViewById(R.id.txt_trav_avname);
                if (heading != null) heading.addTextChangedListener(new TextWatcher() {
                    public void beforeTextChanged(CharSequence s, int a, int b, int c) { }
                    public void onTextChanged(CharSequence s, int a, int b, int c) { headings.add(s.toString()); }
                    public void afterTextChanged(Editable e) { }
                });
            }
        }, false);
        // Leaving the tab and coming back creates the availability view again, so its headings are
        // noted from the start.
        tab(tabs, 0);
        tab(tabs, 2);
        waitFor(() -> headings.contains("Availability (Live)"));
        // Exactly two headings are allowed, cached and then live, with nothing else in between.
        assertEquals(Arrays.asList("Availability (Cached)", "Availability (Live)"), headings);
        tab(tabs, 3);
        waitFor(() -> text(tabs, R.id.txt_train_rate).startsWith("Total"));
        // The count is the number that follows the Total Ratings prefix.
        int votes = Integer.parseInt(text(tabs, R.id.txt_train_rate).replace("Total Ratings : ", ""));
        tabs.findViewById(R.id.btn_submit_rating).performClick();
        // Without sign-in, submit starts LoginActivity.
        assertEquals(LoginActivity.class.getName(), shadowOf(tabs).getNextStartedActivity().getComponent().getClassName());
        PreferenceManager.getDefaultSharedPreferences(tabs).edit().putBoolean("authenticated", true).putString("loginid", "1").commit();
        tabs.findViewById(R.id.btn_submit_rating).performClick();
        ((RatingBar) tabs.findViewById(R.id.ratingBar)).setRating(2);
        tabs.findViewById(R.id.btn_submit_rating).performClick();
        // A submit with only the first bar rated and no comment still gets the prompt toast.
        assertEquals("Please rate and add your comment", ShadowToast.getTextOfLatestToast());
        int[] bars = {R.id.ratingBar, R.id.ratingBar2, R.id.ratingBar3, R.id.ratingBar4, R.id.ratingBar5};
        float[] scores = {2, 3, 4, 1, 5};
        // Starts at index 1 because the first bar already holds 2.
        for (int i = 1; i < bars.length; i++)
            ((RatingBar) tabs.findViewById(bars[i])).setRating(scores[i]);
        ((TextView) tabs.findViewById(R.id.edittext_rate)).setText("Clean and on time");
        tabs.findViewById(R.id.btn_submit_rating).performClick();
        waitFor(() -> "Thank you for feedback".equals(ShadowToast.getTextOfLatestToast()));
        // Switching away and back reloads the ratings tab, so the count is read from the server
        // again.
        tab(tabs, 0);
        tab(tabs, 3);
        waitFor(() -> text(tabs, R.id.txt_train_rate).startsWith("Total"));
        assertEquals("Total Ratings : " + (votes + 1), text(tabs, R.id.txt_train_rate));
        // This server has no earlier ratings of the train: each bar reads back the score given on it.
        assertEquals(0, votes);
        // With no earlier votes, each bar reads back its own score of 2, 3, 4, 1 or 5, and the
        // delta of 0 demands exact equality.
        for (int i = 0; i < bars.length; i++)
            assertEquals(scores[i], ((RatingBar) tabs.findViewById(bars[i])).getRating(), 0);
    }

    /** The live availability's dates come with English month names, read as such on any device. */
    @Test
    @Config(qualifiers = "hi")
    public void j3_theLiveAvailabilityShowsItsDaysOnAHindiDevice() throws Exception {
        // Same train and class as the main test; under hi the tab must still read its dates and
        // show all six rows.
        TrainFareAvailabilityActivity tabs = openClass("12622", R.id.tct_tr_c2a);
        tab(tabs, 2);
        waitFor(() -> text(tabs, R.id.txt_trav_avname).contains("Live"));
        assertEquals(6, ((ListView) tabs.findViewById(R.id.trav_list)).getAdapter().getCount());
    }
}
