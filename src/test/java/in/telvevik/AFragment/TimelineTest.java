/*
 * Exercises the timeline fragment of NavigationActivity against the test server: posting text,
 * paging in more posts with a pull, attaching images and PDF documents, then opening or
 * downloading them. openTimeline marks the user as signed in through shared preferences and taps
 * item 12 of the home grid; timeline and list then find the fragment by its tag and its
 * RecyclerView. Attachments go through attach, after which NewTopicService and UploadService are
 * run by hand through runStartedService, because Robolectric only records started services.
 * Download completion is replayed through DownloadManager shadows and a broadcast.
 */
package in.telvevik.AFragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import in.telvevik.Activity.NavigationActivity;
import in.telvevik.Activity.NewsFeedTest;
import in.telvevik.POJOS.NewsFOrum;
import in.telvevik.R;
import in.telvevik.ServerTest;
import in.telvevik.Service.NewTopicService;
import in.telvevik.Service.UploadService;
import in.telvevik.Utils.MediaActivity;
import in.telvevik.server.RailServer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.apache.commons.io.IOUtils;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J22: the timeline. */
public class TimelineTest extends ServerTest {

    static ActivityController<NavigationActivity> openTimeline() throws Exception {
        // These preferences are written before setup so that the activity sees a signed-in user
        // with id 1 when it starts.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("authenticated", true).putString("loginid", "1").commit();
        ActivityController<NavigationActivity> controller = Robolectric.buildActivity(NavigationActivity.class).setup();
        RecyclerView grid = (RecyclerView) controller.get().findViewById(R.id.listview_homeBoard);
        // The item at adapter position 12 may be off screen, so the grid scrolls first and waits
        // for its holder; a click on a null holder would throw.
        grid.scrollToPosition(12);
        waitFor(() -> grid.findViewHolderForAdapterPosition(12) != null);
        grid.findViewHolderForAdapterPosition(12).itemView.performClick();
        // Idling runs the work the click posted, so the fragment under the tml tag exists when
        // this returns.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    static TimelineFragment timeline(NavigationActivity nav) {
        return (TimelineFragment) nav.getSupportFragmentManager().findFragmentByTag("tml");
    }

    static RecyclerView list(NavigationActivity nav) {
        return ((SuperRecyclerView) timeline(nav).getView().findViewById(R.id.superRecyclerView)).getRecyclerView();
    }

    static String text(RecyclerView list, int position) {
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(position);
        // Returns null for a row that is not laid out, which lets callers wait until scrolling
        // brings the row in.
        return row == null ? null : ((TextView) row.itemView.findViewById(R.id.name)).getText().toString();
    }

    /** Runs the next service the app started of that class, as the system would. */
    static void runStartedService(Class<? extends Service> type) {
        // Started services are taken in order, and those of other classes are skipped and lost.
        // When none is left, getNextStartedService returns null and the loop throws a
        // NullPointerException.
        Intent started;
        do {
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!started.getComponent().getClassName().equals(type.getName()));
        // Building the service from the recorded intent, then calling create and startCommand with
        // flags 0 and start id 1, runs onCreate and onStartCommand.
        Robolectric.buildService(type, started).create().startCommand(0, 1);
    }

    @Test
    public void aSignedInUserPostsTextAndItAppears() throws Exception {
        NavigationActivity nav = openTimeline().get();
        RecyclerView list = list(nav);
        // Both conditions matter, because the adapter can hold items before any row view is laid
        // out.
        waitFor(() -> list.getAdapter().getItemCount() > 0 && list.getChildCount() > 0);
        int before = list.getAdapter().getItemCount();

        ((EditText) timeline(nav).getView().findViewById(R.id.et_message)).setText("Lift at platform 16 works again");
        timeline(nav).getView().findViewById(R.id.bt_send).performClick();
        // The Success toast is checked right after the click, before the new post shows up in the
        // list.
        assertEquals("Success", ShadowToast.getTextOfLatestToast());
        // The new post must appear at position 0, with exactly one item more than before.
        waitFor(() -> list.getAdapter().getItemCount() == before + 1 && "Lift at platform 16 works again".equals(text(list, 0)));
    }

    @Test
    public void aPullBringsTheNextPageAndEveryRowShowsItsPost() throws Exception {
        // A server of its own, so the other tests' timeline stays one page long.
        RailServer own = RailServer.start(0);
        try {
            // The server preference is pointed at the private server before openTimeline, so the
            // activity built there uses it; the finally block stops that server even when an
            // assertion fails.
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("server", own.url()).commit();
            // With these nine posts, the first load shows ten rows and the pull adds one more, so
            // the posts span two loads.
            for (int i = 1; i <= 9; i++) post(own.url() + "/andapp/timelines.php", "request=AddNewTimeline&userid=2&title=Coach+note+" + i);
            NavigationActivity nav = openTimeline().get();
            RecyclerView list = list(nav);
            waitFor(() -> list.getAdapter().getItemCount() == 10 && list.getChildCount() > 0);
            // each page's arrival scrolls the list half a second later
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            NewsFeedTest.pullToRefresh(((SuperRecyclerView) timeline(nav).getView().findViewById(R.id.superRecyclerView)).getSwipeToRefresh());
            waitFor(() -> list.getAdapter().getItemCount() == 11);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // Each position is scrolled into view and its title compared with the item at that
            // index of newsFOrumArrayList, so a row bound to the wrong post fails.
            for (int i = 0; i < 11; i++) {
                int at = i;
                list.scrollToPosition(at);
                waitFor(() -> text(list, at) != null);
                assertEquals(((NewsFOrum) timeline(nav).newsFOrumArrayList.get(at)).stitle, text(list, at));
            }
        } finally {
            own.stop();
        }
    }

    /** Attaches a file: choice 0 documents, 1 images. */
    static void attach(ActivityController<NavigationActivity> controller, int choice, String extra, File file) throws Exception {
        NavigationActivity nav = controller.get();
        timeline(nav).getView().findViewById(R.id.fab_attachment).performClick();
        // The attachment chooser is a MaterialDialog whose list rows are the choices; idling
        // before the click lets those rows be laid out.
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        shadowOf(Looper.getMainLooper()).idle();
        dialog.getRecyclerView().findViewHolderForAdapterPosition(choice).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The chooser starts a picker for a result, and the answer is RESULT_OK with the file path
        // in an ArrayList extra. The extra is named PHOTOS for images and SELECTED_DOCS for
        // documents.
        Intent picker = shadowOf(nav).getNextStartedActivityForResult().intent;
        shadowOf(nav).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra(extra, new ArrayList<>(Arrays.asList(file.getPath()))));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The copies wait in the cache until the upload job sends them. */
    static void upload(ActivityController<NavigationActivity> controller) throws Exception {
        // Copies wait in a folder named after the package inside the cache directory; exactly one
        // must be there before the upload job runs.
        File folder = new File(controller.get().getCacheDir(), controller.get().getPackageName());
        waitFor(() -> folder.listFiles() != null && folder.listFiles().length == 1);
        controller.pause().resume();
        runStartedService(UploadService.class);
        // An empty folder shows that every waiting copy was sent.
        waitFor(() -> folder.listFiles().length == 0);
    }

    @Test
    public void attachedImagesAndDocumentsAreUploadedAndOpen() throws Exception {
        ActivityController<NavigationActivity> controller = openTimeline();
        NavigationActivity nav = controller.get();
        RecyclerView list = list(nav);
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        int before = list.getAdapter().getItemCount();
        // The 37 by 23 size lets showsPicture tell the served picture apart from any other.
        File photo = picture(new File(nav.getFilesDir(), "platform.jpg"), 37, 23);
        attach(controller, 1, "PHOTOS", photo);
        waitFor(() -> "images will get uploaded shortly".equals(ShadowToast.getTextOfLatestToast()));
        // the list is loaded again from its first page, with the new post
        waitFor(() -> list.getAdapter().getItemCount() == before + 1);
        // NewTopicService is run before upload, which itself runs only UploadService.
        runStartedService(NewTopicService.class);
        upload(controller);
        // The refresh reloads the list so that its first row carries the uploaded image's link.
        timeline(nav).refresh();
        waitFor(() -> list.getAdapter().getItemCount() == before + 1);
        list.scrollToPosition(0);
        waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.image).performClick();
        Intent viewer = shadowOf(nav).getNextStartedActivity();
        assertEquals(MediaActivity.class.getName(), viewer.getComponent().getClassName());
        String image = viewer.getStringArrayExtra(MediaActivity.URL)[0];
        // The link must name the file under /fr/attachment/ with the IMG marker and end in _0.jpg.
        // The fetched bytes must equal the file that was sent.
        assertTrue(image, image.matches(server.url() + "/fr/attachment/\\d+_IMG_1_\\d+_\\d+_0.jpg"));
        assertArrayEquals(Files.readAllBytes(photo.toPath()), fetch(image));
        // MediaActivity is built from the captured intent to check that it draws the 37 by 23
        // picture.
        ImageView shown = Robolectric.buildActivity(MediaActivity.class, viewer).setup().get().findViewById(R.id.image);
        showsPicture(shown, 37, 23);

        File timetable = new File(nav.getFilesDir(), "timetable.pdf");
        // The content is only a short text with a PDF header, and the later checks compare it byte
        // for byte.
        Files.write(timetable.toPath(), "%PDF-1.4 timetable".getBytes("UTF-8"));
        attach(controller, 0, "SELECTED_DOCS", timetable);
        upload(controller);
        timeline(nav).refresh();
        waitFor(() -> list.getAdapter().getItemCount() == before + 2);
        list.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TextView file = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.name);
        // The row's name reads a space, a dash and a slash before the stored file name.
        // substring(2) below drops the space and dash, leaving the path that the download URL ends
        // with.
        assertTrue(file.getText().toString(), file.getText().toString().matches(" -/\\d+_PDF_1_\\d+_\\d+_0.pdf"));
        file.performClick();
        DownloadManager dm = (DownloadManager) nav.getSystemService(Context.DOWNLOAD_SERVICE);
        // Tapping the file row queues a DownloadManager request, which is the last one recorded.
        String url = shadowOf(shadowOf(dm).getRequest(shadowOf(dm).getRequestCount() - 1)).getUri().toString();
        assertTrue(url, url.endsWith(file.getText().toString().substring(2)));
        assertArrayEquals(Files.readAllBytes(timetable.toPath()), fetch(url));

        // Tapped twice, it downloads twice: each download, once done, opens once as a PDF.
        file.performClick();
        // With the pdf mapping registered, the MIME lookup returns application/pdf. Clearing the
        // started activities leaves only the viewers that the downloads open.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("pdf", "application/pdf");
        shadowOf(nav).clearNextStartedActivities();
        for (int back = 2; back > 0; back--) {
            // back runs 2 and then 1, so id takes the second-last and then the last request; with
            // 5 requests that is 3 and then 4.
            long id = shadowOf(dm).getRequestCount() - back;
            // Each request is marked successful and given a saved file before the completion
            // broadcast, so the broadcast reports a finished download.
            shadowOf(shadowOf(dm).getRequest(id)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
            Uri saved = Uri.fromFile(new File(nav.getFilesDir(), "timetable" + id + ".pdf"));
            shadowOf(dm).getRequest(id).setDestinationUri(saved);
            nav.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
            shadowOf(Looper.getMainLooper()).idle();
            Intent open = shadowOf(nav).getNextStartedActivity();
            assertTrue("no viewer opened", open != null);
            // Each completion must open exactly one viewer: the saved file typed application/pdf,
            // with NEW_TASK and read-permission flags only. The null check below rules out a
            // second viewer.
            assertEquals(saved + " application/pdf", open.getData() + " " + open.getType());
            assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION, open.getFlags());
            assertNull(shadowOf(nav).getNextStartedActivity());
        }
        // Once both downloads are complete, no receiver for download completion is left
        // registered.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)).isEmpty());

        // The file's row, rebound to an own post without a file, asks for no file when its title is tapped.
        int fog = 0;
        while (!"Morning fog at Agra Cantt, trains running late.".equals(((NewsFOrum) timeline(nav).newsFOrumArrayList.get(fog)).stitle)) fog++;
        // The loop finds the index of the fog post. If the post were absent, get would throw
        // IndexOutOfBoundsException.
        list.getAdapter().onBindViewHolder(list.findViewHolderForAdapterPosition(0), fog);
        int requests = shadowOf(dm).getRequestCount();
        file.performClick();
        // An unchanged request count shows that the rebound row no longer holds the earlier file.
        assertEquals(requests, shadowOf(dm).getRequestCount());
    }

    /** An orange PNG picture of that size, written to the file. */
    public static File picture(File file, int width, int height) throws Exception {
        // TYPE_INT_RGB has no alpha, so 0xFF8800 gives every pixel the same opaque orange; ImageIO
        // writes PNG whatever the file's extension.
        BufferedImage picture = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < width; x++)
            for (int y = 0; y < height; y++)
                picture.setRGB(x, y, 0xFF8800);
        ImageIO.write(picture, "png", file);
        return file;
    }

    /** Waits until the view draws a picture of that size, loaded from the server. */
    public static void showsPicture(ImageView view, int width, int height) throws Exception {
        // Only a BitmapDrawable of exactly that width and height counts.
        waitFor(() -> view.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() == width
                && ((BitmapDrawable) view.getDrawable()).getBitmap().getHeight() == height);
    }

    /** The file as the server serves it under /fr/attachment/. */
    static byte[] fetch(String url) throws Exception {
        // Only the path and query of the given URL are kept and put onto the shared server's base,
        // so a link from any host is read from this server.
        try (InputStream in = new URL(server.url() + new URL(url).getFile()).openStream()) {
            return IOUtils.toByteArray(in);
        }
    }
}
