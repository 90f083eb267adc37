/*
 * Turns a train running-status JSON response into a Train_Info holding an ordered list of
 * Stations. Header fields are read first, then an optional route of coordinates when getCoords is
 * true, then one of six branches chosen by status_code, each walking the stations array of the
 * nested object stored under the key "0". Every branch labels the first station Source and the
 * last Destination, and inserts null entries into the station list at regular intervals. Any
 * missing key, type mismatch or unparsable number is caught and turns the whole result into null,
 * so callers must check for null.
 */
package unnamed;

import in.telvevik.POJOS.LatLngs;
import in.telvevik.POJOS.Stations;
import in.telvevik.POJOS.Train_Info;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stateless; its single static method keeps nothing between calls.
 */
public class TrainStatusParser {


    /**
     * Returns null when parsing fails; an unrecognised status_code returns a Train_Info holding
     * only the header fields and, if requested, the route points.
     */
    public static Train_Info parseTrainInfo(JSONObject response, boolean getCoords) {
        Train_Info trainInfo = new Train_Info();
        try {

            // These six keys are required for every status; getString throws JSONException if one
            // is absent, which ends the parse with null.
            trainInfo.setStatus_code(response.getString("status_code"));
            trainInfo.setTrain_number(response.getString("trainno"));
            trainInfo.setFromname(response.getString("fromname"));
            trainInfo.setToname(response.getString("toname"));
            trainInfo.setTrain_name(response.getString("trainname"));
            trainInfo.setLastUpdated(response.getString("timestamp"));

            if (getCoords) {
                ArrayList<LatLngs> latLngArrayList = new ArrayList<>();
                // fullroute is read only when coordinates are requested, so a response without it
                // still parses when getCoords is false.
                JSONArray jsonArray = response.getJSONArray("fullroute");
                for (int i = 0; i < jsonArray.length(); i++) {

                    JSONObject latLong = jsonArray.getJSONObject(i);

                    // A point is kept only when both values are non-empty and lat is digits, a dot
                    // and more digits, e.g. "28.61" passes while "28", "-28.6" or "-" are skipped.
                    // lng gets no pattern check, so a non-numeric lng throws NumberFormatException
                    // and the catch returns null.
                    if (!latLong.getString("lat").equals("") && !latLong.getString("lng").equals("") && latLong.getString("lat").matches("(\\d\\d*\\.\\d+)")) {
                        // Each kept point takes its label from the st key, and its numbers are
                        // parsed from strings, e.g. "28.61" becomes 28.61.
                        LatLngs latLngs = new LatLngs(latLong.getString("st"), Double.parseDouble(latLong.getString("lat")), Double.parseDouble(latLong.getString("lng")));
                        latLngArrayList.add(latLngs);
                    }
                }
                // Assigned directly to the public field; left untouched when getCoords is false.
                trainInfo.latLngArrayList = latLngArrayList;
            }

            // If Status is Running
            if (response.getString("status_code").equalsIgnoreCase("running")) {

                // Every station-bearing branch reads its details from the object stored under the
                // key "0" rather than from the top level.
                JSONObject jsonObject = response.getJSONObject("0");

                JSONArray station_array = jsonObject.getJSONArray("stations");
                trainInfo.setCurrentStn(jsonObject.getString("curStnName"));
                trainInfo.setCurrStnCode(jsonObject.getString("curStn"));
                trainInfo.setStartdate(jsonObject.getString("startDate"));
                // Unlike the later branches, this loop does not skip "{}" entries, so an empty
                // station object throws on its first getString and the result becomes null.
                for (int i = 0; i < station_array.length(); i++) {

                    Stations stations = new Stations();
                    JSONObject stationObject = station_array.getJSONObject(i);
                    if (getCoords) {
                        if (stationObject.has("lat") && stationObject.has("lng")) {
                            // Coordinates are optional per station; when present but blank,
                            // Double.valueOf throws NumberFormatException and the whole parse
                            // returns null.
                            stations.lattitude = Double.valueOf(stationObject.getString("lat").trim());
                            stations.longitude = Double.valueOf(stationObject.getString("lng").trim());
                        }

                        // hindiname is required whenever coordinates are requested, even if lat
                        // and lng are absent.
                        stations.nameHIndi = stationObject.getString("hindiname");
                    }

                    // The display name joins name and code, e.g. stnName "Agra Cantt" with stnCode
                    // "AGC" gives "Agra Cantt - AGC".
                    stations.setStationName(stationObject.getString("stnName") + " - " + stationObject.getString("stnCode"));
                    // pfNo, distance and delayArr are read with getInt, so a value that is neither
                    // a number nor a numeric string throws and yields null.
                    stations.setPfno(stationObject.getInt("pfNo"));
                    stations.setStnCode(stationObject.getString("stnCode"));
                    stations.setScharr(stationObject.getString("schArrTime"));
                    stations.setSchdept(stationObject.getString("schDepTime"));
                    // These three flags drive the status choice below; getBoolean also accepts the
                    // strings "true" and "false".
                    stations.setStopping_stn(stationObject.getBoolean("stoppingStn"));
                    stations.setArr(stationObject.getBoolean("arr"));
                    stations.setDep(stationObject.getBoolean("dep"));
                    stations.setDistance(stationObject.getInt("distance"));
                    stations.setDelayArr(stationObject.getInt("delayArr"));
                    if(stationObject.getString("stnCode").equals(trainInfo.getCurrStnCode()))
                    {
                        stations.isStopping_stn();
                    }
                    stations.setUpdWaitngArr(stationObject.getBoolean("updWaitngArr"));
                    stations.setUpdWaitngDep(stationObject.getBoolean("updWaitngDep"));


                    // Actual times are set here and set again in each branch below; only the final
                    // else changes them, by adding ETA and ETD prefixes.
                    stations.setActarr(stationObject.getString("actArr"));
                    stations.setActdept(stationObject.getString("actDep"));


                    // Arrived but not departed gives Arrived, any departure gives Departed, and a
                    // station reached by neither shows "-" with expected times.
                    if (stations.isArr() && !stations.isDep()) {
                        stations.setStatus("Arrived");
                        stations.setActarr(station_array.getJSONObject(i).getString("actArr"));
                        stations.setActdept(station_array.getJSONObject(i).getString("actDep"));

                    } else if (stations.isDep()) {
                        stations.setStatus("Departed");
                        stations.setActarr(station_array.getJSONObject(i).getString("actArr"));
                        stations.setActdept(station_array.getJSONObject(i).getString("actDep"));   } else {
                        stations.setStatus("-");
                        // Expected times get prefixes, e.g. actArr "10:15" becomes "ETA 10:15",
                        // and the departure string starts with a newline before "ETD".
                        stations.setActarr("ETA " + station_array.getJSONObject(i).getString("actArr"));
                        stations.setActdept("\nETD " + station_array.getJSONObject(i).getString("actDep"));


                    }



                    // The first station's arrival fields become Source, replacing any ETA text set
                    // above; a one-station array gets both Source and Destination on the same
                    // entry.
                    if (i == 0) {
                        stations.setScharr("Source");
                        stations.setActarr("Source");
                    }
                    // Likewise the last station's departure fields become Destination, replacing
                    // any ETD text.
                    if (i == station_array.length() - 1) {
                        stations.setSchdept("Destination");
                        stations.setActdept("Destination");

                    }
                    // A null entry goes in before every eighth station after the first, e.g.
                    // before indices 8 and 16, so 17 stations yield 19 entries: s0 to s7, null, s8
                    // to s15, null, s16. Consumers of the list must tolerate nulls.
                    if (i % 8 == 0 && i != 0) {
                        trainInfo.addStations(null);
                    }

                    trainInfo.addStations(stations);


                }
            }
            else
            if (trainInfo.getStatus_code().equalsIgnoreCase("not_started")) {


                // Not-started trains read the same per-station fields as running ones, except that
                // the updWaitng flags are not read and Arrived is never set.
                JSONObject jsonObject = response.getJSONObject("0");

                JSONArray station_array = jsonObject.getJSONArray("stations");
                trainInfo.setCurrentStn(jsonObject.getString("curStnName"));
                trainInfo.setCurrStnCode(jsonObject.getString("curStn"));
                trainInfo.setStartdate(jsonObject.getString("startDate"));
                for (int i = 0; i < station_array.length(); i++) {

                    Stations stations = new Stations();
                    JSONObject stationObject = station_array.getJSONObject(i);
                    if (getCoords) {
                        if (stationObject.has("lat") && stationObject.has("lng")) {
                            stations.lattitude = Double.valueOf(stationObject.getString("lat").trim());
                            stations.longitude = Double.valueOf(stationObject.getString("lng").trim());
                        }

                        stations.nameHIndi = stationObject.getString("hindiname");
                    }

                    stations.setStationName(stationObject.getString("stnName") + " - " + stationObject.getString("stnCode"));
                    stations.setPfno(stationObject.getInt("pfNo"));
                    stations.setScharr(stationObject.getString("schArrTime"));
                    stations.setSchdept(stationObject.getString("schDepTime"));
                    stations.setStopping_stn(stationObject.getBoolean("stoppingStn"));
                    stations.setArr(stationObject.getBoolean("arr"));
                    stations.setDep(stationObject.getBoolean("dep"));
                    stations.setDistance(stationObject.getInt("distance"));
                    stations.setDelayArr(stationObject.getInt("delayArr"));
                    // This preset Departed is always replaced by the branch below, which picks
                    // Departed or "-" from the dep flag alone.
                    stations.setStatus("Departed");
                    stations.setActarr(stationObject.getString("actArr"));
                    stations.setActdept(stationObject.getString("actDep"));
                    stations.setStnCode(stationObject.getString("stnCode"));

                    if (stations.isDep()) {
                        stations.setStatus("Departed");
                        stations.setActarr(station_array.getJSONObject(i).getString("actArr"));
                        stations.setActdept(station_array.getJSONObject(i).getString("actDep"));

                    } else {
                        stations.setStatus("-");
                        stations.setActarr("ETA " + station_array.getJSONObject(i).getString("actArr"));
                        stations.setActdept("\nETD " + station_array.getJSONObject(i).getString("actDep"));
                    }

                    if (i == 0) {
                        stations.setScharr("Source");
                        stations.setActarr("Source");
                    }
                    if (i == station_array.length() - 1) {
                        stations.setSchdept("Destination");
                        stations.setActdept("Destination");

                    }
                    // Here the null entry goes in before every tenth station instead of every
                    // eighth, e.g. before indices 10 and 20.
                    if (i % 10 == 0 && i != 0) {
                        trainInfo.addStations(null);
                    }

                    trainInfo.addStations(stations);


                }

            } else if (response.getString("status_code").equalsIgnoreCase("reached")) {


                // For a finished run every station is marked Departed and only the last is
                // switched to Arrived; actual times are used as given, without ETA or ETD
                // prefixes.
                JSONObject jsonObject = response.getJSONObject("0");
                trainInfo.setStartdate(jsonObject.getString("startDate"));
                trainInfo.setCurrentStn(jsonObject.getString("curStnName"));
                trainInfo.setCurrStnCode(jsonObject.getString("curStn"));
                JSONArray station_array = jsonObject.getJSONArray("stations");
                for (int i = 0; i < station_array.length(); i++) {

                    // Stations serialised as "{}" are skipped, but i still advances, so Source,
                    // Destination and the null spacing follow the original array positions; if the
                    // first or last entry is empty, no station receives that label.
                    if (!station_array.getJSONObject(i).toString().equals("{}")) {

                        JSONObject stationObject = station_array.getJSONObject(i);

                        Stations stations = new Stations();

                        if (getCoords) {

                            if (stationObject.has("lat") && stationObject.has("lng")) {
                                stations.lattitude = Double.valueOf(stationObject.getString("lat").trim());
                                stations.longitude = Double.valueOf(stationObject.getString("lng").trim());
                            }

                            stations.nameHIndi = stationObject.getString("hindiname");
                        }

                        stations.setStationName(stationObject.getString("stnName") + " - " + stationObject.getString("stnCode"));
                        stations.setPfno(stationObject.getInt("pfNo"));
                        stations.setScharr(stationObject.getString("schArrTime"));
                        stations.setSchdept(stationObject.getString("schDepTime"));
                        stations.setStopping_stn(stationObject.getBoolean("stoppingStn"));
                        stations.setArr(stationObject.getBoolean("arr"));
                        stations.setDep(stationObject.getBoolean("dep"));
                        stations.setDistance(stationObject.getInt("distance"));
                        stations.setDelayArr(stationObject.getInt("delayArr"));
                        stations.setStatus("Departed");
                        stations.setActarr(stationObject.getString("actArr"));
                        stations.setActdept(stationObject.getString("actDep"));
                        stations.setStnCode(stationObject.getString("stnCode"));
                        if (i == 0) {
                            stations.setScharr("Source");
                            stations.setActarr("Source");
                        }
                        if (i == station_array.length() - 1) {
                            stations.setStatus("Arrived");
                            stations.setSchdept("Destination");
                            stations.setActdept("Destination");

                        }
                        if (i % 8 == 0 && i != 0) {
                            trainInfo.addStations(null);
                        }

                        trainInfo.addStations(stations);


                    }
                }
            } else if (response.getString("status_code").equalsIgnoreCase("cancelled")) {

                // The code is stored in lowercase whatever case the response used, since the
                // branch was chosen with equalsIgnoreCase.
                trainInfo.setCancelled(true);
                trainInfo.setStatus_code("cancelled");
                JSONObject jsonObject = response.getJSONObject("0");
                trainInfo.setStartdate(jsonObject.getString("startDate"));

                JSONArray station_array = jsonObject.getJSONArray("stations");
                // Here the cancellation range comes from the nested object, while the
                // partcancelled branch reads it from top-level keys.
                trainInfo.setCancelledFrom(jsonObject.getString("cncldFrmStn"));
                trainInfo.setCancelledTO(jsonObject.getString("cncldToStn"));
                for (int i = 0; i < station_array.length(); i++) {

                    if (!station_array.getJSONObject(i).toString().equals("{}")) {
                        JSONObject stationObject = station_array.getJSONObject(i);

                        {
                            Stations stations = new Stations();


                            if (getCoords) {

                                if (stationObject.has("lat") && stationObject.has("lng")) {
                                    stations.lattitude = Double.valueOf(stationObject.getString("lat").trim());
                                    stations.longitude = Double.valueOf(stationObject.getString("lng").trim());
                                }
                                stations.nameHIndi = stationObject.getString("hindiname");
                            }
                            stations.setStationName(stationObject.getString("stnName") + " - " + stationObject.getString("stnCode"));
                            stations.setPfno(stationObject.getInt("pfNo"));
                            stations.setScharr(stationObject.getString("schArrTime"));
                            stations.setSchdept(stationObject.getString("schDepTime"));
                            stations.setStopping_stn(stationObject.getBoolean("stoppingStn"));
                            stations.setArr(stationObject.getBoolean("arr"));
                            stations.setDep(stationObject.getBoolean("dep"));
                            // delayArr is not read for cancelled stations, and both actual times
                            // become "-" before the Source and Destination labels apply, so only
                            // schedule data comes from the response.
                            stations.setDistance(stationObject.getInt("distance"));
                            stations.setActarr("-");
                            stations.setActdept("-");
                            stations.setStnCode(stationObject.getString("stnCode"));

                            if (i == 0) {
                                stations.setScharr("Source");
                                stations.setActarr("Source");
                            }
                            if (i == station_array.length() - 1) {
                                stations.setSchdept("Destination");
                                stations.setActdept("Destination");

                            }
                            // The same eight-station null spacing as the running branch, counted
                            // on the original array index.
                            if (i % 8 == 0 && i != 0) {
                                trainInfo.addStations(null);
                            }

                            trainInfo.addStations(stations);
                        }
                    }
                }

            } else if (response.getString("status_code").equalsIgnoreCase("partcancelled")) {


                // Part-cancelled trains read cancelled_from and cancelled_to from the top-level
                // response, not from the "0" object, and status_code is kept as received.
                JSONObject jsonObject = response.getJSONObject("0");
                trainInfo.setCancelled(true);
                trainInfo.setCancelledFrom(response.getString("cancelled_from"));
                trainInfo.setCancelledTO(response.getString("cancelled_to"));
                trainInfo.setStartdate(jsonObject.getString("startDate"));
                trainInfo.setCurrentStn(jsonObject.getString("curStnName"));
                trainInfo.setCurrStnCode(jsonObject.getString("curStn"));
                JSONArray station_array = jsonObject.getJSONArray("stations");

                for (int i = 0; i < station_array.length(); i++) {

                    if (!station_array.getJSONObject(i).toString().equals("{}")) {
                        JSONObject stationObject = station_array.getJSONObject(i);

                        Stations stations = new Stations();

                        if (getCoords) {

                            if (stationObject.has("lat") && stationObject.has("lng")) {
                                stations.lattitude = Double.valueOf(stationObject.getString("lat").trim());
                                stations.longitude = Double.valueOf(stationObject.getString("lng").trim());
                            }
                            stations.nameHIndi = stationObject.getString("hindiname");
                        }

                        stations.setStationName(stationObject.getString("stnName") + " - " + stationObject.getString("stnCode"));
                        stations.setPfno(stationObject.getInt("pfNo"));
                        stations.setScharr(stationObject.getString("schArrTime"));
                        stations.setSchdept(stationObject.getString("schDepTime"));
                        stations.setStopping_stn(stationObject.getBoolean("stoppingStn"));
                        stations.setArr(stationObject.getBoolean("arr"));
                        stations.setDep(stationObject.getBoolean("dep"));
                        stations.setDistance(stationObject.getInt("distance"));
                        stations.setDelayArr(stationObject.getInt("delayArr"));
                        stations.setUpdWaitngArr(stationObject.getBoolean("updWaitngArr"));
                        stations.setUpdWaitngDep(stationObject.getBoolean("updWaitngDep"));

                        stations.setActarr(stationObject.getString("actArr"));
                        stations.setActdept(stationObject.getString("actDep"));
                        stations.setStnCode(stationObject.getString("stnCode"));

                        if (i == 0) {
                            stations.setScharr("Source");
                            stations.setActarr("Source");
                        }
                        if (i == station_array.length() - 1) {
                            stations.setSchdept("Destination");
                            stations.setActdept("Destination");

                        }
                        // Status is set in only three cases; a station with neither flag and
                        // neither update flag keeps the status a new Stations starts with. The
                        // Source and Destination labels above touch only times, so this order does
                        // not affect them.
                        if (stations.isArr() && !stations.isDep()) {
                            stations.setStatus("Arrived");
                        } else if (stations.isDep()) {
                            stations.setStatus("Departed");

                        }
                        else if (stations.isUpdWaitngArr() || stations.isUpdWaitngDep()) {
                            stations.setStatus("Waiting for Update");
                        }

                        if (i % 8 == 0 && i != 0) {
                            trainInfo.addStations(null);
                        }

                        trainInfo.addStations(stations);


                    }
                }


            } else if (response.getString("status_code").equalsIgnoreCase("rescheduled")) {

                // rescheduledby is a required top-level integer, so a missing or non-numeric value
                // makes the whole result null.
                JSONObject jsonObject = response.getJSONObject("0");
                trainInfo.setStartdate(jsonObject.getString("startDate"));
                trainInfo.setCurrentStn(jsonObject.getString("curStnName"));
                trainInfo.setCurrStnCode(jsonObject.getString("curStn"));
                trainInfo.setReshuduleBy(response.getInt("rescheduledby"));
                JSONArray station_array = jsonObject.getJSONArray("stations");
                for (int i = 0; i < station_array.length(); i++) {

                    if (!station_array.getJSONObject(i).toString().equals("{}")) {

                        JSONObject stationObject = station_array.getJSONObject(i);

                        Stations stations = new Stations();

                        if (getCoords) {

                            if (stationObject.has("lat") && stationObject.has("lng")) {
                                stations.lattitude = Double.valueOf(stationObject.getString("lat").trim());
                                stations.longitude = Double.valueOf(stationObject.getString("lng").trim());
                            }

                            stations.nameHIndi = stationObject.getString("hindiname");
                        }
                        stations.setStnCode(stationObject.getString("stnCode"));
                        stations.setStationName(stationObject.getString("stnName") + " - " + stationObject.getString("stnCode"));
                        stations.setPfno(stationObject.getInt("pfNo"));
                        stations.setScharr(stationObject.getString("schArrTime"));
                        stations.setSchdept(stationObject.getString("schDepTime"));
                        stations.setStopping_stn(stationObject.getBoolean("stoppingStn"));
                        stations.setArr(stationObject.getBoolean("arr"));
                        stations.setDep(stationObject.getBoolean("dep"));
                        stations.setDistance(stationObject.getInt("distance"));
                        stations.setDelayArr(stationObject.getInt("delayArr"));
                        stations.setStatus("-");

                        stations.setActarr(stationObject.getString("actArr"));
                        stations.setActdept(stationObject.getString("actDep"));

                        // A station neither arrived nor departed shows "--" with ETA and ETD times
                        // here, while the running branch uses a single "-" for the same case.
                        if (stations.isArr() && !stations.isDep()) {
                            stations.setStatus("Arrived");
                        } else if (!stations.isDep()) {
                            stations.setStatus("--");
                            stations.setActarr("ETA " + stationObject.getString("actArr"));
                            stations.setActdept("\nETD " + stationObject.getString("actDep"));
                        } else {
                            stations.setStatus("Departed");
                        }

                        if (i == 0) {
                            stations.setScharr("Source");
                            stations.setActarr("Source");
                        }
                        if (i == station_array.length() - 1) {
                            // The last station's status is forced to "-" regardless of the flags
                            // evaluated above.
                            stations.setStatus("-");
                            stations.setSchdept("Destination");
                            stations.setActdept("Destination");

                        }

                        if (i % 8 == 0 && i != 0) {
                            trainInfo.addStations(null);
                        }

                        trainInfo.addStations(stations);


                    }
                }

            }

        } catch (JSONException | ArrayIndexOutOfBoundsException | NumberFormatException e) {
            // A missing key, a wrong type or a coordinate that is no number ends the parse here.
            e.printStackTrace();
            // Partial data is discarded: the caller receives null rather than a half-filled
            // Train_Info.
            return null;
        }
        // Reached only when the chosen branch finished; the stations list then holds every parsed
        // station plus the interleaved null entries.
        return trainInfo;
    }
}
