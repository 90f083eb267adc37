/*
 * Part of the replacement server (stubs/server), a stand-in for the app's web services: it is not
 * the real service, only what the app's own calls need.
 */
package in.telvevik.server;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.MonthDay;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.format.DateTimeParseException;
import java.util.Locale;

/** The date and time texts the app sends and reads. */
final class Dates {
    static final DateTimeFormatter DD_MMM_YYYY_DASH = pattern("dd-MMM-yyyy");
    static final DateTimeFormatter DD_MMM_YYYY = pattern("dd MMM yyyy");
    static final DateTimeFormatter DD_MMM_COMMA_YYYY = pattern("dd MMM, yyyy");
    static final DateTimeFormatter DD_MM_YYYY = pattern("dd-MM-yyyy");
    static final DateTimeFormatter ISO = pattern("yyyy-MM-dd");
    static final DateTimeFormatter HH_MM = pattern("HH:mm");
    static final DateTimeFormatter HH_MM_A = pattern("hh:mm a");
    static final DateTimeFormatter TIME_DAY = pattern("HH:mm, dd MMM");
    static final DateTimeFormatter POSTED = pattern("yyyy-MM-dd HH:mm:ss");

    private static final DateTimeFormatter[] FULL_DATES = {
            DD_MMM_YYYY_DASH, DD_MMM_YYYY, DD_MMM_COMMA_YYYY, DD_MM_YYYY, ISO, pattern("d-MMM-yyyy"), pattern("dd/MM/yyyy")};
    private static final DateTimeFormatter[] DAY_MONTH = {pattern("MMM-dd"), pattern("dd-MMM"), pattern("MMM dd"), pattern("dd MMM")};

    private Dates() {
    }

    private static DateTimeFormatter pattern(String pattern) {
        return new DateTimeFormatterBuilder().parseCaseInsensitive().appendPattern(pattern).toFormatter(Locale.US);
    }

    /**
     * Reads any of the app's date texts. A day and month without a year ("Jan-05") is the next such
     * day from yesterday on. Returns null when the text is empty or unreadable.
     */
    static LocalDate parse(String text, LocalDate today) {
        if (text == null) {
            return null;
        }
        String t = text.trim().replace("\"", "");
        if (t.isEmpty()) {
            return null;
        }
        for (DateTimeFormatter f : FULL_DATES) {
            try {
                return LocalDate.parse(t, f);
            } catch (DateTimeParseException e) {
                // next form
            }
        }
        for (DateTimeFormatter f : DAY_MONTH) {
            try {
                MonthDay md = MonthDay.parse(t, f);
                LocalDate date = md.atYear(today.getYear());
                if (date.isBefore(today.minusDays(1))) {
                    date = md.atYear(today.getYear() + 1);
                }
                return date;
            } catch (DateTimeParseException e) {
                // next form
            }
        }
        return null;
    }

    static String format(LocalDate date, DateTimeFormatter f) {
        return date.format(f);
    }

    static String format(LocalDateTime time, DateTimeFormatter f) {
        return time.format(f);
    }

    /** "HH:mm" of a duration in minutes, hours not wrapped at 24. */
    static String duration(long minutes) {
        return String.format(Locale.US, "%02d:%02d", minutes / 60, minutes % 60);
    }
}
