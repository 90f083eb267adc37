/*
 * Checks the rules under the train search. TrainData's class and radio filters run over hand-built
 * Train objects that include null entries, and one Robolectric test asks the server for Bhopal to
 * New Delhi on a Thursday to get train 12001. It then opens the fare and availability screen for
 * the following Friday and reads the date the availability tab is given. train and numbers build
 * the input and read the output of the filter checks.
 */
package in.telvevik.AFragment;

import static in.telvevik.AFragment.TrainSearchTest.idle;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;

import in.telvevik.Activity.TrainFareAvailabilityActivity;
import in.telvevik.POJOS.Enquiry;
import in.telvevik.POJOS.Train;
import in.telvevik.POJOS.TrainData;
import in.telvevik.R;
import in.telvevik.ServerTest;
import in.telvevik.WebUtil.TrainClient;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import unnamed.TrainCallback;

/** The rules the train search rests on: the list's filters and sorts, and the next running day. */
public class TrainRulesTest extends ServerTest {

    /**
     * days holds seven 0/1 characters, Monday first; split("") yields one string per character, so
     * "1111011" sets fri to "0" and every other day to "1". time is hours and minutes, such as
     * "8:30", or empty when there is none.
     */
    static Train train(String no, String days, String sl, int stops, String time) {
        Train t = new Train();
        t.trainNo = no;
        String[] d = days.split("");
        t.mon = d[0]; t.tue = d[1]; t.wed = d[2]; t.thu = d[3]; t.fri = d[4]; t.sat = d[5]; t.sun = d[6];
        t.cls_sl = sl;
        t.stops = stops;
        t.travelTime = time;
        return t;
    }

    /**
     * Keeps the order of the list it is given.
     */
    static List<String> numbers(List<Train> trains) {
        List<String> out = new ArrayList<>();
        for (Train t : trains) out.add(t.trainNo);
        return out;
    }

    @Test
    public void theListsFiltersDropAdRowsAndSortFewestStopsAndShortestFirst() {
        // The null entries stand for the ad rows the filters must drop.
        ArrayList<Train> list = new ArrayList<>(Arrays.asList(null, train("A", "1111111", "1", 4, "10:40"),
                train("B", "1111011", "0", 1, "8:30"), null, train("C", "1111111", "1", 2, "9:05"), train("D", "0010010", "1", 0, "")));
        TrainData data = new TrainData(list);
        // The sl class filter keeps trains whose cls_sl is "1": A, C and D; B has "0".
        assertEquals(Arrays.asList("A", "C", "D"), numbers(data.getClassFilteredTrains("sl", data.getAllTrains())));
        // Daily keeps only trains with all seven days set: A and C.
        assertEquals(Arrays.asList("A", "C"), numbers(data.getRadioFilteredTrains("Daily", data.getAllTrains())));
        // Fewest stops first: D 0, B 1, C 2, A 4.
        assertEquals(Arrays.asList("D", "B", "C", "A"), numbers(data.getRadioFilteredTrains("Stops", data.getAllTrains())));
        // A travel time that cannot be read goes last.
        assertEquals(Arrays.asList("B", "C", "A", "D"), numbers(data.getRadioFilteredTrains("Duration", data.getAllTrains())));
    }

    @Test
    public void availabilityAsksForTheNextDayTheTrainRuns() throws Exception {
        SimpleDateFormat format = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
        Calendar day = Calendar.getInstance();
        // The do-while moves at least one day, so this is the next Thursday after today, never
        // today itself.
        do day.add(Calendar.DATE, 1); while (day.get(Calendar.DAY_OF_WEEK) != Calendar.THURSDAY);
        Enquiry enquiry = new Enquiry();
        enquiry.setFcode("BPL");
        enquiry.setTcode("NDLS");
        enquiry.setQuota("GN");
        enquiry.setDate_(format.format(day.getTime()));
        List<Train> replies = new ArrayList<>();
        TrainClient.getInstance().trainEnquiry(RuntimeEnvironment.getApplication(), enquiry, new TrainCallback() {
            // Only 12001 is kept from the reply; null entries are skipped.
            public void trainListCallback(ArrayList<Train> trains) { for (Train t : trains) if (t != null && t.trainNo.equals("12001")) replies.add(t); }
            public void noTrainsAvail() { }
            public void sockTimeOut() { }
        });
        // The callback runs later, so the test waits until 12001 has arrived.
        waitFor(() -> !replies.isEmpty());
        // The Bhopal Shatabdi does not run on Fridays: asked for a Friday, the tab asks for Saturday.
        day.add(Calendar.DATE, 1);
        enquiry.setDate_(format.format(day.getTime()));
        enquiry.set_class("CC");
        enquiry.setTno("12001");
        Bundle extras = new Bundle();
        // The train goes in as a Parcelable under "train", and the enquiry as a Serializable under
        // "enquiry".
        extras.putParcelable("train", replies.get(0));
        extras.putSerializable("enquiry", enquiry);
        TrainFareAvailabilityActivity tabs = Robolectric.buildActivity(TrainFareAvailabilityActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TrainFareAvailabilityActivity.class).putExtras(extras)).setup().get();
        ((TabLayout) tabs.findViewById(R.id.tabs)).getTabAt(2).select();
        idle();
        // The tab's fragment in the container gets the enquiry it will send as the "enq" argument.
        Enquiry asked = (Enquiry) tabs.getSupportFragmentManager().findFragmentById(R.id.container).getArguments().getSerializable("enq");
        day.add(Calendar.DATE, 1);
        // Asked for the Friday, the fragment is expected to send the Saturday.
        assertEquals(format.format(day.getTime()), asked.getDate_());
    }
}
