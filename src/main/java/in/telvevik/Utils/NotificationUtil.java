package in.telvevik.Utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.google.firebase.messaging.RemoteMessage;

import in.telvevik.Activity.NavigationActivity;
import in.telvevik.R;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The notifications posted for push messages.
 */
public class NotificationUtil {

    private static final String CHANNEL_ID = "updates";

    /**
     * A text notification that opens target when tapped. The summary shows under the expanded
     * text.
     */
    public static void notification(Context context, Intent target, int notificationId, String title, String message, String summary) {
        NotificationCompat.Builder builder = builder(context, notificationId, title, message, target)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message).setSummaryText(summary));
        notify(context, notificationId, builder);
    }

    /**
     * A notification with a big picture, which opens the app when tapped.
     */
    public static void notification(Context context, Bitmap picture, String title, String message, String summary) {
        int notificationId = title.hashCode();
        NotificationCompat.Builder builder = builder(context, notificationId, title, message, new Intent(context, NavigationActivity.class))
                .setLargeIcon(picture)
                .setStyle(new NotificationCompat.BigPictureStyle().bigPicture(picture).setSummaryText(summary));
        notify(context, notificationId, builder);
    }

    /**
     * The status of a PNR: its train, route and date, and one line per passenger. A tap opens the
     * PNR screen with the number. Each PNR keeps its own notification.
     */
    public static void displayPNRNotification(String pnr, Context context, JSONObject pnrStatus) {
        String journey = pnrStatus.optString("trainno") + " " + pnrStatus.optString("trainname")
                + ", " + pnrStatus.optString("fromcode") + " - " + pnrStatus.optString("tocode")
                + ", " + pnrStatus.optString("dateofjourney");
        NotificationCompat.InboxStyle style = new NotificationCompat.InboxStyle().setSummaryText(journey);
        JSONArray passengers = pnrStatus.optJSONArray("status");
        String firstStatus = "";
        if (passengers != null) {
            for (int i = 0; i < passengers.length(); i++) {
                JSONObject passenger = passengers.optJSONObject(i);
                if (passenger != null) {
                    String line = "Passenger " + (i + 1) + ": " + passenger.optString("cstatus");
                    style.addLine(line);
                    if (i == 0) {
                        firstStatus = line;
                    }
                }
            }
        }
        Intent target = new Intent(Intent.ACTION_VIEW, Uri.parse("trainapp.example/andapp/pnr-status"), context, NavigationActivity.class);
        target.putExtra("pnr", pnr);
        int notificationId = pnr.hashCode();
        NotificationCompat.Builder builder = builder(context, notificationId, "PNR " + pnr, firstStatus.isEmpty() ? journey : firstStatus, target)
                .setStyle(style);
        notify(context, notificationId, builder);
    }

    /**
     * A link message: its title and message, and a tap opens its link.
     */
    public static void createNotification(Context context, RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        String link = data.get(Constants.LINK);
        Intent target = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        int notificationId = link.hashCode();
        NotificationCompat.Builder builder = builder(context, notificationId, data.get(Constants.TITLE), data.get(Constants.MESSAGE), target)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(data.get(Constants.MESSAGE)));
        notify(context, notificationId, builder);
    }

    /**
     * The notification id is also the request code of the tap's PendingIntent, so notifications
     * whose targets differ only in extras keep their own.
     */
    private static NotificationCompat.Builder builder(Context context, int notificationId, String title, String message, Intent target) {
        target.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationId, target, PendingIntent.FLAG_UPDATE_CURRENT);
        return new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
    }

    private static void notify(Context context, int notificationId, NotificationCompat.Builder builder) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // From Android O on, a notification shows only in a channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Updates", NotificationManager.IMPORTANCE_DEFAULT));
        }
        manager.notify(notificationId, builder.build());
    }
}
