/*
 * Calls the singleton TrainClient and RegisterationClient against the in-process server that
 * ServerTest starts once per class. Each client answers through a callback, and the callback only
 * appends to replies. waitFor then runs the main looper until the list reaches the expected size,
 * so each assertion reads replies in call order. The tests cover a train search, a known and an
 * unknown PNR, and a registration followed by a correct and a wrong sign-in.
 */
package in.telvevik.WebUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.preference.PreferenceManager;

import in.telvevik.POJOS.Enquiry;
import in.telvevik.POJOS.Train;
import in.telvevik.ServerTest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import unnamed.LoginCallback;
import unnamed.PnrCallback;
import unnamed.RegistrationCallback;
import unnamed.TrainCallback;

/** The web clients, with the server setting on, reach the replacement server and back. */
public class ClientsTest extends ServerTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Each callback adds exactly one entry, so the size counts the answered calls. JUnit builds a
     * new instance for each test method, so every test starts with an empty list.
     */
    private final ArrayList<Object> replies = new ArrayList<>();

    @Test
    public void trainsBetweenTwoStationsComeBackIntoTheCallback() throws Exception {
        // The journey date is one day after the test runs, formatted as two-digit day, English
        // short month name and four-digit year, so the enquiry is always for a coming day.
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        Enquiry enquiry = new Enquiry();
        enquiry.setFcode("MMCT");
        enquiry.setTcode("NDLS");
        enquiry.setDate_(new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH).format(tomorrow.getTime()));
        TrainClient.getInstance().trainEnquiry(context, enquiry, new TrainCallback() {
            public void trainListCallback(ArrayList<Train> trains) { replies.add(trains); }
            public void noTrainsAvail() { replies.add("none"); }
            public void sockTimeOut() { replies.add("timeout"); }
        });
        // Any of the three callbacks ends the wait. If the answer was "none" or "timeout", the
        // cast below fails with a ClassCastException rather than an assertion.
        waitFor(() -> !replies.isEmpty());
        ArrayList<String> numbers = new ArrayList<>();
        for (Train train : (ArrayList<Train>) replies.get(0)) {
            // Null entries in the returned list are skipped before the numbers are collected.
            if (train != null) numbers.add(train.trainNo);
        }
        // Both checks print the collected numbers as their failure message.
        assertTrue(numbers.toString(), numbers.contains("12951"));
        assertTrue(numbers.toString(), !numbers.contains("12952"));
    }

    @Test
    public void aPnrGivesItsStatusAndAnUnknownOneTheServersMessage() throws Exception {
        // The same callback serves both lookups; the second lookup starts only after the first
        // reply is in, so replies keeps the two answers in order.
        PnrCallback callback = new PnrCallback() {
            public void PnrSuccess(JSONObject status) { replies.add(status); }
            public void PnrFail(String message) { replies.add(message); }
            public void scokTimeout() { replies.add("timeout"); }
        };
        // The first PNR must come back as a JSON status carrying trainno 12951. The unknown one
        // must reach PnrFail with some text other than the timeout marker, so a socket timeout
        // cannot pass as the server's message.
        TrainClient.getInstance().pnrStatus(context, "4521378960", callback);
        waitFor(() -> replies.size() == 1);
        assertEquals("12951", ((JSONObject) replies.get(0)).getString("trainno"));
        TrainClient.getInstance().pnrStatus(context, "1111111111", callback);
        waitFor(() -> replies.size() == 2);
        assertTrue(replies.get(1) instanceof String && !replies.get(1).equals("timeout"));
    }

    @Test
    public void aRegisteredUserSignsInAndAWrongPasswordIsRefused() throws Exception {
        // The station argument uses the same "Name - CODE" form that TrainStatusParser gives
        // station names.
        RegisterationClient.getInstance().registeration(context, "Meera", "Iyer", "meera@telvevik.test", "secret12",
                "Surat - ST", "9876543210", new RegistrationCallback() {
                    public void RegisterSuccess(String data) { replies.add("registered"); }
                    public void RegisterFaailed(String data) { replies.add(data); }
                });
        waitFor(() -> replies.size() == 1);
        assertEquals("registered", replies.get(0));
        LoginCallback login = new LoginCallback() {
            public void LoginSuccess() { replies.add("in"); }
            public void LoginFailed(String message) { replies.add("refused"); }
        };
        RegisterationClient.getInstance().login(context, "meera@telvevik.test", "secret12", login);
        waitFor(() -> replies.size() == 2);
        assertEquals("in", replies.get(1));
        // A sign-in only counts if it also leaves a non-empty loginid in default shared
        // preferences; a missing key reads as the empty default and fails.
        assertTrue(!PreferenceManager.getDefaultSharedPreferences(context).getString("loginid", "").isEmpty());
        // The account still exists because the server lives for the whole class; only the password
        // differs, and the refusal must come through LoginFailed.
        RegisterationClient.getInstance().login(context, "meera@telvevik.test", "wrong", login);
        waitFor(() -> replies.size() == 3);
        assertEquals("refused", replies.get(2));
    }
}
