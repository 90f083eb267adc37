/*
 * Part of the replacement server (stubs/server), a stand-in for the app's web services: it is not
 * the real service, only what the app's own calls need.
 */
package in.telvevik.server;

import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;

/**
 * One run of a train from its start date: scheduled and expected times at each stop (the train's
 * delay builds up with distance), and where it is at a given moment.
 */
final class Run {
    final RailData.Train train;
    final LocalDate start;
    final LocalDateTime now;
    final RailData.Cancellation cancellation;
    final LocalDateTime[] schArr;
    final LocalDateTime[] schDep;
    final LocalDateTime[] actArr;
    final LocalDateTime[] actDep;
    final int[] delay;
    /** The last stop the run reaches: the destination, or where a partial cancellation begins. */
    final int lastStop;

    Run(RailData.Train train, LocalDate start, LocalDateTime now, RailData.Cancellation cancellation) {
        this.train = train;
        this.start = start;
        this.now = now;
        this.cancellation = cancellation;
        int n = train.stops.size();
        schArr = new LocalDateTime[n];
        schDep = new LocalDateTime[n];
        actArr = new LocalDateTime[n];
        actDep = new LocalDateTime[n];
        delay = new int[n];
        int total = train.destination().km;
        LocalDateTime previous = null;
        for (int i = 0; i < n; i++) {
            RailData.Stop stop = train.stops.get(i);
            LocalDate day = start.plusDays(stop.day - 1);
            delay[i] = total == 0 ? 0 : (int) Math.round((double) train.delay * stop.km / total);
            if (stop.arrival != null) {
                schArr[i] = day.atTime(stop.arrival);
                actArr[i] = schArr[i].plusMinutes(delay[i]);
                previous = schArr[i];
            }
            if (stop.departure != null) {
                LocalDateTime dep = day.atTime(stop.departure);
                if (previous != null && dep.isBefore(previous)) {
                    dep = dep.plusDays(1);
                }
                schDep[i] = dep;
                actDep[i] = dep.plusMinutes(delay[i]);
            }
        }
        int last = n - 1;
        if (cancellation != null && !cancellation.full) {
            int from = train.indexOf(cancellation.from);
            if (from >= 0) {
                last = from;
            }
        }
        lastStop = last;
    }

    boolean fullyCancelled() {
        return cancellation != null && cancellation.full;
    }

    boolean partlyCancelled() {
        return cancellation != null && !cancellation.full;
    }

    boolean started() {
        return !now.isBefore(actDep[0]);
    }

    boolean reached() {
        return !now.isBefore(actArr[lastStop]);
    }

    boolean arrived(int i) {
        if (i > lastStop || !started()) {
            return false;
        }
        return i == 0 || !now.isBefore(actArr[i]);
    }

    boolean departed(int i) {
        return i < lastStop && actDep[i] != null && !now.isBefore(actDep[i]);
    }

    /** The last stop reached, the source before the start. */
    int current() {
        int current = 0;
        for (int i = 0; i <= lastStop; i++) {
            if (arrived(i)) {
                current = i;
            }
        }
        return current;
    }

    /** Kilometres from the source at this moment, between stops by the share of time gone. */
    int position() {
        int i = current();
        if (!departed(i) || i + 1 > lastStop) {
            return train.stops.get(i).km;
        }
        long leg = Duration.between(actDep[i], actArr[i + 1]).getSeconds();
        long gone = Duration.between(actDep[i], now).getSeconds();
        int from = train.stops.get(i).km;
        int to = train.stops.get(i + 1).km;
        return leg <= 0 ? to : (int) (from + (to - from) * Math.min(1.0, (double) gone / leg));
    }

    /** running, not_started, reached, cancelled or partcancelled. */
    String statusCode() {
        if (fullyCancelled()) {
            return "cancelled";
        }
        if (!started()) {
            return "not_started";
        }
        if (partlyCancelled()) {
            return "partcancelled";
        }
        return reached() ? "reached" : "running";
    }

    /** The expected time at a stop: arrival, or departure at the source. */
    LocalDateTime expectedAt(int i) {
        return actArr[i] != null ? actArr[i] : actDep[i];
    }
}
