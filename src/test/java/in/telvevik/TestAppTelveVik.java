package in.telvevik;

import com.squareup.picasso.Picasso;

import java.lang.reflect.Field;

/**
 * The app under Robolectric (robolectric.properties). A device makes one Application per process,
 * Robolectric one per test in the same JVM, so Picasso's singleton from the last test is cleared
 * before AppTelveVik sets its own.
 */
public class TestAppTelveVik extends AppTelveVik {

    @Override
    public void onCreate() {
        try {
            Field singleton = Picasso.class.getDeclaredField("singleton");
            singleton.setAccessible(true);
            singleton.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
