/*
 * Turns JSON responses from the server into the app's train objects. The two static methods map a
 * trains array into a list of Train and let JSONException reach the caller. The instance methods
 * parseAvailability, parseAvailabilityWithInfo and parseSchedule build TrainAvCheck or
 * TrainSchWrap results. The last two catch errors, log them and return whatever was filled before
 * the failure. TrainAvCheck and TrainSchWrap are non-static inner classes, so they are created
 * through a TrainVoMapper instance and keep a reference to it, which is why the outer class is
 * Serializable too.
 */
package in.telvevik.WebUtil.Mapper;

import android.util.Log;

import in.telvevik.POJOS.Ratings;
import in.telvevik.POJOS.Train;
import in.telvevik.POJOS.TrainAv;
import in.telvevik.POJOS.TrainInfo;
import in.telvevik.POJOS.TrainSchedule;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrainVoMapper implements Serializable{


    // mapping the train for the day arrived from server to POJO. Classes are defined below
    public static ArrayList<Train> parseTrainsForDay(JSONObject jTrain) throws JSONException {

        ArrayList<Train> trainlist = new ArrayList<Train>();
        ArrayList<Train> trainlistplaceholder = new ArrayList<Train>();
        // A missing trains key throws JSONException out of the method, and so does any key read
        // below with getString or getInt.
        JSONArray trains = jTrain.getJSONArray("trains");
        Train iTrainbean;
        JSONObject iJSONObject;
        for (int i = 0; i < trains.length(); i++) {
            iTrainbean = new Train();
            iJSONObject = trains.getJSONObject(i);
            // Every key read in this loop must be present on every train; one missing key aborts
            // the whole list rather than skipping that train.
            iTrainbean.trainName = iJSONObject.getString("trainname");
            iTrainbean.trainNo = iJSONObject.getString("trainno");
            iTrainbean.arrival = iJSONObject.getString("arrival");
            iTrainbean.departure = iJSONObject.getString("departure");
            iTrainbean.pantry = iJSONObject.getString("pantry");
            iTrainbean.fromCode = iJSONObject.getString("fromcode");
            iTrainbean.lastUpdated = iJSONObject.getString("lastupdated");
            iTrainbean.toCode = iJSONObject.getString("tocode");
            iTrainbean.namePretty = iJSONObject.getString("namepretty");
            iTrainbean.travelTime = iJSONObject.getString("traveltime");
            iTrainbean.tType = iJSONObject.getString("ttype");
            iTrainbean.status = iJSONObject.getString("status");
            iTrainbean.avparam = iJSONObject.getString("avparam");
            // When ttype is empty the type is taken from the type key instead, and only in that
            // case are fromdate and todate read, so those keys are required only then.
            if (iTrainbean.tType == null
                    || iTrainbean.tType.isEmpty()) {
                iTrainbean.tType = iJSONObject.getString("type");
                iTrainbean.fromdate = iJSONObject.getString("fromdate");
                iTrainbean.todate = iJSONObject.getString("todate");
            }

            iTrainbean.cls_1a = iJSONObject.getString("1A");
            iTrainbean.cls_2a = iJSONObject.getString("2A");
            iTrainbean.cls_3a = iJSONObject.getString("3A");
            iTrainbean.cls_sl = iJSONObject.getString("SL");
            iTrainbean.cls_cc = iJSONObject.getString("CC");
            iTrainbean.cls_2s = iJSONObject.getString("2S");
            iTrainbean.cls_3e = iJSONObject.getString("3E");
            iTrainbean.cls_fc = iJSONObject.getString("FC");
            iTrainbean.mon = iJSONObject.getString("mon");
            iTrainbean.tue = iJSONObject.getString("tue");
            iTrainbean.wed = iJSONObject.getString("wed");
            // The Thursday flag is stored under the key thr, not thu.
            iTrainbean.thu = iJSONObject.getString("thr");
            iTrainbean.fri = iJSONObject.getString("fri");
            iTrainbean.sat = iJSONObject.getString("sat");
            iTrainbean.sun = iJSONObject.getString("sun");
            // stops must be numeric, since it is read with getInt.
            iTrainbean.stops = iJSONObject.getInt("stops");



            // Insert a null placeholder entry before every fourth train
            if (i%4==0)
                trainlist.add(null);
            // runs on this day ?
            String day = iJSONObject.getString(jTrain.getString("selected_day"));
            // selected_day names which day key of the train to read, e.g. mon; only trains whose
            // value is "1" are added. The nulls added just before are placed by input index, not
            // by trains kept: with 10 input trains, nulls go before i = 0, 4 and 8 whether or not
            // those trains run, so consecutive nulls can occur and readers of the list must skip
            // them.
            if (day.equals("1")) {
                trainlist.add(iTrainbean);
            }

        }
        trainlist.addAll(trainlistplaceholder);

        return trainlist;

    }



    // mapping all trains arrivoed from server to POJO. Classes are defined below

    public static ArrayList<Train> parseAllTrains(JSONObject iJSONObject) throws JSONException {

        // This response uses different key names and carries live delay, actual-time and platform
        // fields; every train is added in input order, with no day filter and no null entries.
        ArrayList<Train> trainList = new ArrayList<Train>();
        JSONArray trains = iJSONObject.getJSONArray("allTrains");


        for (int i = 0; i < trains.length(); i++) {
            Train iTrainbean = new Train();
            JSONObject iJSONObject2 = trains.getJSONObject(i);

            iTrainbean.trainName = iJSONObject2.getString("trnName");
            iTrainbean.trainNo = iJSONObject2.getString("trainNo");
            iTrainbean.fromCode = iJSONObject2.getString("trainSrc");
            iTrainbean.toCode = iJSONObject2.getString("trainDstn");
            iTrainbean.delayarr = iJSONObject2.getString("delayArr");
            iTrainbean.delaydep = iJSONObject2.getString("delayDep");
            iTrainbean.actArr = iJSONObject2.getString("actArr");
            iTrainbean.actdep = iJSONObject2.getString("actDep");
            iTrainbean.arrival = iJSONObject2.getString("schArr");
            iTrainbean.departure = iJSONObject2.getString("schDep");
            iTrainbean.startdate = iJSONObject2.getString("startDate");
            iTrainbean.pfNo = iJSONObject2.getString("pfNo");
            iTrainbean.tType = iJSONObject2.getString("trainType");

            trainList.add(iTrainbean);
        }

        return trainList;

    }



    // mapping the train availability arrivoed from server to POJO. Classes are defined below
    public TrainAvCheck parseAvailability(JSONArray trains)
            throws ParseException, JSONException {


        // Each array element is one date holding a pair of classes and their two statuses.
        JSONObject iJSONObject2;
        JSONArray jclass, jstatus;
        TrainAv iTrainAvbean;
        // Neither formatter sets a locale, so month names follow the device default;
        // year-month-day input is rewritten as day plus abbreviated month.
        SimpleDateFormat inputformatter = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat outputformatter = new SimpleDateFormat("dd-MMM");

        ArrayList<TrainAv> avlist = new ArrayList<TrainAv>();

        for (int i = 0; i < trains.length(); i++) {

            iJSONObject2 = trains.getJSONObject(i);
            iTrainAvbean = new TrainAv();
            // A date that does not match throws ParseException to the caller, discarding the whole
            // list.
            java.util.Date date = inputformatter.parse(iJSONObject2
                    .getString("date"));
            iTrainAvbean.date = outputformatter.format(date);
            jclass = iJSONObject2.getJSONArray("class");
            jstatus = iJSONObject2.getJSONArray("status");

            // Only the first two classes and statuses are read; an array shorter than two throws
            // JSONException.
            iTrainAvbean.class1 = jclass.getString(0).trim();
            iTrainAvbean.class2 = jclass.getString(1).trim();
            // Spaces are removed inside the status as well as at its ends, e.g. "WL 12" becomes
            // "WL12".
            iTrainAvbean.c1s = jstatus.getString(0).trim()
                    .replace(" ", "");
            iTrainAvbean.c2s = jstatus.getString(1).trim()
                    .replace(" ", "");

            avlist.add(iTrainAvbean);

        }
        // The flag is always true here and the TrainInfo is empty, since this response carries no
        // train details.
        return new TrainAvCheck(avlist, true, new TrainInfo());
    }






    // mapping the train availability arrivoed from server to POJO. Classes are defined below
    //here train information is also included in the json
    public TrainAvCheck parseAvailabilityWithInfo(JSONObject iJSONObject) {

        ArrayList<TrainAv> avlist = new ArrayList<TrainAv>();
        TrainInfo traininfo = new TrainInfo();

        // Input months are parsed in English whatever the device locale, while the output month
        // uses the default locale.
        SimpleDateFormat inputformatter = new SimpleDateFormat("dd MMM, yyyy", Locale.ENGLISH);
        SimpleDateFormat outputformatter = new SimpleDateFormat("dd-MMM");


        // A JSONException or ParseException stops parsing at that point and is only logged;
        // entries and traininfo fields set before it are kept and still returned, so the result
        // does not show that parsing stopped early.
        try {
            JSONArray data2 = iJSONObject.getJSONArray("av");
            for (int i = 0; i < data2.length(); i++) {
                TrainAv iavbean = new TrainAv();
                // The cast throws ClassCastException for a non-object element, and this is not one
                // of the exceptions caught below.
                JSONObject iJSONObject2 = (JSONObject) data2.get(i);
                iavbean.class1 = iJSONObject2.getString("class1");
                // Statuses go into status1 and status2 as received, not into c1s and c2s as in
                // parseAvailability, and are not trimmed.
                iavbean.status1 = iJSONObject2.getString("c1s");
                iavbean.status2 = iJSONObject2.getString("c2s");
                iavbean.class2 = iJSONObject2.getString("class2");
                java.util.Date date = inputformatter.parse(iJSONObject2
                        .getString("date"));
                iavbean.date = outputformatter.format(date);

                avlist.add(iavbean);

            }

            // Every train detail below must exist; the first missing key leaves the remaining
            // TrainInfo fields unset.
            JSONObject traindetails = iJSONObject.getJSONObject("traininfo");

            traininfo.setLastupdated(traindetails.getString("lastupdated"));
            traininfo.setNamehindi(traindetails.getString("namehindi"));
            traininfo.setTraintype(traindetails.getString("traintype"));
            traininfo.setNamepretty(traindetails.getString("namepretty"));
            traininfo.setSpeed(traindetails.getString("speed"));
            traininfo.setPantry(traindetails.getString("pantry"));
            traininfo.setCatering(traindetails.getString("catering"));
            traininfo.setEcatering(traindetails.getString("ecatering"));
            traininfo.setRacks(traindetails.getString("racks"));
            traininfo.setTrname(traindetails.getString("name"));
            traininfo.setTrno(traindetails.getString("trainno"));
            traininfo.setZone(traindetails.getString("zone"));

            // Lists each class flagged "1" in the fixed order 1A 2A FC 3A CC SL 2S 3E, each
            // followed by a space, e.g. only 1A and SL set gives "1A SL "; no flags give an empty
            // string.
            String clsav = "";
            clsav += traindetails.getString("1A").equals("1") ? "1A ":"";
            clsav += traindetails.getString("2A").equals("1") ? "2A ":"";
            clsav += traindetails.getString("FC").equals("1") ? "FC ":"";
            clsav += traindetails.getString("3A").equals("1") ? "3A ":"";
            clsav += traindetails.getString("CC").equals("1") ? "CC ":"";
            clsav += traindetails.getString("SL").equals("1") ? "SL ":"";
            clsav += traindetails.getString("2S").equals("1") ? "2S ":"";
            clsav += traindetails.getString("3E").equals("1") ? "3E ":"";
            traininfo.setClsav(clsav);

            // Days become single letters, so Tuesday and Thursday both show as T and Saturday and
            // Sunday as S; e.g. mon, thr and sun set give "M T S ".
            String daysrun = "";
            daysrun += traindetails.getString("mon").equals("1") ? "M " : "";
            daysrun += traindetails.getString("tue").equals("1") ? "T " : "";
            daysrun += traindetails.getString("wed").equals("1") ? "W " : "";
            daysrun += traindetails.getString("thr").equals("1") ? "T " : "";
            daysrun += traindetails.getString("fri").equals("1") ? "F " : "";
            daysrun += traindetails.getString("sat").equals("1") ? "S " : "";
            daysrun += traindetails.getString("sun").equals("1") ? "S " : "";
            traininfo.setDaysRun(daysrun);
            // These come from the top-level object, not from traininfo.
            traininfo.setToName(iJSONObject.getString("toname"));
            traininfo.setFromName(iJSONObject.getString("fromname"));
            traininfo.setQuota(iJSONObject.getString("quota"));
            traininfo.setClass1(iJSONObject.getString("class1"));
            traininfo.setClass2(iJSONObject.getString("class2"));
        } catch (JSONException ex) {
            Log.e("jsonexception", ex.toString());
        } catch (ParseException parse) {
            parse.printStackTrace();
        }

        return new TrainAvCheck(avlist, true, traininfo);
    }





    /**
     * Fills one Train from traininfo and one TrainSchedule per station, keeping the stations in
     * array order.
     */
    public TrainSchWrap parseSchedule(JSONObject iJSONObject) {

        ArrayList<TrainSchedule> iTrainSchbeanlist = new ArrayList<TrainSchedule>();
        // Created before the try so a partly filled Train is still returned after a JSON error.
        Train iTrainbean = new Train();



        // All train details and ratings are read before the station loop, so a missing key in
        // traininfo or rating returns an empty station list; a bad station keeps only the stations
        // before it.
        try {
            JSONArray trains = iJSONObject.getJSONArray("stations");
            JSONObject traindetails = iJSONObject.getJSONObject("traininfo");
            iTrainbean.trainNo = traindetails.getString("trainno");
            iTrainbean.cls_1a = traindetails.getString("1A");
            iTrainbean.cls_2a = traindetails.getString("2A");
            iTrainbean.cls_3a = traindetails.getString("3A");
            iTrainbean.cls_sl = traindetails.getString("SL");
            iTrainbean.cls_cc = traindetails.getString("CC");
            iTrainbean.cls_2s = traindetails.getString("2S");
            iTrainbean.cls_3e = traindetails.getString("3E");
            iTrainbean.cls_fc = traindetails.getString("FC");

            iTrainbean.namePretty = traindetails.getString("namepretty");
            iTrainbean.nameHindi = traindetails.getString("namehindi");
            iTrainbean.tType = traindetails.getString("traintype");
            iTrainbean.speed = traindetails.getString("speed");
            iTrainbean.trainName = traindetails.getString("name");
            iTrainbean.pantry = traindetails.getString("pantry");
            iTrainbean.catering = traindetails.getString("catering");
            iTrainbean.ecatering = traindetails.getString("ecatering");
            iTrainbean.mon = traindetails.getString("mon");
            iTrainbean.tue = traindetails.getString("tue");
            iTrainbean.wed = traindetails.getString("wed");
            iTrainbean.thu = traindetails.getString("thr");
            iTrainbean.fri = traindetails.getString("fri");
            iTrainbean.sat = traindetails.getString("sat");
            iTrainbean.sun = traindetails.getString("sun");
            Ratings ratings = new Ratings();
            // rating must be a nested object with integer fields, read with getInt.
            JSONObject jratings = traindetails.getJSONObject("rating");
            ratings.food = jratings.getInt("food");
            ratings.clean = jratings.getInt("clean");
            ratings.overall = jratings.getInt("overall");
            ratings.punctual = jratings.getInt("punctual");
            ratings.safety = jratings.getInt("safety");
            ratings.ticket = jratings.getInt("ticket");
            ratings.votecnt = jratings.getInt("votecnt");
            iTrainbean.ratings = ratings;
            iTrainbean.racks = traindetails.getString("racks");
            iTrainbean.zone = traindetails.getString("zone");

            // Station values, including distance, day number and halt minutes, are kept as
            // strings.
            for (int i = 0; i < trains.length(); i++) {


                TrainSchedule iTrainSchbean = new TrainSchedule();
                JSONObject iJSONObject2 = trains.getJSONObject(i);
                iTrainSchbean.setArrival(iJSONObject2.getString("arrival"));
                iTrainSchbean.setDayno(iJSONObject2.getString("dayno"));
                iTrainSchbean.setDeparture(iJSONObject2.getString("departure"));
                iTrainSchbean.setDistance(iJSONObject2.getString("distance"));
                iTrainSchbean.setStname(iJSONObject2.getString("stname"));
                iTrainSchbean.setSno(iJSONObject2.getString("sno"));
                iTrainSchbean.setRouteno(iJSONObject2.getString("routeno"));
                iTrainSchbean.setHaltmins(iJSONObject2.getString("haltmins"));
                iTrainSchbean.setStcode(iJSONObject2.getString("stcode"));

                iTrainSchbeanlist.add(iTrainSchbean);


            }
        } catch (JSONException ex) {
            Log.e("jsonexception", ex.toString());
        }

        return new TrainSchWrap(iTrainSchbeanlist, iTrainbean);
    }





    /**
     * Immutable holder of one availability result; the list is stored and returned as the same
     * reference, so changes a caller makes to it are seen by every holder.
     */
    public final class TrainAvCheck implements Serializable{
        private final ArrayList<TrainAv> trainAvs;
        private final TrainInfo trainInfo;
        private final boolean isTwoAv;// to check if two seat av is there or not

        public TrainAvCheck(ArrayList<TrainAv> trainAvs, boolean isTwoAv, TrainInfo trainInfo){
            this.trainAvs = trainAvs;
            this.trainInfo = trainInfo;
            this.isTwoAv = isTwoAv;
        }

        public ArrayList<TrainAv> getTrainAvs(){
            return trainAvs;
        }
        public TrainInfo getTrainInfo(){
            return trainInfo;
        }

    }

    /**
     * Pairs the station list with the Train built from traininfo; both are returned as stored,
     * without copying.
     */
    public final class TrainSchWrap implements Serializable{
        private final ArrayList<TrainSchedule> trainSchedules;
        private Train train;

        public TrainSchWrap(ArrayList<TrainSchedule> trainSchedules, Train train){
            this.trainSchedules = trainSchedules;
            this.train = train;
        }

        public Train getTrainInfo(){
            return train;
        }
        public ArrayList<TrainSchedule> getTrainsch(){
            return trainSchedules;
        }

    }


}
