/*
 * Builds made-up status replies with reply and passes them to TrainStatusParser.parseTrainInfo.
 * For each status_code it checks the per-station status, arrival and departure texts, the
 * cancellation range and the reschedule delay. statuses flattens a station list into
 * "status|arrival|departure; " so one string compares a whole route. The second test drops or
 * mistypes single keys and expects parseTrainInfo to give null instead of throwing.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import in.telvevik.POJOS.Stations;
import in.telvevik.POJOS.Train_Info;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The status branches of TrainStatusParser other than running (TrainStatusParserTest has that one). */
@RunWith(RobolectricTestRunner.class)
public class TrainStatusBranchesTest {

    /**
     * Every station has the same scheduled and actual times; only arr, dep, the waiting flag and
     * the index vary, so differences in the output come from those alone.
     */
    static JSONObject station(int i, boolean arr, boolean dep, boolean waiting) throws Exception {
        return new JSONObject().put("stnName", "Stop" + i).put("stnCode", "S" + i).put("pfNo", 1)
                .put("schArrTime", "10:00").put("schDepTime", "10:05").put("stoppingStn", true)
                .put("arr", arr).put("dep", dep).put("distance", 10 * i).put("delayArr", 5)
                .put("updWaitngArr", waiting).put("updWaitngDep", false).put("actArr", "10:05").put("actDep", "10:10")
                .put("hindiname", "H" + i);
    }

    /** A reply of that status with n stations: the first `done` departed, the next one arrived, one waiting after it. */
    public static JSONObject reply(String code, int n, int done) throws Exception {
        JSONArray stations = new JSONArray();
        // With n=4 and done=1: station 0 has arrived and departed, 1 has only arrived, 2 is
        // waiting for arrival, and 3 has no flags. With done=-1 no station has arrived, and
        // station 0 is the waiting one.
        for (int i = 0; i < n; i++) {
            stations.put(station(i, i <= done, i < done, i == done + 1));
        }
        // The top-level cancelled_from/cancelled_to are S2/S3 while the nested
        // cncldFrmStn/cncldToStn are S0/S3, so the expected range shows which pair each status
        // reads.
        return new JSONObject().put("status_code", code).put("trainno", "12951").put("fromname", "A")
                .put("toname", "B").put("trainname", "T").put("timestamp", "1800000000")
                .put("cancelled_from", "S2").put("cancelled_to", "S3").put("rescheduledby", 90)
                .put("0", new JSONObject().put("stations", stations).put("curStnName", "Stop1").put("curStn", "S1")
                        .put("startDate", "17 Dec 2026").put("cncldFrmStn", "S0").put("cncldToStn", "S3"));
    }

    /**
     * A null station prints as "null" instead of throwing, so a list with gaps can still be
     * compared.
     */
    static String statuses(List<Stations> list) {
        StringBuilder out = new StringBuilder();
        for (Stations s : list) {
            out.append(s == null ? "null" : s.getStatus() + "|" + s.getActarr() + "|" + s.getActdept()).append("; ");
        }
        return out.toString();
    }

    @Test
    public void eachStatusCodeGivesItsStationStatusesTimesAndRange() throws Exception {
        // Twelve stations give 13 entries, with a null at index 10. The first station shows "-" as
        // status, "Source" as arrival and an ETD line as departure.
        Train_Info notStarted = TrainStatusParser.parseTrainInfo(reply("NOT_STARTED", 12, -1), false);
        assertEquals(13, notStarted.getS().size());
        assertNull(notStarted.getS().get(10));
        assertEquals("-|Source|\nETD 10:10; ", statuses(notStarted.getS().subList(0, 1)));

        Train_Info reached = TrainStatusParser.parseTrainInfo(reply("reached", 3, 2), false);
        assertEquals("Departed|Source|10:10; Departed|10:05|10:10; Arrived|10:05|Destination; ", statuses(reached.getS()));

        // "Cancelled" comes back lower-cased and takes its range from the nested keys (S0-S3).
        // Every status is empty, with "-" for times.
        Train_Info cancelled = TrainStatusParser.parseTrainInfo(reply("Cancelled", 3, -1), false);
        assertEquals("cancelled", cancelled.getStatus_code());
        assertTrue(cancelled.isCancelled());
        assertEquals("S0-S3", cancelled.getCancelledFrom() + "-" + cancelled.getCancelledTO());
        assertEquals("|Source|-; |-|-; |-|Destination; ", statuses(cancelled.getS()));

        // partcancelled takes the top-level range (S2-S3); station 2's waiting flag gives "Waiting
        // for Update", and station 3 has an empty status.
        Train_Info part = TrainStatusParser.parseTrainInfo(reply("partcancelled", 4, 1), false);
        assertEquals("S2-S3", part.getCancelledFrom() + "-" + part.getCancelledTO());
        assertEquals("Departed|Source|10:10; Arrived|10:05|10:10; Waiting for Update|10:05|10:10; |10:05|Destination; ", statuses(part.getS()));

        // With done=0, station 0 is only arrived; the waiting station 1 shows "--" with ETA and
        // ETD, and the last station shows "-".
        Train_Info rescheduled = TrainStatusParser.parseTrainInfo(reply("rescheduled", 3, 0), false);
        assertEquals(90, rescheduled.getReshuduleBy());
        assertEquals("Arrived|Source|10:10; --|ETA 10:05|\nETD 10:10; -|ETA 10:05|Destination; ", statuses(rescheduled.getS()));

        // An empty entry in the stations array is skipped.
        for (String code : new String[]{"reached", "cancelled", "partcancelled", "rescheduled"}) {
            JSONObject gap = reply(code, 3, 2);
            gap.getJSONObject("0").getJSONArray("stations").put(1, new JSONObject());
            assertEquals(code, 2, TrainStatusParser.parseTrainInfo(gap, false).getS().size());
        }
    }

    @Test
    public void aMissingOrMistypedKeyGivesNull() throws Exception {
        // Each reply breaks one thing: no timestamp, a non-numeric rescheduledby, a fullroute that
        // is not an array, or a station with empty lat and lng. The last two pass true, the case
        // in which the parser reads the route.
        JSONObject noTimestamp = reply("running", 3, 1);
        noTimestamp.remove("timestamp");
        assertNull(TrainStatusParser.parseTrainInfo(noTimestamp, false));
        assertNull(TrainStatusParser.parseTrainInfo(reply("rescheduled", 3, 1).put("rescheduledby", "soon"), false));
        assertNull(TrainStatusParser.parseTrainInfo(reply("running", 3, 1).put("fullroute", "none"), true));
        JSONObject noCoords = reply("running", 3, 1).put("fullroute", new JSONArray());
        noCoords.getJSONObject("0").getJSONArray("stations").getJSONObject(1).put("lat", "").put("lng", "");
        assertNull(TrainStatusParser.parseTrainInfo(noCoords, true));
    }
}
