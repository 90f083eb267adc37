package unnamed;

import android.util.Log;

/**
 * Records which screens are viewed. Nothing is sent anywhere: each view goes to the log.
 */
public class AnalyticsTracker {

  private static final String TAG = "AnalyticsTracker";
  private static AnalyticsTracker instance;

  private AnalyticsTracker() {
  }

  public static synchronized AnalyticsTracker getInstance() {
    if (instance == null) {
      instance = new AnalyticsTracker();
    }
    return instance;
  }

  public void trackScreen(String screenName) {
    Log.d(TAG, "screen view: " + screenName);
  }
}
