package in.telvevik.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Date formatting helpers.
 */
public class TimeUtils {

    public static String getTime(long millis, SimpleDateFormat format) {
        return format.format(new Date(millis));
    }

    public static String getCurrentTimeInString(SimpleDateFormat format) {
        return format.format(new Date());
    }

    /**
     * Formats in the device's default locale, the same one a SimpleDateFormat made from the
     * pattern parses with.
     */
    public static String dtFormat(Date date, String pattern) {
        return new SimpleDateFormat(pattern).format(date);
    }
}
