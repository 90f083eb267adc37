/*
 * Drives NavigationActivity under Robolectric to check the shell features reached from its drawer
 * and its start-up: the invite share intent, the font setting reaching article HTML, the privacy
 * slide, the update dialog, the permission prompt and the rate prompt. Each test builds fresh
 * activities with start(), then reads back started intents, shown dialogs and the default shared
 * preferences through SignInJobTest.prefs(). A test that needs a remote config value writes it
 * into the FirebaseRemoteConfig defaults map by reflection before the start that reads it. Dialogs
 * pile up in ShadowDialog across starts, so tests reset it or search for one still showing.
 */
package in.telvevik.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.preference.ListPreference;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import in.telvevik.AFragment.CustomSlide;
import in.telvevik.R;
import in.telvevik.ServerTest;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** J26 invite, J27 settings, and the start-up shell: privacy slide, update, permissions, rating, ads. */
public class ShellJobsTest extends ServerTest {

    /**
     * setup() runs create, start, resume and visible, so start-up dialogs and fragments already
     * exist when this returns.
     */
    private static NavigationActivity start() {
        return Robolectric.buildActivity(NavigationActivity.class).setup().get();
    }

    /**
     * Fires the menu item through the drawer's menu as a tap would, so the activity's own item
     * handler runs.
     */
    private static void drawer(NavigationActivity nav, int item) {
        ((NavigationView) nav.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
    }

    /** What the remote config service answers for a key (the stand-in serves its defaults map). */
    @SuppressWarnings("unchecked")
    private static void remoteConfig(String key, String value) throws Exception {
        // Reads the private field "defaults" of the singleton; the put below makes the next
        // start() see the value for the key, and a missing field throws NoSuchFieldException.
        Field defaults = FirebaseRemoteConfig.class.getDeclaredField("defaults");
        defaults.setAccessible(true);
        ((Map<String, String>) defaults.get(FirebaseRemoteConfig.getInstance())).put(key, value);
    }

    /**
     * Returns the first dialog that is still showing and holds a view with the id, or null;
     * dismissed dialogs stay in the shown list, hence the isShowing check, and the view id tells
     * one start-up dialog from another.
     */
    private static Dialog shownWith(int viewId) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(viewId) != null) return dialog;
        }
        return null;
    }

    /**
     * The share item must start an ACTION_SEND intent for result with request code 9090, whose
     * text joins the message and the link with a newline.
     */
    @Test
    public void inviteOpensTheShareIntentWithTheMessageAndLink() {
        NavigationActivity nav = start();
        drawer(nav, R.id.share);
        ShadowActivity.IntentForResult invite = shadowOf(nav).getNextStartedActivityForResult();
        assertEquals(9090, invite.requestCode);
        assertEquals(Intent.ACTION_SEND, invite.intent.getAction());
        assertEquals("Download this app to get all the latest updates for Indian Railways\nhttps://app.example/invite",
                invite.intent.getStringExtra(Intent.EXTRA_TEXT));
    }

    /**
     * The font summary starts as "Abel"; picking the entry at position 2 must make it "Roboto" in
     * both the summary and the stored preference, and then in an article's HTML.
     */
    @Test
    public void settingsChangeTheFontThatTheArticleTextReads() throws Exception {
        NavigationActivity nav = start();
        drawer(nav, R.id.settings);
        ShadowActivity.IntentForResult opened = shadowOf(nav).getNextStartedActivityForResult();
        assertEquals(SettingsActivity.class.getName(), opened.intent.getComponent().getClassName());
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, opened.intent).setup().get();
        ListPreference font = (ListPreference) settings.findPreference("font");
        assertEquals("Abel", font.getSummary());
        // Clicking row 0 of the settings list opens the font preference's choice dialog.
        shadowOf(settings.getListView()).performItemClick(0);
        ListView fonts = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        fonts.performItemClick(null, 2, fonts.getItemIdAtPosition(2));
        // The preference closes its dialog from a runnable posted on the dialog's window, which
        // Robolectric never attaches: close it as that runnable does.
        ShadowDialog.getLatestDialog().dismiss();
        // Running the queued main-looper work lets the new value reach the summary and the
        // preferences before they are read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("Roboto", font.getSummary());
        assertEquals("Roboto", SignInJobTest.prefs().getString("font", ""));
        // The thread of each bind's font request ends once the request has run.
        waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().equals("fonts")));

        // Building the article screen with these extras applies the saved font to the HTML it
        // loads into its WebView.
        Intent article = new Intent(nav, RssDetailActivity.class).putExtra("keyTitle", "Fog delays")
                .putExtra("keyDescription", "Trains run late.").putExtra("topicid", "101").putExtra("type", "news");
        RssDetailActivity detail = Robolectric.buildActivity(RssDetailActivity.class, article).setup().get();
        // The HTML passed to loadDataWithBaseURL; the assertion prints the whole page when the
        // font rule is missing.
        String page = shadowOf((WebView) detail.findViewById(R.id.description)).getLastLoadDataWithBaseURL().data;
        assertTrue(page, page.contains("font-family: 'Roboto'"));
    }

    /**
     * With "privacy_policy" removed the start-up shows the slide; checking its box stores
     * "Accepted" and removes the slide, and a later start adds none.
     */
    @Test
    public void thePrivacySlideShowsUntilItsBoxIsChecked() {
        SignInJobTest.prefs().edit().remove("privacy_policy").commit();
        NavigationActivity nav = start();
        CustomSlide slide = null;
        // The slide is found by type among the activity's fragments; if none is there, slide stays
        // null and the next assertion throws.
        for (Fragment f : nav.getSupportFragmentManager().getFragments()) {
            if (f instanceof CustomSlide) slide = (CustomSlide) f;
        }
        assertTrue(slide.getDialog().isShowing());
        ((CheckBox) slide.getView().findViewById(R.id.checkbox_accept)).performClick();
        // Lets the fragment removal commit before isAdded is checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("Accepted", SignInJobTest.prefs().getString("privacy_policy", ""));
        assertFalse(slide.isAdded());
        // A second activity, started with the preference now set, must hold no CustomSlide among
        // its fragments.
        for (Fragment f : start().getSupportFragmentManager().getFragments()) {
            assertFalse(f instanceof CustomSlide);
        }
    }

    /**
     * Without the key no update dialog shows; with "UpdateAvailable" set to true, tapping
     * update_now opens the store link and stores "update" as true, after which a start shows the
     * dialog no more although the key is still true.
     */
    @Test
    public void theUpdateDialogShowsWhenOneIsAvailableUntilItIsAnswered() throws Exception {
        start();
        assertNull(shownWith(R.id.update_now));
        remoteConfig("UpdateAvailable", "true");
        NavigationActivity nav = start();
        shownWith(R.id.update_now).findViewById(R.id.update_now).performClick();
        assertEquals("market://details?id=in.telvevik", shadowOf(nav).getNextStartedActivity().getDataString());
        assertTrue(SignInJobTest.prefs().getBoolean("update", false));
        // Clears the shown dialogs so the one answered above cannot be found again.
        ShadowDialog.reset();
        start();
        assertNull(shownWith(R.id.update_now));
    }

    /**
     * With ads switched on in remote config, the permission dialog's positive button requests four
     * permissions with code 100, and the ad image still stays GONE.
     */
    @Test
    public void thePermissionDialogAsksForTheFourPermissionsAndAdsStayHidden() throws Exception {
        remoteConfig("DisplayAds", "true");
        NavigationActivity nav = start();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Enable Permissions", dialog.getTitleView().getText().toString());
        assertEquals("TrainInfo will need these permission to work as desired", dialog.getContentView().getText().toString());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(100, shadowOf(nav).getLastRequestedPermission().requestCode);
        // List equality compares element by element, so the request must ask in exactly this
        // order.
        assertEquals(Arrays.asList(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.WRITE_CALENDAR),
                Arrays.asList(shadowOf(nav).getLastRequestedPermission().requestedPermissions));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(View.GONE, nav.findViewById(R.id.img_ads).getVisibility());

        // Once fine location alone is granted, a fresh start shows no dialog at all.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ShadowDialog.reset();
        start();
        assertNull(ShadowDialog.getLatestDialog());
    }

    /**
     * The prompt needs both thresholds. Trace: six days with 40 launches shows nothing; eight days
     * with 28 launches, one start makes 29 and shows nothing; the next start makes 30 and the
     * prompt shows.
     */
    @Test
    public void theRatePromptWaitsForSevenDaysAndThirtyLaunches() {
        android.content.SharedPreferences rate = RuntimeEnvironment.getApplication().getSharedPreferences("RateThisApp", Context.MODE_PRIVATE);
        // Six days before now in milliseconds: 6 × 24 × 3600 × 1000 = 518,400,000.
        rate.edit().putLong("rta_install_date", System.currentTimeMillis() - 6L * 24 * 3600 * 1000).putInt("rta_launch_times", 40).commit();
        // Granting fine location keeps the permission prompt away, so the latest dialog can only
        // be the rate prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        start();
        assertNull(ShadowDialog.getLatestDialog());
        rate.edit().putLong("rta_install_date", System.currentTimeMillis() - 8L * 24 * 3600 * 1000).putInt("rta_launch_times", 28).commit();
        start();
        assertNull(ShadowDialog.getLatestDialog());
        start();
        assertEquals(30, rate.getInt("rta_launch_times", 0));
        assertNotNull(ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
