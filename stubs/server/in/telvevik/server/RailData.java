/*
 * Part of the replacement server (stubs/server), a stand-in for the app's web services: it is not
 * the real service, only what the app's own calls need.
 */
package in.telvevik.server;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.time.LocalDate;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.sqlite.SQLiteConfig;

/**
 * The server's fixed data: stations and train names from the app's own station database, and
 * everything else (stops, classes, fares, bookings, seed posts) from railserver-data.json.
 */
final class RailData {

    static final String[] CLASS_ORDER = {"1A", "2A", "3A", "SL", "CC", "2S", "3E", "FC"};

    static final class Station {
        final String code;
        final String name;
        String hindi = "";
        String lat = "";
        String lng = "";

        Station(String code, String name) {
            this.code = code;
            this.name = name;
        }
    }

    static final class Stop {
        final Station station;
        final LocalTime arrival;
        final LocalTime departure;
        final int day;
        final int km;
        final int platform;

        Stop(Station station, LocalTime arrival, LocalTime departure, int day, int km, int platform) {
            this.station = station;
            this.arrival = arrival;
            this.departure = departure;
            this.day = day;
            this.km = km;
            this.platform = platform;
        }
    }

    static final class CoachClass {
        final String name;
        final String code;
        final int berths;
        final double perKm;
        final int minFare;
        final int reservation;
        final int superfast;
        final boolean ac;
        final int racPerCoach;

        CoachClass(String name, JSONObject o) throws JSONException {
            this.name = name;
            code = o.getString("code");
            berths = o.getInt("berths");
            perKm = o.getDouble("perKm");
            minFare = o.getInt("minFare");
            reservation = o.getInt("reservation");
            superfast = o.getInt("superfast");
            ac = o.getBoolean("ac");
            racPerCoach = o.getInt("rac");
        }
    }

    static final class Train {
        final String number;
        final String name;
        String hindi;
        String type;
        String typeName;
        String zone;
        boolean[] days = new boolean[7];
        boolean pantry;
        final Map<String, Integer> coaches = new LinkedHashMap<>();
        final Map<String, Double> demand = new LinkedHashMap<>();
        int delay;
        boolean special;
        int specialFromDay;
        int specialToDay;
        final List<Stop> stops = new ArrayList<>();

        Train(String number, String name) {
            this.number = number;
            this.name = name;
        }

        boolean hasClass(String cls) {
            return coaches.containsKey(cls);
        }

        List<String> classes() {
            List<String> list = new ArrayList<>();
            for (String cls : CLASS_ORDER) {
                if (coaches.containsKey(cls)) {
                    list.add(cls);
                }
            }
            return list;
        }

        /** Whether the train starts from its source on that date (days[0] is Monday). */
        boolean startsOn(LocalDate date, LocalDate today) {
            if (special) {
                if (date.isBefore(today.plusDays(specialFromDay)) || date.isAfter(today.plusDays(specialToDay))) {
                    return false;
                }
            }
            return days[date.getDayOfWeek().getValue() - 1];
        }

        int indexOf(String code) {
            for (int i = 0; i < stops.size(); i++) {
                if (stops.get(i).station.code.equalsIgnoreCase(code)) {
                    return i;
                }
            }
            return -1;
        }

        Stop source() {
            return stops.get(0);
        }

        Stop destination() {
            return stops.get(stops.size() - 1);
        }
    }

    static final class Cancellation {
        final String train;
        final int startDay;
        final boolean full;
        final String from;
        final String to;

        Cancellation(String train, int startDay, boolean full, String from, String to) {
            this.train = train;
            this.startDay = startDay;
            this.full = full;
            this.from = from;
            this.to = to;
        }
    }

    final Map<String, Station> stations = new LinkedHashMap<>();
    final Map<String, Train> trains = new LinkedHashMap<>();
    final Map<String, CoachClass> classes = new LinkedHashMap<>();
    final Map<String, String> quotas = new LinkedHashMap<>();
    final List<Cancellation> cancellations = new ArrayList<>();
    final JSONObject fareRules;
    final JSONObject json;

    private RailData(JSONObject json) throws JSONException {
        this.json = json;
        this.fareRules = json.getJSONObject("fareRules");
    }

    static RailData load(Path stationDb, Path dataFile) throws IOException {
        try {
            RailData data = new RailData(new JSONObject(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8)));
            Map<String, String> trainNames = data.readDatabase(stationDb);
            data.readJson(trainNames);
            return data;
        } catch (JSONException | SQLException e) {
            throw new IOException("Cannot load the server's data: " + e.getMessage(), e);
        }
    }

    /** Reads the stations and train names; returns train number to name. */
    private Map<String, String> readDatabase(Path db) throws SQLException {
        Map<String, String> trainNames = new LinkedHashMap<>();
        SQLiteConfig config = new SQLiteConfig();
        config.setReadOnly(true);
        // The driver is called directly rather than through DriverManager, which refuses a driver
        // loaded by another class loader (as under Robolectric).
        try (Connection connection = new org.sqlite.JDBC().connect("jdbc:sqlite:" + db.toAbsolutePath(), config.toProperties());
             Statement statement = connection.createStatement()) {
            try (ResultSet rs = statement.executeQuery("SELECT code, name FROM stations ORDER BY _id")) {
                while (rs.next()) {
                    String code = rs.getString(1);
                    stations.put(code, new Station(code, rs.getString(2)));
                }
            }
            try (ResultSet rs = statement.executeQuery("SELECT number, name FROM trainstemp ORDER BY _id")) {
                while (rs.next()) {
                    trainNames.put(rs.getString(1), rs.getString(2));
                }
            }
        }
        return trainNames;
    }

    private void readJson(Map<String, String> trainNames) throws JSONException {
        JSONObject extra = json.getJSONObject("stations");
        for (Iterator<String> it = extra.keys(); it.hasNext(); ) {
            String code = it.next();
            Station station = stations.get(code);
            if (station == null) {
                throw new JSONException("Station " + code + " is not in the app's database");
            }
            JSONObject o = extra.getJSONObject(code);
            station.hindi = o.getString("hindi");
            station.lat = o.getString("lat");
            station.lng = o.getString("lng");
        }
        JSONObject cls = json.getJSONObject("classes");
        for (String name : CLASS_ORDER) {
            classes.put(name, new CoachClass(name, cls.getJSONObject(name)));
        }
        JSONObject q = json.getJSONObject("quotas");
        for (Iterator<String> it = q.keys(); it.hasNext(); ) {
            String code = it.next();
            quotas.put(code, q.getString(code));
        }
        JSONArray list = json.getJSONArray("trains");
        for (int i = 0; i < list.length(); i++) {
            JSONObject o = list.getJSONObject(i);
            String number = o.getString("number");
            String name = trainNames.get(number);
            if (name == null) {
                throw new JSONException("Train " + number + " is not in the app's database");
            }
            Train train = new Train(number, name);
            train.hindi = o.getString("hindi");
            train.type = o.getString("type");
            train.typeName = o.getString("typeName");
            train.zone = o.getString("zone");
            String days = o.getString("days");
            for (int d = 0; d < 7; d++) {
                train.days[d] = days.charAt(d) == '1';
            }
            train.pantry = o.getBoolean("pantry");
            JSONObject coaches = o.getJSONObject("coaches");
            JSONObject demand = o.getJSONObject("demand");
            for (String c : CLASS_ORDER) {
                if (coaches.has(c)) {
                    train.coaches.put(c, coaches.getInt(c));
                    train.demand.put(c, demand.has(c) ? demand.getDouble(c) : 1.0);
                }
            }
            train.delay = o.getInt("delay");
            if (o.has("special")) {
                train.special = true;
                train.specialFromDay = o.getJSONObject("special").getInt("fromDay");
                train.specialToDay = o.getJSONObject("special").getInt("toDay");
            }
            JSONArray stops = o.getJSONArray("stops");
            for (int s = 0; s < stops.length(); s++) {
                JSONArray stop = stops.getJSONArray(s);
                Station station = stations.get(stop.getString(0));
                if (station == null) {
                    throw new JSONException("Stop " + stop.getString(0) + " of " + number + " is not a known station");
                }
                train.stops.add(new Stop(station, time(stop.getString(1)), time(stop.getString(2)),
                        stop.getInt(3), stop.getInt(4), stop.getInt(5)));
            }
            trains.put(number, train);
        }
        JSONArray cancelled = json.getJSONArray("cancellations");
        for (int i = 0; i < cancelled.length(); i++) {
            JSONObject o = cancelled.getJSONObject(i);
            boolean full = o.has("full") && o.getBoolean("full");
            cancellations.add(new Cancellation(o.getString("train"), o.getInt("startDay"), full,
                    full ? null : o.getString("from"), full ? null : o.getString("to")));
        }
    }

    private static LocalTime time(String text) {
        return text.isEmpty() ? null : LocalTime.parse(text);
    }
}
