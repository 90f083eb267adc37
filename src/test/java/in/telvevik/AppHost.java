/*
 * Runs the app once from the command line: main runs the single JUnit test under Robolectric,
 * which starts a RailServer, points the "server" preference at it, builds StartActivity and waits
 * until it finishes. It then builds NavigationActivity from the intent StartActivity started and
 * writes PNG screenshots of both under target/screens. NATIVE graphics mode makes drawing produce
 * real pixels.
 */
package in.telvevik;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import in.telvevik.Activity.NavigationActivity;
import in.telvevik.Activity.StartActivity;
import in.telvevik.server.RailServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): runs the app as its host does, under Robolectric, against the
 * replacement server, from the launcher's StartActivity to NavigationActivity, and writes a
 * screenshot of each to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {

    public static void main(String[] args) {
        // Set before JUnit loads the Robolectric runner, which reads these properties.
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        // Exit code 0 when the test passes and 1 otherwise, for the calling shell.
        System.exit(JUnitCore.runClasses(AppHost.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        // Port 0 lets the server pick a free port; url() carries the one it got.
        RailServer server = RailServer.start(0);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("server", server.url()).commit();
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        screenshot(start, "start.png");
        // Polls until StartActivity finishes itself, with no time limit.
        while (!start.isFinishing()) {
            Thread.sleep(50);
        }
        Intent next = shadowOf(start).getNextStartedActivity();
        NavigationActivity nav = Robolectric.buildActivity(NavigationActivity.class, next).setup().get();
        // Advances the main looper by two seconds so delayed posts run before the screenshot.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        screenshot(nav, "home.png");
    }

    private static void screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Sized to the laid-out decor view; a zero width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (OutputStream out = new FileOutputStream(new File(dir, name))) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Wrote " + new File(dir, name).getAbsolutePath());
    }
}
