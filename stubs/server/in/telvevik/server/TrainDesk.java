/*
 * Part of the replacement server (stubs/server), a stand-in for the app's web services: it is not
 * the real service, only what the app's own calls need.
 */
package in.telvevik.server;

import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The railway calls: trains between stations, schedules, fares, seats, PNRs, running status, live
 * station, cancelled and special trains, user history and ratings. Every answer is worked out from
 * {@link RailData}, the server's clock and what earlier requests stored.
 */
final class TrainDesk {
    private static final String[] DAY_KEYS = {"mon", "tue", "wed", "thr", "fri", "sat", "sun"};

    /** A booking of the data set, its journey date fixed against the clock at start. */
    static final class Booking {
        String pnr;
        RailData.Train train;
        LocalDate start;
        int from;
        int to;
        String cls;
        String quota;
        final List<String[]> passengers = new ArrayList<>();
    }

    /** The five scores of the ratings stored for one train. */
    static final class Rating {
        int votes;
        int punctual;
        int food;
        int clean;
        int safety;
        int ticket;
    }

    private final RailData data;
    private final RailServer.Clock clock;
    private final Map<String, Booking> bookings = new LinkedHashMap<>();
    private final Map<String, Integer> pnrAlerts = new HashMap<>();
    private final Map<String, JSONArray> availabilityCache = new HashMap<>();
    private final Map<String, Rating> ratings = new HashMap<>();
    private final Map<RailData.Cancellation, LocalDate> cancelledStarts = new HashMap<>();
    private final Map<String, List<String>> reviews = new HashMap<>();
    private final Map<String, Map<String, List<JSONObject>>> history = new HashMap<>();

    TrainDesk(RailData data, RailServer.Clock clock) throws JSONException {
        this.data = data;
        this.clock = clock;
        LocalDate today = clock.now().toLocalDate();
        JSONArray list = data.json.getJSONArray("bookings");
        for (int i = 0; i < list.length(); i++) {
            JSONObject o = list.getJSONObject(i);
            Booking b = new Booking();
            b.pnr = o.getString("pnr");
            b.train = data.trains.get(o.getString("train"));
            b.from = b.train.indexOf(o.getString("from"));
            b.to = b.train.indexOf(o.getString("to"));
            b.cls = o.getString("class");
            b.quota = o.getString("quota");
            LocalDate journey = today.plusDays(o.getInt("inDays"));
            b.start = nextStart(b.train, b.from, journey, 14);
            JSONArray passengers = o.getJSONArray("passengers");
            for (int p = 0; p < passengers.length(); p++) {
                JSONArray ps = passengers.getJSONArray(p);
                b.passengers.add(new String[]{ps.getString(0), ps.getString(1)});
            }
            bookings.put(b.pnr, b);
        }
        for (RailData.Cancellation c : data.cancellations) {
            RailData.Train train = data.trains.get(c.train);
            cancelledStarts.put(c, nextStart(train, 0, today.plusDays(c.startDay), 7));
        }
    }

    synchronized JSONObject answerA(JSONObject d) throws JSONException {
        String request = d.optString("request", "");
        switch (request) {
            case "trains":
                return trains(d);
            case "route":
                return route(d);
            case "fare":
                return fare(d);
            case "avckcheck":
                return availabilityCheck(d);
            case "traincachedav":
                return cachedAvailability(d);
            case "pnr":
                return pnr(d);
            case "pnralert":
                return pnrAlert(d);
            case "runningstatus":
                return runningStatusAtStation(d);
            case "livestation":
                return liveStation(d);
            case "cancelledtrains":
                return cancelledTrains();
            case "SpecialTrains":
                return specialTrains();
            case "UpdateUserHistory":
                return updateHistory(d);
            default:
                return null;
        }
    }

    // ---------------------------------------------------------------- trains between stations

    private JSONObject trains(JSONObject d) throws JSONException {
        String from = d.optString("from", "");
        String to = d.optString("to", "");
        LocalDate date = Dates.parse(d.optString("date", ""), today());
        if (!data.stations.containsKey(from) || !data.stations.containsKey(to) || from.equals(to)) {
            return error("Unknown stations " + from + " and " + to);
        }
        if (date == null) {
            date = today();
        }
        JSONArray list = new JSONArray();
        int running = 0;
        for (RailData.Train train : data.trains.values()) {
            int a = train.indexOf(from);
            int b = train.indexOf(to);
            if (a < 0 || b < 0 || a >= b) {
                continue;
            }
            RailData.Stop fs = train.stops.get(a);
            RailData.Stop ts = train.stops.get(b);
            JSONObject t = new JSONObject();
            t.put("trainname", train.name);
            t.put("trainno", train.number);
            // The app shows "arrival" beside the from-station and "departure" beside the to-station.
            t.put("arrival", Dates.format(fs.departure.atDate(date), Dates.HH_MM));
            t.put("departure", Dates.format(ts.arrival.atDate(date), Dates.HH_MM));
            t.put("pantry", flag(train.pantry));
            t.put("fromcode", from);
            t.put("lastupdated", Dates.format(today(), Dates.DD_MMM_YYYY));
            t.put("tocode", to);
            t.put("namepretty", train.hindi);
            LocalDate start = date.minusDays(fs.day - 1);
            Run run = new Run(train, start, now(), cancellation(train, start));
            long minutes = Duration.between(run.schDep[a], run.schArr[b]).toMinutes();
            t.put("traveltime", Dates.duration(minutes));
            if (train.special) {
                t.put("ttype", "");
                t.put("type", train.typeName);
                t.put("fromdate", Dates.format(today().plusDays(train.specialFromDay), Dates.DD_MMM_YYYY));
                t.put("todate", Dates.format(today().plusDays(train.specialToDay), Dates.DD_MMM_YYYY));
            } else {
                t.put("ttype", train.typeName);
            }
            t.put("status", statusOn(train, start, a, b));
            t.put("avparam", train.number + " " + from + " " + to);
            putClasses(t, train);
            // Days on which the train leaves "from": its run days moved by the day of that stop.
            for (int w = 0; w < 7; w++) {
                int startDay = Math.floorMod(w - (fs.day - 1), 7);
                t.put(DAY_KEYS[w], flag(train.days[startDay]));
            }
            t.put("stops", b - a - 1);
            list.put(t);
            running += t.getString(DAY_KEYS[date.getDayOfWeek().getValue() - 1]).equals("1") ? 1 : 0;
        }
        // No train leaves "from" for "to" on that date: the app reads an error as "no trains".
        if (running == 0) {
            return error("No trains between " + from + " and " + to + " on " + Dates.format(date, Dates.DD_MMM_YYYY));
        }
        JSONObject reply = new JSONObject();
        reply.put("trains", list);
        reply.put("selected_day", DAY_KEYS[date.getDayOfWeek().getValue() - 1]);
        reply.put("from", from);
        reply.put("to", to);
        reply.put("date", Dates.format(date, Dates.DD_MMM_YYYY_DASH));
        return reply;
    }

    private String statusOn(RailData.Train train, LocalDate start, int a, int b) {
        RailData.Cancellation c = cancellation(train, start);
        if (c == null || !train.startsOn(start, today())) {
            return "";
        }
        if (c.full) {
            return "Cancelled on " + Dates.format(start, Dates.DD_MMM_YYYY);
        }
        int cut = train.indexOf(c.from);
        return cut < b ? "Partially cancelled " + c.from + " to " + c.to : "";
    }

    // ---------------------------------------------------------------- schedule

    private JSONObject route(JSONObject d) throws JSONException {
        RailData.Train train = data.trains.get(d.optString("trainno", ""));
        if (train == null) {
            return error("No train " + d.optString("trainno", ""));
        }
        JSONArray stations = new JSONArray();
        for (int i = 0; i < train.stops.size(); i++) {
            RailData.Stop s = train.stops.get(i);
            JSONObject o = new JSONObject();
            o.put("arrival", s.arrival == null ? "Source" : s.arrival.toString());
            o.put("dayno", String.valueOf(s.day));
            o.put("departure", s.departure == null ? "Destination" : s.departure.toString());
            o.put("distance", String.valueOf(s.km));
            o.put("stname", s.station.name);
            o.put("sno", String.valueOf(i + 1));
            o.put("routeno", "1");
            o.put("haltmins", s.arrival == null || s.departure == null ? "--"
                    : String.valueOf(Math.floorMod(Duration.between(s.arrival, s.departure).toMinutes(), 24 * 60)));
            o.put("stcode", s.station.code);
            stations.put(o);
        }
        JSONObject reply = new JSONObject();
        reply.put("stations", stations);
        reply.put("traininfo", trainInfo(train));
        return reply;
    }

    private JSONObject trainInfo(RailData.Train train) throws JSONException {
        JSONObject info = new JSONObject();
        info.put("trainno", train.number);
        putClasses(info, train);
        info.put("namepretty", train.hindi);
        info.put("namehindi", train.hindi);
        info.put("traintype", train.typeName);
        info.put("speed", String.valueOf(speed(train)));
        info.put("name", train.name);
        info.put("pantry", flag(train.pantry));
        info.put("catering", flag(train.pantry));
        info.put("ecatering", flag(!train.special));
        for (int w = 0; w < 7; w++) {
            info.put(DAY_KEYS[w], flag(train.days[w]));
        }
        info.put("racks", rakes(train));
        info.put("zone", train.zone);
        info.put("lastupdated", Dates.format(today(), Dates.DD_MMM_YYYY));
        Rating r = ratings.get(train.number);
        JSONObject rating = new JSONObject();
        int votes = r == null ? 0 : r.votes;
        int punctual = average(r == null ? 0 : r.punctual, votes);
        int food = average(r == null ? 0 : r.food, votes);
        int clean = average(r == null ? 0 : r.clean, votes);
        int safety = average(r == null ? 0 : r.safety, votes);
        int ticket = average(r == null ? 0 : r.ticket, votes);
        rating.put("food", food);
        rating.put("clean", clean);
        rating.put("overall", votes == 0 ? 0 : Math.round((r.punctual + r.food + r.clean + r.safety + r.ticket) / (5f * votes)));
        rating.put("punctual", punctual);
        rating.put("safety", safety);
        rating.put("ticket", ticket);
        rating.put("votecnt", votes);
        info.put("rating", rating);
        return info;
    }

    private static int average(int sum, int votes) {
        return votes == 0 ? 0 : Math.round((float) sum / votes);
    }

    private int speed(RailData.Train train) {
        Run run = new Run(train, today(), now(), null);
        long minutes = Duration.between(run.schDep[0], run.schArr[train.stops.size() - 1]).toMinutes();
        return minutes <= 0 ? 0 : (int) Math.round(train.destination().km * 60.0 / minutes);
    }

    /** The coach order as the JSON text the app reads: {"rakes":["ENG","SLR","H1",…,"SLR"]}. */
    private String rakes(RailData.Train train) throws JSONException {
        JSONArray rakes = new JSONArray();
        rakes.put("ENG");
        rakes.put("SLR");
        for (String cls : train.classes()) {
            String code = data.classes.get(cls).code;
            for (int i = 1; i <= train.coaches.get(cls); i++) {
                rakes.put(code + i);
            }
        }
        if (train.pantry) {
            rakes.put("PC");
        }
        rakes.put("SLR");
        JSONObject o = new JSONObject();
        o.put("rakes", rakes);
        return o.toString();
    }

    // ---------------------------------------------------------------- fare

    private JSONObject fare(JSONObject d) throws JSONException {
        RailData.Train train = data.trains.get(d.optString("trainno", ""));
        if (train == null) {
            return error("No train " + d.optString("trainno", ""));
        }
        int a = train.indexOf(d.optString("from", ""));
        int b = train.indexOf(d.optString("to", ""));
        if (a < 0 || b < 0 || a >= b) {
            return error("Train " + train.number + " does not run from " + d.optString("from", "") + " to " + d.optString("to", ""));
        }
        String quota = quota(d.optString("quota", "GN"));
        int km = train.stops.get(b).km - train.stops.get(a).km;
        List<String> classes = new ArrayList<>(train.classes());
        String asked = d.optString("class", "");
        if (classes.remove(asked)) {
            classes.add(0, asked);
        }
        while (classes.size() > 5) {
            classes.remove(classes.size() - 1);
        }
        boolean tatkal = quota.equals("TQ") || quota.equals("PT");
        boolean superfast = !train.type.equals("EXP") && !train.type.equals("SPL");
        JSONArray header = new JSONArray();
        JSONArray base = new JSONArray();
        JSONArray reservation = new JSONArray();
        JSONArray sf = new JSONArray();
        JSONArray tq = new JSONArray();
        JSONArray gst = new JSONArray();
        JSONArray total = new JSONArray();
        for (String cls : classes) {
            RailData.CoachClass cc = data.classes.get(cls);
            int baseFare = Math.max(cc.minFare, (int) Math.round(cc.perKm * km));
            int res = cc.reservation;
            int sfc = superfast ? cc.superfast : 0;
            int tqc = 0;
            if (tatkal) {
                int pct = data.fareRules.getInt("tatkalPercent") * (quota.equals("PT") ? 2 : 1);
                tqc = Math.max(data.fareRules.getInt("tatkalMin"), Math.min(data.fareRules.getInt("tatkalMax") * (quota.equals("PT") ? 2 : 1), baseFare * pct / 100));
            }
            int tax = cc.ac ? (int) Math.round((baseFare + res + sfc + tqc) * data.fareRules.getInt("gstPercentOnAc") / 100.0) : 0;
            header.put(cls);
            base.put(String.valueOf(baseFare));
            reservation.put(String.valueOf(res));
            sf.put(String.valueOf(sfc));
            tq.put(String.valueOf(tqc));
            gst.put(String.valueOf(tax));
            total.put(String.valueOf(baseFare + res + sfc + tqc + tax));
        }
        JSONObject fare = new JSONObject();
        fare.put("Class", header);
        fare.put("Base Fare", base);
        fare.put("Reservation Charge", reservation);
        fare.put("Superfast Charge", sf);
        if (tatkal) {
            fare.put("Tatkal Charge", tq);
        }
        fare.put("GST", gst);
        fare.put("Total Fare", total);
        JSONObject t = new JSONObject();
        t.put("trainno", train.number);
        t.put("trainname", train.name);
        t.put("traintype", train.typeName);
        t.put("quota", data.quotas.get(quota));
        t.put("distance", km + " km");
        t.put("sourcestation", train.stops.get(a).station.name);
        t.put("destinationstation", train.stops.get(b).station.name);
        JSONObject reply = new JSONObject();
        reply.put("fare", fare);
        reply.put("train", t);
        return reply;
    }

    // ---------------------------------------------------------------- seats

    /** Seats left in a class on the run leaving stop "from" on that date: {short, long}; the short
     *  forms are the names the app's availability adapters know (AV, RAC, WL, NA, TRAINDEPARTED, ...). */
    String[] availability(RailData.Train train, String cls, String quota, int from, LocalDate journey) throws JSONException {
        LocalDate start = journey.minusDays(train.stops.get(from).day - 1);
        if (!train.hasClass(cls) || !train.startsOn(start, today())) {
            return new String[]{"NA", "NOT AVAILABLE"};
        }
        RailData.Cancellation c = cancellation(train, start);
        if (c != null && (c.full || train.indexOf(c.from) <= from)) {
            return new String[]{"TRAINCANCELLED", "TRAIN CANCELLED"};
        }
        Run run = new Run(train, start, now(), c);
        if (run.departed(from) || journey.isBefore(today())) {
            return new String[]{"TRAINDEPARTED", "TRAIN DEPARTED"};
        }
        long daysAhead = Duration.between(today().atStartOfDay(), journey.atStartOfDay()).toDays();
        boolean tatkal = quota.equals("TQ") || quota.equals("PT");
        if (daysAhead > data.fareRules.getInt("bookingHorizonDays")
                || (tatkal && daysAhead > data.fareRules.getInt("tatkalOpensDaysAhead"))) {
            return new String[]{"NA", "NOT AVAILABLE"};
        }
        RailData.CoachClass cc = data.classes.get(cls);
        int coaches = train.coaches.get(cls);
        int seats = coaches * cc.berths;
        int pool = tatkal ? Math.max(1, seats / 10) : seats - seats / 10;
        double fill = Math.max(0.15, 1.0 - daysAhead / 60.0);
        int weekday = journey.getDayOfWeek().getValue();
        if (weekday >= 5) {
            fill += 0.1;
        }
        double demand = train.demand.get(cls) * (tatkal ? 1.3 : 1.0);
        int sold = (int) Math.floor(pool * demand * fill);
        for (Booking b : bookings.values()) {
            if (b.train == train && b.cls.equals(cls) && b.start.equals(start) && quotaPool(b.quota) == tatkal) {
                sold += b.passengers.size();
            }
        }
        int left = pool - sold;
        int rac = tatkal ? 0 : coaches * cc.racPerCoach;
        if (left > 0) {
            return new String[]{"AV", String.format(Locale.US, "AVAILABLE-%04d", left)};
        }
        if (-left < rac) {
            return new String[]{"RAC", "RAC " + (-left + 1)};
        }
        int wl = -left - rac + 1;
        int current = Math.max(1, wl - (int) (wl * 0.35));
        return new String[]{"WL", (tatkal ? "TQWL " : "GNWL ") + wl + "/WL " + current};
    }

    private static boolean quotaPool(String quota) {
        return quota.equals("TQ") || quota.equals("PT");
    }

    /** Journey dates from the given one on (at most a month ahead) on which the train leaves "from". */
    private List<LocalDate> runDates(RailData.Train train, int from, LocalDate first, int count) {
        List<LocalDate> dates = new ArrayList<>();
        for (LocalDate d = first; dates.size() < count && d.isBefore(first.plusDays(31)); d = d.plusDays(1)) {
            if (train.startsOn(d.minusDays(train.stops.get(from).day - 1), today())) {
                dates.add(d);
            }
        }
        return dates;
    }

    private JSONObject availabilityCheck(JSONObject d) throws JSONException {
        String number = d.optString("trainno", "");
        if (number.isEmpty()) {
            number = d.optString("tno", "").split("[ +]")[0];
        }
        RailData.Train train = data.trains.get(number);
        if (train == null) {
            return error("No train " + number);
        }
        int a = train.indexOf(d.optString("fromcode", ""));
        int b = train.indexOf(d.optString("tocode", ""));
        if (a < 0 || b < 0 || a >= b) {
            return error("Train " + number + " does not run between these stations");
        }
        String cls1 = d.optString("class", "");
        if (!train.hasClass(cls1)) {
            return error("Class " + cls1 + " is not in train " + number);
        }
        String quota = quota(d.optString("quota", "GN"));
        LocalDate date = Dates.parse(d.optString("date", ""), today());
        if (date == null) {
            date = today();
        }
        JSONArray av = new JSONArray();
        JSONArray cache = new JSONArray();
        for (LocalDate day : runDates(train, a, date, 6)) {
            String[] s1 = availability(train, cls1, quota, a, day);
            JSONObject row = new JSONObject();
            // A live row, as the app reads it: the seat text under class1/class2, its code under c1s/c2s;
            // the app asks about one class, so both slots answer that class.
            row.put("class1", s1[1]);
            row.put("c1s", s1[0]);
            row.put("c2s", s1[0]);
            row.put("class2", s1[1]);
            row.put("date", Dates.format(day, Dates.DD_MMM_COMMA_YYYY));
            av.put(row);
            JSONObject cached = new JSONObject();
            cached.put("availability", s1[1]);
            cached.put("status", s1[0]);
            cached.put("date", Dates.format(day, Dates.ISO));
            cached.put("class", cls1);
            cache.put(cached);
        }
        availabilityCache.put(cacheKey(train.number, d.optString("fromcode", ""), d.optString("tocode", ""), cls1, quota), cache);
        JSONObject reply = new JSONObject();
        reply.put("av", av);
        reply.put("traininfo", trainInfo(train));
        reply.put("toname", train.stops.get(b).station.name);
        reply.put("fromname", train.stops.get(a).station.name);
        reply.put("quota", data.quotas.get(quota));
        reply.put("class1", cls1);
        reply.put("class2", cls1);
        return reply;
    }

    /** The answer of the last availability check of the same train, stations, class and quota. */
    private JSONObject cachedAvailability(JSONObject d) throws JSONException {
        JSONArray cached = availabilityCache.get(cacheKey(d.optString("trainno", ""), d.optString("fromcode", ""),
                d.optString("tocode", ""), d.optString("class", ""), quota(d.optString("quota", "GN"))));
        JSONObject reply = new JSONObject();
        reply.put("avcached", cached == null ? JSONObject.NULL : cached);
        return reply;
    }

    private static String cacheKey(String train, String from, String to, String cls, String quota) {
        return train + "|" + from + "|" + to + "|" + cls + "|" + quota;
    }

    /** avdirect: an array of rows, two classes each; an error object when nothing can be listed. */
    Object availabilityDirect(JSONObject d) throws JSONException {
        RailData.Train train = data.trains.get(d.optString("tno", ""));
        if (train == null) {
            return error("No train " + d.optString("tno", ""));
        }
        int a = train.indexOf(d.optString("fromcode", ""));
        int b = train.indexOf(d.optString("tocode", ""));
        String cls1 = d.optString("class", "");
        if (a < 0 || b < 0 || a >= b || !train.hasClass(cls1)) {
            return error("No seats of class " + cls1 + " in train " + train.number + " between these stations");
        }
        List<String> classes = train.classes();
        String cls2 = classes.get((classes.indexOf(cls1) + 1) % classes.size());
        LocalDate date = Dates.parse(d.optString("date", ""), today());
        if (date == null) {
            date = today();
        }
        JSONArray rows = new JSONArray();
        for (LocalDate day : runDates(train, a, date, 6)) {
            JSONObject row = new JSONObject();
            row.put("date", Dates.format(day, Dates.ISO));
            row.put("class", new JSONArray().put(cls1).put(cls2));
            row.put("status", new JSONArray().put(availability(train, cls1, "GN", a, day)[1])
                    .put(availability(train, cls2, "GN", a, day)[1]));
            rows.put(row);
        }
        if (rows.length() == 0) {
            return error("Train " + train.number + " does not run in the next month");
        }
        return rows;
    }

    /** avcal.php: GetAllCalender (rows keyed by date) and UpdateDateCalender (rows in an array). */
    synchronized JSONObject calendar(Form form) throws JSONException {
        RailData.Train train = data.trains.get(form.get("trainno", "").trim());
        LocalDate from = Dates.parse(form.get("startdt"), today());
        LocalDate to = Dates.parse(form.get("enddt"), today());
        boolean update = "UpdateDateCalender".equals(form.get("request"));
        JSONObject reply = new JSONObject();
        JSONArray classes = new JSONArray();
        if (train == null || from == null) {
            reply.put("class", classes);
            reply.put("availability", update ? new JSONArray() : new JSONObject());
            return reply;
        }
        if (to == null || to.isBefore(from)) {
            to = from.plusDays(7);
        }
        List<String> wanted = train.classes();
        if (update && form.get("classGET") != null && !form.get("classGET").isEmpty()) {
            wanted = new ArrayList<>();
            for (String c : form.get("classGET").split(",")) {
                if (train.hasClass(c.trim())) {
                    wanted.add(c.trim());
                }
            }
        }
        for (String c : wanted) {
            classes.put(c);
        }
        JSONObject byDate = new JSONObject();
        JSONArray rows = new JSONArray();
        for (LocalDate day = from; !day.isAfter(to) && !day.isAfter(from.plusDays(62)); day = day.plusDays(1)) {
            if (!train.startsOn(day, today())) {
                continue;
            }
            JSONObject row = new JSONObject();
            for (String c : wanted) {
                String[] s = availability(train, c, "GN", 0, day);
                JSONObject cell = new JSONObject();
                cell.put("status", s[0]);
                cell.put("availability", s[1]);
                cell.put("date", Dates.format(day, Dates.ISO));
                row.put(c, cell);
            }
            byDate.put(Dates.format(day, Dates.ISO), row);
            rows.put(row);
        }
        reply.put("class", classes);
        reply.put("availability", update ? rows : byDate);
        return reply;
    }

    // ---------------------------------------------------------------- PNR

    private JSONObject pnr(JSONObject d) throws JSONException {
        String number = d.optString("pnr", "").trim();
        if (!number.matches("\\d{10}")) {
            return error("PNR number must have 10 digits");
        }
        Booking b = bookings.get(number);
        if (b == null) {
            return error("PNR " + number + " is not valid or has been flushed");
        }
        RailData.Stop from = b.train.stops.get(b.from);
        RailData.Stop to = b.train.stops.get(b.to);
        Run run = new Run(b.train, b.start, now(), cancellation(b.train, b.start));
        LocalDateTime departure = run.schDep[b.from];
        boolean charted = !now().isBefore(departure.minusHours(data.fareRules.getInt("chartHoursBefore")));
        JSONArray status = new JSONArray();
        for (String[] p : b.passengers) {
            JSONObject ps = new JSONObject();
            ps.put("pstatus", p[0]);
            ps.put("cstatus", charted && p[1].startsWith("RAC") ? p[1] + " (Charted)" : p[1]);
            status.put(ps);
        }
        JSONObject reply = new JSONObject();
        reply.put("pnr", b.pnr);
        reply.put("dateofjourney", Dates.format(departure.toLocalDate(), Dates.DD_MMM_COMMA_YYYY));
        reply.put("status", status);
        reply.put("trainno", b.train.number);
        reply.put("trainname", b.train.name);
        reply.put("fromname", from.station.name);
        reply.put("fromcode", from.station.code);
        reply.put("toname", to.station.name);
        reply.put("tocode", to.station.code);
        reply.put("classname", b.cls);
        reply.put("quota", data.quotas.get(b.quota));
        String cancelled = "";
        if (run.fullyCancelled()) {
            cancelled = "Train Cancelled";
        } else if (run.partlyCancelled() && run.lastStop < b.to) {
            cancelled = "Train Partially Cancelled";
        }
        reply.put("traincancelstatus", cancelled);
        reply.put("departure", Dates.format(departure, Dates.HH_MM_A));
        reply.put("charting", charted ? "CP" : "CNP");
        reply.put("alerts", pnrAlerts.getOrDefault(b.pnr, 0));
        return reply;
    }

    private JSONObject pnrAlert(JSONObject d) throws JSONException {
        String number = d.optString("pnr", "").trim();
        JSONObject reply = new JSONObject();
        if (!bookings.containsKey(number)) {
            reply.put("status", "ERROR");
            reply.put("message", "Unknown PNR " + number);
            return reply;
        }
        int count = pnrAlerts.merge(number, 1, Integer::sum);
        reply.put("status", "SUCCESS");
        reply.put("pnr", number);
        reply.put("alerts", count);
        return reply;
    }

    // ---------------------------------------------------------------- running status

    /** The run asked for, or the latest run that has started by now when no date is given. */
    private Run run(RailData.Train train, String dateText) {
        LocalDate date = Dates.parse(dateText, today());
        if (date == null) {
            for (int back = 0; back < 7; back++) {
                LocalDate d = today().minusDays(back);
                if (train.startsOn(d, today())) {
                    Run run = new Run(train, d, now(), cancellation(train, d));
                    if (run.started() || back == 6) {
                        return run;
                    }
                }
            }
            date = nextStart(train, 0, today(), 7);
        }
        if (date == null || !train.startsOn(date, today())) {
            return null;
        }
        return new Run(train, date, now(), cancellation(train, date));
    }

    private JSONObject runningStatusAtStation(JSONObject d) throws JSONException {
        RailData.Train train = data.trains.get(d.optString("trainno", "").trim());
        if (train == null) {
            return error("No train " + d.optString("trainno", ""));
        }
        int at = train.indexOf(d.optString("station", ""));
        if (at < 0) {
            return error("Train " + train.number + " does not stop at " + d.optString("station", ""));
        }
        Run run = run(train, d.optString("date", ""));
        if (run == null) {
            return error("Train " + train.number + " does not run on " + d.optString("date", ""));
        }
        RailData.Stop stop = train.stops.get(at);
        int current = run.current();
        JSONObject reply = new JSONObject();
        String alert = "";
        if (run.fullyCancelled()) {
            alert = "Train is cancelled on this date";
        } else if (run.partlyCancelled()) {
            alert = "Partially cancelled from " + run.cancellation.from + " to " + run.cancellation.to;
        }
        reply.put("AlertMsg", alert);
        LocalDateTime expected = run.expectedAt(at);
        String delayText = run.delay[at] == 0 ? "On time" : run.delay[at] + " min late";
        String arrivedText;
        if (run.fullyCancelled() || at > run.lastStop) {
            arrivedText = "Not running to " + stop.station.name;
        } else if (run.arrived(at)) {
            arrivedText = (at == 0 ? "Departed " : "Arrived at ") + stop.station.name + " at " + Dates.format(expected, Dates.TIME_DAY);
        } else {
            arrivedText = "Expected at " + stop.station.name + " at " + Dates.format(expected, Dates.TIME_DAY);
        }
        reply.put("DelayArr", arrivedText + " (" + delayText + ")");
        reply.put("DistToGo", run.position() - stop.km);
        String last;
        if (run.fullyCancelled()) {
            last = "Cancelled";
        } else if (!run.started()) {
            last = "Yet to start from " + train.source().station.name;
        } else {
            RailData.Stop cur = train.stops.get(current);
            last = (run.departed(current) ? "Departed " : "At ") + cur.station.name + " at "
                    + Dates.format(run.departed(current) ? run.actDep[current] : run.expectedAt(current), Dates.TIME_DAY);
        }
        reply.put("LastUpdate", last);
        reply.put("TrainName", train.name);
        reply.put("TrainNumber", train.number);
        reply.put("JourneyStationName", stop.station.name);
        reply.put("DelayRun", run.started() ? (run.delay[current] == 0 ? "On time" : run.delay[current] + " min late") : "Not started");
        reply.put("JourneyDate", Dates.format(run.start, Dates.DD_MMM_YYYY_DASH));
        reply.put("SchArr", run.schArr[at] == null ? "Source" : Dates.format(run.schArr[at], Dates.HH_MM));
        reply.put("DestinationName", train.destination().station.name);
        reply.put("Platform", String.valueOf(stop.platform));
        reply.put("ActDep", run.actDep[at] == null ? "Destination" : Dates.format(run.actDep[at], Dates.TIME_DAY));
        reply.put("SourceName", train.source().station.name);
        return reply;
    }

    /** getrunningstatus and getrunningstatusmap (envelope R), in the shape TrainStatusParser reads. */
    synchronized JSONObject answerR(JSONObject sub) throws JSONException {
        String request = sub.optString("request", "");
        if (!request.equals("getrunningstatus") && !request.equals("getrunningstatusmap")) {
            return error("Unknown request " + request);
        }
        boolean map = request.equals("getrunningstatusmap");
        RailData.Train train = data.trains.get(sub.optString("t_n_o", "").trim());
        if (train == null) {
            return error("No train " + sub.optString("t_n_o", ""));
        }
        Run run = run(train, sub.optString("d_a_t_e", ""));
        if (run == null) {
            return error("Train " + train.number + " does not run on " + sub.optString("d_a_t_e", ""));
        }
        String code = run.statusCode();
        int current = run.current();
        JSONObject reply = new JSONObject();
        reply.put("status_code", code);
        reply.put("trainno", train.number);
        reply.put("fromname", train.source().station.name);
        reply.put("toname", train.destination().station.name);
        reply.put("trainname", train.name);
        reply.put("timestamp", now().atZone(java.time.ZoneId.systemDefault()).toEpochSecond());
        if (run.partlyCancelled()) {
            reply.put("cancelled_from", run.cancellation.from);
            reply.put("cancelled_to", run.cancellation.to);
        }
        if (map) {
            JSONArray route = new JSONArray();
            for (RailData.Stop s : train.stops) {
                JSONObject p = new JSONObject();
                p.put("lat", s.station.lat);
                p.put("lng", s.station.lng);
                p.put("st", s.station.code);
                route.put(p);
            }
            reply.put("fullroute", route);
        }
        JSONObject detail = new JSONObject();
        detail.put("startDate", Dates.format(run.start, Dates.DD_MMM_YYYY));
        detail.put("curStn", train.stops.get(current).station.code);
        detail.put("curStnName", train.stops.get(current).station.name);
        if (run.fullyCancelled()) {
            detail.put("cncldFrmStn", train.source().station.code);
            detail.put("cncldToStn", train.destination().station.code);
        }
        detail.put("distanceCovered", run.position());
        JSONArray stations = new JSONArray();
        for (int i = 0; i < train.stops.size(); i++) {
            RailData.Stop s = train.stops.get(i);
            JSONObject o = new JSONObject();
            o.put("stnName", s.station.name);
            o.put("stnCode", s.station.code);
            o.put("hindiname", s.station.hindi);
            o.put("lat", s.station.lat);
            o.put("lng", s.station.lng);
            o.put("schArrTime", run.schArr[i] == null ? "Source" : Dates.format(run.schArr[i], Dates.HH_MM));
            o.put("schDepTime", run.schDep[i] == null ? "Destination" : Dates.format(run.schDep[i], Dates.HH_MM));
            o.put("pfNo", s.platform);
            o.put("distance", s.km);
            o.put("stoppingStn", true);
            boolean cancelledHere = run.fullyCancelled() || i > run.lastStop;
            o.put("arr", !cancelledHere && run.arrived(i));
            o.put("dep", !cancelledHere && run.departed(i));
            o.put("delayArr", i == 0 ? 0 : run.delay[i]);
            o.put("actArr", cancelledHere ? "-" : run.actArr[i] == null ? "Source" : Dates.format(run.actArr[i], Dates.TIME_DAY));
            o.put("actDep", cancelledHere ? "-" : run.actDep[i] == null ? "Destination" : Dates.format(run.actDep[i], Dates.TIME_DAY));
            // Waiting for an update: the expected time has passed but the stop is not reached.
            boolean waitArr = !cancelledHere && run.started() && run.actArr[i] != null && !run.arrived(i) && !now().isBefore(run.actArr[i]);
            o.put("updWaitngArr", waitArr);
            o.put("updWaitngDep", false);
            stations.put(o);
        }
        detail.put("stations", stations);
        reply.put("0", detail);
        return reply;
    }

    // ---------------------------------------------------------------- live station

    private JSONObject liveStation(JSONObject d) throws JSONException {
        String code = d.optString("stncode", "").trim();
        JSONArray list = new JSONArray();
        JSONObject reply = new JSONObject();
        if (!data.stations.containsKey(code)) {
            reply.put("allTrains", list);
            return reply;
        }
        LocalDateTime now = now();
        List<Object[]> found = new ArrayList<>();
        for (RailData.Train train : data.trains.values()) {
            int at = train.indexOf(code);
            if (at < 0) {
                continue;
            }
            for (int back = 3; back >= -1; back--) {
                LocalDate start = today().minusDays(back);
                if (!train.startsOn(start, today())) {
                    continue;
                }
                Run run = new Run(train, start, now, cancellation(train, start));
                if (run.fullyCancelled() || at > run.lastStop) {
                    continue;
                }
                LocalDateTime time = run.actDep[at] != null && at < run.lastStop ? run.actDep[at] : run.actArr[at];
                if (time.isBefore(now.minusHours(1)) || time.isAfter(now.plusHours(24))) {
                    continue;
                }
                found.add(new Object[]{time, run, at});
            }
        }
        found.sort((x, y) -> ((LocalDateTime) x[0]).compareTo((LocalDateTime) y[0]));
        for (Object[] f : found) {
            Run run = (Run) f[1];
            int at = (Integer) f[2];
            RailData.Train train = run.train;
            boolean ends = at == run.lastStop;
            JSONObject t = new JSONObject();
            t.put("trnName", train.name);
            t.put("trainNo", train.number);
            t.put("trainSrc", train.source().station.code);
            t.put("trainDstn", train.destination().station.code);
            t.put("delayArr", delayText(at == 0 ? 0 : run.delay[at]));
            t.put("delayDep", delayText(ends ? 0 : run.delay[at]));
            t.put("actArr", run.actArr[at] == null ? "Source" : Dates.format(run.actArr[at], Dates.TIME_DAY));
            t.put("actDep", ends ? "Destination" : Dates.format(run.actDep[at], Dates.TIME_DAY));
            t.put("schArr", run.schArr[at] == null ? "Source" : Dates.format(run.schArr[at], Dates.HH_MM));
            t.put("schDep", ends ? "Destination" : Dates.format(run.schDep[at], Dates.HH_MM));
            t.put("startDate", Dates.format(run.start, Dates.DD_MMM_YYYY));
            t.put("pfNo", String.valueOf(train.stops.get(at).platform));
            t.put("trainType", train.typeName);
            list.put(t);
        }
        reply.put("allTrains", list);
        return reply;
    }

    private static String delayText(int minutes) {
        return minutes == 0 ? "RIGHT TIME" : Dates.duration(minutes);
    }

    // ---------------------------------------------------------------- cancelled and special trains

    private JSONObject cancelledTrains() throws JSONException {
        JSONArray full = new JSONArray();
        JSONArray part = new JSONArray();
        for (RailData.Cancellation c : data.cancellations) {
            RailData.Train train = data.trains.get(c.train);
            LocalDate start = cancelledStarts.get(c);
            JSONObject o = new JSONObject();
            o.put("trainNo", train.number);
            o.put("startDate", Dates.format(start, Dates.DD_MMM_YYYY));
            o.put("trainName", train.name);
            o.put("trnName", train.name + "-HINDINAME-" + train.hindi);
            if (c.full) {
                o.put("trainSrc", train.source().station.code);
                o.put("trainDstn", train.destination().station.code);
            } else {
                o.put("fromStn", c.from);
                o.put("toStn", c.to);
            }
            o.put("trainType", train.typeName);
            (c.full ? full : part).put(o);
        }
        JSONObject reply = new JSONObject();
        reply.put("allCancelledTrains", full);
        reply.put("allPartiallyCancelledTrains", part);
        return reply;
    }

    private JSONObject specialTrains() throws JSONException {
        JSONArray list = new JSONArray();
        for (RailData.Train train : data.trains.values()) {
            if (!train.special) {
                continue;
            }
            StringBuilder days = new StringBuilder();
            StringBuilder codes = new StringBuilder();
            for (boolean day : train.days) {
                days.append(day ? '1' : '0');
            }
            for (RailData.Stop s : train.stops) {
                codes.append(codes.length() == 0 ? "" : ",").append(s.station.code);
            }
            Run run = new Run(train, today(), now(), null);
            JSONObject o = new JSONObject();
            o.put("trainNo", train.number);
            o.put("trnName", train.name + "-HINDINAME-" + train.hindi);
            o.put("runsFromStn", days.toString());
            o.put("src", train.source().station.code);
            o.put("dstn", train.destination().station.code);
            o.put("stnCodesCSV", codes.toString());
            o.put("validFrom", Dates.format(today().plusDays(train.specialFromDay), Dates.DD_MMM_YYYY));
            o.put("validTo", Dates.format(today().plusDays(train.specialToDay), Dates.DD_MMM_YYYY));
            // As in the train list: "arrTime" beside the source, "depTime" beside the destination.
            o.put("arrTime", train.source().departure.toString());
            o.put("depTime", train.destination().arrival.toString());
            o.put("travelTime", Dates.duration(Duration.between(run.schDep[0], run.schArr[train.stops.size() - 1]).toMinutes()));
            list.put(o);
        }
        JSONObject reply = new JSONObject();
        reply.put("trains", list);
        return reply;
    }

    // ---------------------------------------------------------------- user history

    private JSONObject updateHistory(JSONObject d) throws JSONException {
        String user = d.optString("userid", "");
        String type = d.optString("type", "");
        String date = field(d, "date");
        JSONObject entry = new JSONObject();
        String group;
        if (type.equals("AV")) {
            group = "av";
            entry.put("value", field(d, "fromstn") + "~" + field(d, "tostn"));
            entry.put("date", date);
        } else if (type.equals("PNR")) {
            group = "pnr";
            entry.put("value", d.optString("pnr", ""));
            entry.put("date", date);
        } else if (type.equals("STATUS")) {
            group = "status";
            entry.put("value", d.optString("trainno", ""));
            entry.put("comment", d.optString("trainname", "") + "Running Status");
            LocalDate day = Dates.parse(date, today());
            entry.put("date", day == null ? date : Dates.format(day, Dates.DD_MMM_YYYY_DASH));
        } else {
            return error("Unknown history type " + type);
        }
        JSONObject reply = new JSONObject();
        if (user.isEmpty()) {
            reply.put("status", "ERROR");
            reply.put("message", "No user");
            return reply;
        }
        List<JSONObject> entries = history.computeIfAbsent(user, k -> new LinkedHashMap<>()).computeIfAbsent(group, k -> new ArrayList<>());
        entries.removeIf(e -> e.optString("value").equals(entry.optString("value")));
        entries.add(0, entry);
        reply.put("status", "SUCCESS");
        reply.put("count", entries.size());
        return reply;
    }

    /** getuserhistory: the user's entries by group, or the text null when there are none. */
    synchronized String historyText(JSONObject d) throws JSONException {
        Map<String, List<JSONObject>> groups = history.get(d.optString("userid", ""));
        if (groups == null || groups.isEmpty()) {
            return "null";
        }
        JSONObject reply = new JSONObject();
        for (String group : new String[]{"av", "pnr", "status"}) {
            List<JSONObject> entries = groups.get(group);
            if (entries != null && !entries.isEmpty()) {
                reply.put(group, new JSONArray(entries));
            }
        }
        return reply.toString();
    }

    /** A request key, also when the app sent it with a trailing space ("fromstn "). */
    private static String field(JSONObject d, String key) {
        return d.has(key) ? d.optString(key, "") : d.optString(key + " ", "");
    }

    // ---------------------------------------------------------------- ratings

    synchronized JSONObject rate(Form form) throws JSONException {
        RailData.Train train = data.trains.get(form.get("trainno", "").trim());
        JSONObject reply = new JSONObject();
        if (train == null) {
            reply.put("status", "ERROR");
            reply.put("message", "No train " + form.get("trainno", ""));
            return reply;
        }
        Rating r = ratings.computeIfAbsent(train.number, k -> new Rating());
        r.votes++;
        r.punctual += score(form, "punct");
        r.food += score(form, "food");
        r.clean += score(form, "clean");
        r.safety += score(form, "safe");
        r.ticket += score(form, "ticket");
        String review = form.get("reviewmsg", "").trim();
        if (!review.isEmpty()) {
            reviews.computeIfAbsent(train.number, k -> new ArrayList<>()).add(review);
        }
        reply.put("status", "SUCCESS");
        reply.put("trainno", train.number);
        reply.put("votecnt", r.votes);
        return reply;
    }

    private static int score(Form form, String name) {
        return Math.max(0, Math.min(5, form.getInt(name, 0)));
    }

    // ---------------------------------------------------------------- helpers

    private RailData.Cancellation cancellation(RailData.Train train, LocalDate start) {
        for (RailData.Cancellation c : data.cancellations) {
            if (c.train.equals(train.number) && cancelledStarts.get(c).equals(start)) {
                return c;
            }
        }
        return null;
    }

    /** The first journey date from "first" on (within "days") on which the train leaves that stop. */
    private LocalDate nextStart(RailData.Train train, int stop, LocalDate first, int days) {
        for (int i = 0; i < days; i++) {
            LocalDate start = first.plusDays(i).minusDays(train.stops.get(stop).day - 1);
            if (train.startsOn(start, today())) {
                return start;
            }
        }
        return first;
    }

    private String quota(String text) {
        String q = text == null ? "GN" : text.trim().toUpperCase(Locale.US);
        return data.quotas.containsKey(q) ? q : "GN";
    }

    private void putClasses(JSONObject o, RailData.Train train) throws JSONException {
        for (String cls : RailData.CLASS_ORDER) {
            o.put(cls, flag(train.hasClass(cls)));
        }
    }

    private static String flag(boolean b) {
        return b ? "1" : "0";
    }

    static JSONObject error(String message) throws JSONException {
        JSONObject o = new JSONObject();
        o.put("error", message);
        return o;
    }

    private LocalDateTime now() {
        return clock.now();
    }

    private LocalDate today() {
        return clock.now().toLocalDate();
    }
}
