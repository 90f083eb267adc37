package in.telvevik.Utils;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class Utils {

    /**
     * A minute count as hours and minutes, without the final unit: 20 gives "20", 135 gives
     * "2h 15". Callers append the "m".
     */
    public static String timeInHour(int minutes) {
        int hours = minutes / 60;
        int rest = minutes % 60;
        if (hours == 0) {
            return String.valueOf(rest);
        }
        return hours + "h " + rest;
    }

    /**
     * Returns the text written in bold letters (the Unicode mathematical bold letters and digits),
     * so it stays bold inside a plain String. Other characters are kept as they are.
     */
    public static String toBold(String text) {
        StringBuilder bold = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c >= 'A' && c <= 'Z') {
                bold.appendCodePoint(0x1D400 + (c - 'A'));
            } else if (c >= 'a' && c <= 'z') {
                bold.appendCodePoint(0x1D41A + (c - 'a'));
            } else if (c >= '0' && c <= '9') {
                bold.appendCodePoint(0x1D7CE + (c - '0'));
            } else {
                bold.append(c);
            }
        }
        return bold.toString();
    }

    /**
     * The address at the location, by reverse geocoding; null when none is found.
     */
    public static Address getCurrentLocationAddress(Context context, Location location) throws IOException {
        Geocoder geocoder = new Geocoder(context, Locale.getDefault());
        List<Address> addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
        if (addresses == null || addresses.isEmpty()) {
            return null;
        }
        return addresses.get(0);
    }

    /**
     * Opens the URL in the app that views it. Callable from a service, hence the new task.
     */
    public static void openURL(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
