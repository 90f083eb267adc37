/*
 * Gives parseTrainInfo one running reply over three stations and checks the current station, the
 * station count and each station's status and time texts. The flags walk the route: Mumbai Central
 * has arrived and departed, Surat has only arrived, and New Delhi has neither, which agrees with
 * curStn pointing at Surat.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import in.telvevik.POJOS.Stations;
import in.telvevik.POJOS.Train_Info;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TrainStatusParserTest {

    private static JSONObject station(String code, String name, boolean arr, boolean dep) throws Exception {
        return new JSONObject().put("stnName", name).put("stnCode", code).put("pfNo", 1)
                .put("schArrTime", "10:00").put("schDepTime", "10:05").put("stoppingStn", true)
                .put("arr", arr).put("dep", dep).put("distance", 100).put("delayArr", 5)
                .put("updWaitngArr", false).put("updWaitngDep", false)
                .put("actArr", "10:05").put("actDep", "10:10");
    }

    @Test
    public void runningReplyGivesStationStatusesAndCurrentStation() throws Exception {
        JSONArray stations = new JSONArray()
                .put(station("MMCT", "Mumbai Central", true, true))
                .put(station("ST", "Surat", true, false))
                .put(station("NDLS", "New Delhi", false, false));
        JSONObject reply = new JSONObject().put("status_code", "running").put("trainno", "12951")
                .put("fromname", "Mumbai Central").put("toname", "New Delhi")
                .put("trainname", "Mumbai Rajdhani Express").put("timestamp", "1800000000")
                .put("0", new JSONObject().put("stations", stations).put("curStnName", "Surat")
                        .put("curStn", "ST").put("startDate", "17 Dec 2026"));

        // false asks for no route, so the reply carries no fullroute key.
        Train_Info info = TrainStatusParser.parseTrainInfo(reply, false);

        assertEquals("ST", info.getCurrStnCode());
        assertEquals("Surat", info.getCurrentStn());
        assertEquals(3, info.getS().size());
        Stations first = info.getS().get(0);
        assertEquals("Departed", first.getStatus());
        // The origin shows "Source" in place of an arrival time.
        assertEquals("Source", first.getActarr());
        assertEquals("Arrived", info.getS().get(1).getStatus());
        // Station names come back as the name, " - ", then the code.
        assertEquals("Surat - ST", info.getS().get(1).getStationName());
        // The destination not yet reached shows "-" as status, an ETA as arrival and "Destination"
        // as departure.
        Stations last = info.getS().get(2);
        assertEquals("-", last.getStatus());
        assertEquals("ETA 10:05", last.getActarr());
        assertEquals("Destination", last.getActdept());
    }
}
