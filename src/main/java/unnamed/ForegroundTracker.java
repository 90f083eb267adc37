package unnamed;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

/**
 * Tells when the app's UI goes to the foreground or background. Register it both as the
 * application's activity callbacks and as its component callbacks: started activities are
 * counted, and TRIM_MEMORY_UI_HIDDEN marks the moment the UI is no longer visible.
 */
public class ForegroundTracker implements Application.ActivityLifecycleCallbacks, ComponentCallbacks2 {

  private static final String TAG = "ForegroundTracker";

  private final Application application;
  private int started;
  private boolean inBackground = true;

  public ForegroundTracker(Application application) {
    this.application = application;
  }

  @Override
  public void onActivityStarted(Activity activity) {
    started++;
    if (inBackground) {
      inBackground = false;
      Log.d(TAG, application.getPackageName() + " in foreground");
    }
  }

  @Override
  public void onActivityStopped(Activity activity) {
    if (started > 0) {
      started--;
    }
  }

  @Override
  public void onTrimMemory(int level) {
    // Sent once every activity of the app is out of sight.
    if (level == TRIM_MEMORY_UI_HIDDEN && started == 0 && !inBackground) {
      inBackground = true;
      Log.d(TAG, application.getPackageName() + " in background");
    }
  }

  @Override
  public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
  }

  @Override
  public void onActivityResumed(Activity activity) {
  }

  @Override
  public void onActivityPaused(Activity activity) {
  }

  @Override
  public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
  }

  @Override
  public void onActivityDestroyed(Activity activity) {
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
  }

  @Override
  public void onLowMemory() {
  }
}
