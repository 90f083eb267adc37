/*
 * Drives LoginActivity's sign-in and registration through its fields and buttons and reads the
 * outcome from the latest toast and the default shared preferences. Server calls finish off the
 * main thread, so tests wait for a toast or for the activity to finish. prefs() and signIn() are
 * public and static because other test classes reuse them. The last test points the "server"
 * preference at a local HttpServer to script failing replies.
 */
package in.telvevik.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.TextView;

import in.telvevik.AFragment.ProfileFragment;
import in.telvevik.R;
import in.telvevik.ServerTest;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J28: sign-in and registration on LoginActivity against the replacement server. */
public class SignInJobTest extends ServerTest {

    /**
     * The default shared preferences, which hold "authenticated", "loginid", "server" and the
     * other keys these tests read.
     */
    public static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /**
     * Sets the text only; no focus change or key event happens.
     */
    static void type(LoginActivity login, int id, String text) {
        ((TextView) login.findViewById(id)).setText(text);
    }

    /** Types the email and password and taps "Sign in"; waits for the server when it is asked. */
    public static LoginActivity signIn(String email, String password) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.login_email, email);
        type(login, R.id.login_password, password);
        // Cleared first so the wait below cannot end on a toast from an earlier attempt.
        ShadowToast.reset();
        login.findViewById(R.id.btn_sign_in).performClick();
        // Every path in these tests ends in a toast, whether the refusal is local or comes from
        // the server.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return login;
    }

    /**
     * The first register tap only reveals the extra fields and the second submits them; on success
     * the screen finishes, shows "Signed in" and stores authenticated with a non-empty loginid,
     * after which the drawer's profile item opens ProfileFragment.
     */
    @Test
    public void aNewUserRegistersIsSignedInAndTheProfileOpens() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View fields = login.findViewById(R.id.login_register_fields);
        assertEquals(View.GONE, fields.getVisibility());
        login.findViewById(R.id.btn_register).performClick();
        assertEquals(View.VISIBLE, fields.getVisibility());
        type(login, R.id.login_email, "kiran@telvevik.test");
        type(login, R.id.login_password, "platform9");
        type(login, R.id.login_first_name, "Kiran");
        type(login, R.id.login_last_name, "Rao");
        type(login, R.id.login_home_station, "Surat - ST");
        type(login, R.id.login_mobile, "9812345678");
        login.findViewById(R.id.btn_register).performClick();
        waitFor(login::isFinishing);
        assertEquals("Signed in", ShadowToast.getTextOfLatestToast());
        assertTrue(prefs().getBoolean("authenticated", false));
        assertFalse(prefs().getString("loginid", "").isEmpty());

        NavigationActivity nav = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        ((NavigationView) nav.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.profile, 0);
        assertTrue(nav.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof ProfileFragment);
    }

    @Test
    public void emptyFieldsAWrongPasswordAndATakenEmailAreRefusedWithTheServersMessage() throws Exception {
        // A one-space password counts as empty and is refused with the local message.
        signIn("asha@telvevik.test", " ");
        assertEquals("Enter your email and password", ShadowToast.getTextOfLatestToast());
        LoginActivity login = signIn("asha@telvevik.test", "rail9999");
        assertEquals("Wrong email or password", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        assertFalse(prefs().getBoolean("authenticated", false));

        // The first tap reveals the fields; with them blank the second is refused with "Fill in
        // every field".
        login.findViewById(R.id.btn_register).performClick();
        type(login, R.id.login_password, "rail1234");
        login.findViewById(R.id.btn_register).performClick();
        assertEquals("Fill in every field", ShadowToast.getTextOfLatestToast());
        type(login, R.id.login_first_name, "Asha");
        type(login, R.id.login_last_name, "Menon");
        type(login, R.id.login_home_station, "Vadodara Jn - BRC");
        type(login, R.id.login_mobile, "9800000001");
        // Cleared so the wait ends on the server's answer, not on the earlier local refusal.
        ShadowToast.reset();
        login.findViewById(R.id.btn_register).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("This email is already registered", ShadowToast.getTextOfLatestToast());
        assertFalse(prefs().getBoolean("authenticated", false));
    }

    @Test
    public void aServerErrorOrABadReplyIsToldAndTheScreenStays() throws Exception {
        // Each row is the status, the body and the toast expected: a JSON error body shows its
        // "message", a body that is not an error object is shown as it stands, and a 200 without
        // the expected fields gives "Please try again!".
        String[][] replies = {{"503", "{\"status\":\"ERROR\",\"message\":\"Down for maintenance\"}", "Down for maintenance"},
                {"500", "[\"busy\"]", "[\"busy\"]"}, {"404", "Not found", "Not found"}, {"200", "{\"data\":\"garbled\"}", "Please try again!"}};
        // A one-element array, because a local captured by the handler lambda must be effectively
        // final while the loops swap in each reply.
        String[][] answer = new String[1][]; // HTTP status, body, the message shown
        // Port 0 takes any free port; a backlog of 0 uses the system default.
        HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        failing.createContext("/", exchange -> {
            byte[] body = answer[0][1].getBytes("UTF-8");
            // The length is the byte count of the UTF-8 body, which the header must match.
            exchange.sendResponseHeaders(Integer.parseInt(answer[0][0]), body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        failing.start();
        prefs().edit().putString("server", "http://127.0.0.1:" + failing.getAddress().getPort()).commit();
        LoginActivity login = null;
        // Sign-in is tried with the first two replies only; registration is tried with all four.
        for (int i = 0; i < 2; i++) {
            answer[0] = replies[i];
            login = signIn("asha@telvevik.test", "rail1234");
            assertEquals(replies[i][2], ShadowToast.getTextOfLatestToast());
        }
        login.findViewById(R.id.btn_register).performClick();
        type(login, R.id.login_first_name, "Asha");
        type(login, R.id.login_last_name, "Menon");
        type(login, R.id.login_home_station, "Vadodara Jn - BRC");
        type(login, R.id.login_mobile, "9800000001");
        for (String[] reply : replies) {
            answer[0] = reply;
            ShadowToast.reset();
            login.findViewById(R.id.btn_register).performClick();
            waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals(reply[2], ShadowToast.getTextOfLatestToast());
        }
        // No failing reply finishes the screen.
        assertFalse(login.isFinishing());
        // Stops at once, without waiting for open exchanges.
        failing.stop(0);
    }
}
