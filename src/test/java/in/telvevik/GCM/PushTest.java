/*
 * Feeds RemoteMessages to GcmMessageHandler and reads back what the shadow NotificationManager
 * holds: titles, content text, big picture and the intent each tap would send. Data messages carry
 * JSON under "message" whose msg_type picks a plain, PNR status or picture notification, while a
 * "link" message either notifies or, with notify "false", starts the view at once. The last test
 * runs a token refresh, finds the registration service it queued, runs it against the server and
 * waits for a logged success.
 */
package in.telvevik.GCM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import in.telvevik.Activity.NavigationActivity;
import in.telvevik.ServerTest;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** Push messages become notifications; a new token is stored and registered with the server. */
public class PushTest extends ServerTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private void deliver(RemoteMessage message) {
        // A fresh service per message, created so onMessageReceived runs with a context.
        Robolectric.buildService(GcmMessageHandler.class).create().get().onMessageReceived(message);
    }

    private static RemoteMessage json(String payload) {
        return new RemoteMessage.Builder("app").addData("message", payload).build();
    }

    private List<Notification> posted() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private Notification titled(String title) {
        // Throws NoSuchElementException when no notification has the title; valueOf turns a null
        // title into "null".
        return posted().stream().filter(n -> title.equals(String.valueOf(shadowOf(n).getContentTitle()))).findFirst().get();
    }

    private static Intent opens(Notification n) {
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    @Test
    public void eachKindOfMessagePostsItsNotification() throws Exception {
        deliver(json("{\"msg_type\":1,\"class_name\":\"in.telvevik.Activity.NavigationActivity\","
                + "\"msg\":[\"New trains\",\"Two new Shatabdis from Monday\",\"Timetable\"]}"));
        // Type 2: the title is built from the pnr, and the text from the first passenger's current
        // status, "RAC 3".
        deliver(json("{\"msg_type\":2,\"pnrstatus\":{\"pnr\":\"4521378960\",\"trainno\":\"12951\","
                + "\"trainname\":\"Rajdhani\",\"fromcode\":\"MMCT\",\"tocode\":\"NDLS\",\"dateofjourney\":\"19 Dec, 2026\","
                + "\"status\":[{\"pstatus\":\"W/L 12,GNWL\",\"cstatus\":\"RAC 3\"}]}}"));
        // The image is fetched from its address and read as a stream, as a download of any type is
        // on a device (a JVM would hand back a java.awt image for a type it knows as an image).
        File image = File.createTempFile("push", ".bin");
        Files.copy(Paths.get("src/main/res/drawable/ic_tab_pnr.png"), image.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        // toURI gives a file: address, fetched through the same path as a remote image.
        deliver(json("{\"msg_type\":3,\"img_url\":\"" + image.toURI() + "\",\"msg\":[\"Monsoon timetable\",\"Konkan trains slow down\",\"News\"]}"));
        deliver(new RemoteMessage.Builder("app").addData("link", "https://app.example/pnr-status")
                .addData("notify", "true").addData("title", "Check your PNR").addData("message", "Charts are out").build());

        // Four messages delivered, four notifications posted.
        assertEquals(4, posted().size());
        Notification plain = titled("New trains"), pnr = titled("PNR 4521378960");
        Notification picture = titled("Monsoon timetable"), link = titled("Check your PNR");
        assertEquals(NavigationActivity.class.getName(), opens(plain).getComponent().getClassName());
        assertEquals("Passenger 1: RAC 3", shadowOf(pnr).getContentText());
        assertEquals("4521378960", opens(pnr).getStringExtra("pnr"));
        assertNotNull(shadowOf(picture).getBigPicture());
        assertEquals("https://app.example/pnr-status", opens(link).getDataString());
    }

    @Test
    public void aLinkWithoutNotifyOpensAtOnceAndBadMessagesPostNothing() {
        // With notify "false" nothing is posted; the link is started on the application directly.
        deliver(new RemoteMessage.Builder("app").addData("link", "https://app.example/news").addData("notify", "false").build());
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://app.example/news", opened.getDataString());

        // An unknown class, unparsable JSON, an unknown type and a message without data must each
        // post nothing.
        deliver(json("{\"msg_type\":1,\"class_name\":\"in.telvevik.NoSuchScreen\",\"msg\":[\"a\",\"b\",\"c\"]}"));
        deliver(json("not json"));
        deliver(json("{\"msg_type\":9}"));
        deliver(new RemoteMessage.Builder("app").build()); // a notification-only message: no data
        assertTrue(posted().isEmpty());
    }

    @Test
    public void aNewTokenIsStoredAndTheDeviceRegistered() throws Exception {
        Robolectric.buildService(MyInstanceIDListenerService.class).create().get().onTokenRefresh();
        String token = FirebaseInstanceId.getInstance().getToken();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("GCM", false));
        assertEquals(token, PreferenceManager.getDefaultSharedPreferences(app).getString("GCM_KEY", ""));

        Intent started;
        // Skips other services queued by the refresh until RegistrationIntentService; if the queue
        // runs dry the null intent throws.
        do {
            started = shadowOf(app).getNextStartedService();
        } while (!started.getComponent().getClassName().equals(RegistrationIntentService.class.getName()));
        // Runs the service with flags 0 and start id 1, as a start of the service would.
        Robolectric.buildService(RegistrationIntentService.class, started).create().startCommand(0, 1);
        // The service logs the server's reply under this tag; the wait ends once a logged reply
        // has status SUCCESS.
        waitFor(() -> ShadowLog.getLogsForTag("Json exception").stream().anyMatch(l -> l.msg.contains("\"status\":\"SUCCESS\"")));
    }
}
