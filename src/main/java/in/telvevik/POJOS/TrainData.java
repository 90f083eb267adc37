package in.telvevik.POJOS;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The filters of the train list's filter sheet. The list may hold nulls (ad rows); the filters
 * leave them out.
 */
public class TrainData {

    private final ArrayList<Train> trains;

    public TrainData(ArrayList<Train> trains) {
        this.trains = trains;
    }

    public List<Train> getAllTrains() {
        return new ArrayList<>(trains);
    }

    /**
     * Keeps the trains that have the class named by the label ("1A", "SL", ...).
     */
    public List<Train> getClassFilteredTrains(String cls, List<Train> list) {
        List<Train> out = new ArrayList<>();
        for (Train train : list) {
            if (train != null && "1".equals(classFlag(train, cls.trim().toUpperCase())))
                out.add(train);
        }
        return out;
    }

    private static String classFlag(Train train, String cls) {
        switch (cls) {
            case "1A": return train.cls_1a;
            case "2A": return train.cls_2a;
            case "3A": return train.cls_3a;
            case "3E": return train.cls_3e;
            case "FC": return train.cls_fc;
            case "CC": return train.cls_cc;
            case "SL": return train.cls_sl;
            case "2S": return train.cls_2s;
            default: return null;
        }
    }

    /**
     * "Daily" keeps the trains that run every day; "Stop" sorts by the number of stops and
     * "Duration" by the travel time ("hh:mm"), fewest and shortest first.
     */
    public List<Train> getRadioFilteredTrains(String rbtn, List<Train> list) {
        List<Train> out = new ArrayList<>();
        for (Train train : list) {
            if (train == null) continue;
            if (!rbtn.contains("Daily") || runsDaily(train))
                out.add(train);
        }
        if (rbtn.contains("Stop")) {
            Collections.sort(out, new Comparator<Train>() {
                @Override
                public int compare(Train a, Train b) {
                    return Integer.compare(a.stops, b.stops);
                }
            });
        } else if (rbtn.contains("Duration")) {
            Collections.sort(out, new Comparator<Train>() {
                @Override
                public int compare(Train a, Train b) {
                    return Integer.compare(minutes(a.travelTime), minutes(b.travelTime));
                }
            });
        }
        return out;
    }

    private static boolean runsDaily(Train train) {
        String[] days = {train.mon, train.tue, train.wed, train.thu, train.fri, train.sat, train.sun};
        for (String day : days) {
            if (!"1".equals(day)) return false;
        }
        return true;
    }

    private static int minutes(String hhmm) {
        try {
            String[] parts = hhmm.trim().split(":");
            return Integer.parseInt(parts[0].trim()) * 60 + (parts.length > 1 ? Integer.parseInt(parts[1].trim()) : 0);
        } catch (RuntimeException e) {
            return Integer.MAX_VALUE;
        }
    }
}
