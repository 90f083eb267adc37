/*
 * Tests the signed-in user's profile, the user's topics and messages, the attachment download, and
 * the paging of a user's topics. Each test first signs a user in through SignInJobTest, and
 * openProfile then opens the profile from the drawer and waits for the server's record. The first
 * test edits and saves the record, photo included, then reads it back in a new activity and logs
 * out. The second test posts a topic with an attachment and follows the topic, message and
 * attachment lists to the post, the board and the download request. The third registers a new
 * user, posts twelve topics, and checks that the list shows twelve distinct titles; storedTopics
 * counts them by querying the server's forum endpoint directly.
 */
package in.telvevik.AFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.support.design.widget.NavigationView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.tangxiaolv.telegramgallery.GalleryActivity;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import in.telvevik.Activity.LoginActivity;
import in.telvevik.Activity.NavigationActivity;
import in.telvevik.Activity.RssDetailActivity;
import in.telvevik.Activity.SignInJobTest;
import in.telvevik.R;
import in.telvevik.ServerTest;
import in.telvevik.WebUtil.ForumClient;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** J23 profile, J24 messages and topics, J25 attachments, for a user signed in on LoginActivity. */
public class ProfileJobsTest extends ServerTest {

    /** Opens the drawer's "profile" and waits for the server's record. */
    static NavigationActivity openProfile() throws Exception {
        NavigationActivity nav = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        ((NavigationView) nav.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.profile, 0);
        // The name field stays empty until the server's record has been shown, so a non-empty name
        // marks the load as done.
        waitFor(() -> text(nav, R.id.txt_usernm).length() > 0);
        return nav;
    }

    /**
     * Reads a TextView from either an Activity or a MaterialDialog; any other owner fails the
     * cast.
     */
    static String text(Object owner, int id) {
        TextView view = owner instanceof Activity ? (TextView) ((Activity) owner).findViewById(id)
                : (TextView) ((MaterialDialog) owner).findViewById(id);
        return view.getText().toString();
    }

    static void type(MaterialDialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    @Test
    public void theProfileShowsTheRecordSavesAnEditAndLogoutReturnsToSignIn() throws Exception {
        SignInJobTest.signIn("ravi@telvevik.test", "train5678");
        NavigationActivity nav = openProfile();
        assertEquals("Ravi Iyer", text(nav, R.id.txt_usernm));
        assertEquals("MAS", text(nav, R.id.txt_userhstn));
        assertEquals("1985-02-11", text(nav, R.id.txt_userdob));
        assertEquals("ravi@telvevik.test", text(nav, R.id.txt_usermail));

        nav.findViewById(R.id.profile_image).performClick();
        // Tapping the photo starts GalleryActivity. The test answers that request itself with an
        // OK result whose "PHOTOS" list holds one path.
        Intent pick = shadowOf(nav).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), pick.getComponent().getClassName());
        // A 41 by 29 picture, so its size can be recognised later on the profile image.
        File photo = TimelineTest.picture(new File(nav.getCacheDir(), "ravi.png"), 41, 29);
        ArrayList<String> photos = new ArrayList<>();
        photos.add(photo.getPath());
        shadowOf(nav).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("PHOTOS", photos));

        // Tapping the name opens the edit dialog, taken as the latest dialog.
        nav.findViewById(R.id.txt_usernm).performClick();
        MaterialDialog edit = (MaterialDialog) ShadowDialog.getLatestDialog();
        type(edit, R.id.add_profile_edit_firstname, "Ravindra");
        type(edit, R.id.add_profile_edit_hstn, "Chennai Central - MAS");
        type(edit, R.id.add_profile_edit_mobile, "9840000099");
        edit.findViewById(R.id.add_prof_radiobtn_female).performClick();
        // Focus on the date field opens the date picker; idling lets it appear before it is looked
        // up.
        edit.findViewById(R.id.add_profile_edit_dob).requestFocus();
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog picker = (DatePickerDialog) nav.getFragmentManager().findFragmentByTag("Datepickerdialog");
        // The picker's month is zero-based, so 1 gives February and the field reads 1986-02-20.
        picker.getOnDateSetListener().onDateSet(picker, 1986, 1, 20);
        assertEquals("1986-02-20", text(edit, R.id.add_profile_edit_dob));
        type(edit, R.id.add_profile_edit_pass, "express42");
        // The confirmation differs from the password, so the first save is refused with a toast
        // and the dialog stays open.
        type(edit, R.id.add_profile_edit_confpass, "express24");
        edit.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("Confirm password", ShadowToast.getTextOfLatestToast());
        type(edit, R.id.add_profile_edit_confpass, "express42");
        edit.getActionButton(DialogAction.POSITIVE).performClick();
        assertFalse(edit.isShowing());
        // The app logs the server's answer to the edit, the saved record.
        waitFor(() -> ShadowLog.getLogsForTag("Json exception").stream().anyMatch(l -> l.msg.contains("Ravindra") && l.msg.contains("\"photo\":true")));

        // A new activity fetches the record again, so these values come from the server rather
        // than from the edit dialog.
        NavigationActivity again = openProfile();
        assertEquals("Ravindra Iyer", text(again, R.id.txt_usernm));
        assertEquals("Chennai Central - MAS", text(again, R.id.txt_userhstn));
        assertEquals("1986-02-20", text(again, R.id.txt_userdob));
        assertEquals("9840000099", text(again, R.id.txt_usermobn));
        // The uploaded picture is recognised by its 41 by 29 size.
        TimelineTest.showsPicture((ImageView) again.findViewById(R.id.profile_image), 41, 29);
        again.findViewById(R.id.txt_usernm).performClick();
        assertTrue(((RadioButton) ((MaterialDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.add_prof_radiobtn_female)).isChecked());

        again.findViewById(R.id.btn_logout).performClick();
        // The default true makes the assert fail if the "authenticated" key is missing, not only
        // if it is true.
        assertFalse(SignInJobTest.prefs().getBoolean("authenticated", true));
        assertEquals(LoginActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertTrue(again.isFinishing());
        // Signing in works with the new password, which shows that the edit reached the server.
        SignInJobTest.signIn("ravi@telvevik.test", "express42");
        assertEquals("Signed in", ShadowToast.getTextOfLatestToast());
    }

    static RecyclerView rows(Fragment fragment, int id) throws Exception {
        RecyclerView list = ((SuperRecyclerView) fragment.getView().findViewById(id)).getRecyclerView();
        // Waits until the adapter has items and the first row is bound, so row() can find position
        // 0.
        waitFor(() -> list.getAdapter().getItemCount() > 0 && list.findViewHolderForAdapterPosition(0) != null);
        return list;
    }

    static View row(RecyclerView list, int position) {
        // Scrolling and then idling makes the list bind a holder at that position, even one
        // further down.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void myTopicsMessagesAndAttachmentsOpenThePostTheBoardAndTheDownload() throws Exception {
        SignInJobTest.signIn("asha@telvevik.test", "rail1234");
        // The file name holds a space; the download destination checked at the end carries an
        // underscore in its place.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "coach b4.jpg");
        Files.write(photo.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF});
        ForumClient.getInstance().addNewTopic(RuntimeEnvironment.getApplication(), "Window seat on 12951",
                "A photo from coach B4.", "11", "", "12951", "MMCT", "NDLS", new ArrayList<>(Arrays.asList(photo.getPath())));
        // The list is only opened once the server holds the third topic of user "1", counting the
        // one just added.
        waitFor(() -> storedTopics("1") == 3);
        NavigationActivity nav = openProfile();
        FragmentManager fm = nav.getSupportFragmentManager();

        nav.findViewById(R.id.btn_usertopics).performClick();
        RecyclerView topics = rows(fm.findFragmentById(R.id.main_fragment_container), R.id.messages_rv);
        assertEquals(3, topics.getAdapter().getItemCount());
        assertTrue(((TextView) row(topics, 0).findViewById(R.id.txt_title)).getText().toString().contains("Window seat on 12951"));
        // Row 1 must open RssDetailActivity with the topic id and title of that row.
        row(topics, 1).performClick();
        Intent post = shadowOf(nav).getNextStartedActivity();
        assertEquals(RssDetailActivity.class.getName(), post.getComponent().getClassName());
        assertEquals("501", post.getStringExtra("topicid"));
        assertEquals("Food on 12951 lately", post.getStringExtra("keyTitle"));

        // Back to the profile before its messages button is used.
        nav.onBackPressed();
        nav.findViewById(R.id.btn_usermsgs).performClick();
        RecyclerView messages = rows(fm.findFragmentById(R.id.main_fragment_container), R.id.messages_rv);
        assertEquals(1, messages.getAdapter().getItemCount());
        // The title of a message opens TOpicFragment in main_fragment_area.
        row(messages, 0).findViewById(R.id.txt_title).performClick();
        assertTrue(fm.findFragmentById(R.id.main_fragment_area) instanceof TOpicFragment);

        nav.onBackPressed();
        nav.onBackPressed();
        nav.findViewById(R.id.btn_talkToEngg).performClick();
        // btn_talkToEngg leads to the attachment list in frame_container, which holds the one file
        // posted above.
        RecyclerView files = rows(fm.findFragmentById(R.id.frame_container), R.id.recia);
        assertEquals(1, files.getAdapter().getItemCount());
        row(files, 0).performClick();
        // The tap queues a download; the first request must point at the server's attachment path.
        DownloadManager.Request download = shadowOf((DownloadManager) nav.getSystemService(Context.DOWNLOAD_SERVICE)).getRequest(0);
        assertTrue(shadowOf(download).getUri().toString().startsWith(server.url() + "/fr/attachment/"));
        assertTrue(shadowOf(download).getDestination().toString().endsWith("coach_b4.jpg"));
    }

    @Test
    public void twelveTopicsComeAsTwoPagesWithoutRepeats() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The first tap on btn_register comes before the form is filled, and the second after it,
        // submitting the registration.
        login.findViewById(R.id.btn_register).performClick();
        int[] fields = {R.id.login_email, R.id.login_password, R.id.login_first_name, R.id.login_last_name, R.id.login_home_station, R.id.login_mobile};
        String[] values = {"neha@telvevik.test", "coupe123", "Neha", "Das", "Howrah Jn - HWH", "9830000003"};
        for (int i = 0; i < fields.length; i++) ((TextView) login.findViewById(fields[i])).setText(values[i]);
        login.findViewById(R.id.btn_register).performClick();
        // Registration is finished when LoginActivity finishes itself.
        waitFor(login::isFinishing);
        for (int i = 1; i <= 12; i++) {
            ForumClient.getInstance().addNewTopic(RuntimeEnvironment.getApplication(), "Question " + i, "Text " + i, "12", "", "", "", "", null);
        }
        // The new user's id, stored as "loginid" in the default preferences, is what the server
        // pages by.
        String user = PreferenceManager.getDefaultSharedPreferences(login).getString("loginid", "");
        waitFor(() -> storedTopics(user) == 12);
        NavigationActivity nav = openProfile();
        nav.findViewById(R.id.btn_usertopics).performClick();
        RecyclerView topics = rows(nav.getSupportFragmentManager().findFragmentById(R.id.main_fragment_container), R.id.messages_rv);
        // The list first shows a partial count, so the wait goes on until all twelve topics have
        // loaded.
        waitFor(() -> topics.getAdapter().getItemCount() == 12);
        java.util.Set<String> titles = new java.util.HashSet<>();
        for (int i = 0; i < 12; i++) titles.add(((TextView) row(topics, i).findViewById(R.id.txt_title)).getText().toString());
        // A set holds each title once, so twelve distinct titles across the two pages show that no
        // topic repeated.
        assertEquals(12, titles.size());
    }

    /** How many topics the server holds for the user: its two pages of ten, asked directly. */
    private static int storedTopics(String user) throws Exception {
        // Sums the two pages of the server's answer: a page of ten and a page of two give 12.
        int count = 0;
        for (int page = 1; page <= 2; page++) {
            String body = post(server.url() + "/andapp/forums.php", "request=getUserTopics&userid=" + user + "&page=" + page).trim();
            // A body that is not a JSON array counts as zero topics for that page.
            count += body.startsWith("[") ? new org.json.JSONArray(body).length() : 0;
        }
        return count;
    }
}
