/*
 * Lets callers observe activity lifecycle events across the whole application through a listener
 * class whose methods default to doing nothing. The tracker creates a registry only on API 14 and
 * later. The registry wraps each listener in a platform ActivityLifecycleCallbacks that forwards
 * every event to it, registers that wrapper with the Application, and remembers it so
 * unregisterAll can detach every wrapper later.
 */
package unnamed;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import java.util.HashSet;
import java.util.Set;

public class ActivityLifecycleTracker {

  private final Application application;
  /**
   * Stays null below API 14, which makes register return false and unregisterAll do nothing.
   */
  private ActivityCallbackRegistry registry;

  public ActivityLifecycleTracker(Context context) {
    // The application context is cast to Application because only Application exposes the callback
    // registration methods used by the registry.
    this.application = (Application) context.getApplicationContext();
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
      registry = new ActivityCallbackRegistry(application);
    }
  }

  public void unregisterAll() {
    if (registry != null) {
      registry.unregisterAll();
    }
  }

  public boolean register(ActivityLifecycleListener callback) {
    // Returns false below API 14, where no registry is created; otherwise returns the registry's
    // own result.
    return registry != null && registry.register(callback);
  }

  static class ActivityCallbackRegistry {

    private final Application application;
    /**
     * Holds every wrapper passed to registerActivityLifecycleCallbacks so unregisterAll can remove
     * them; the set itself is never emptied.
     */
    private final Set<Application.ActivityLifecycleCallbacks> callbacks = new HashSet<>();

    ActivityCallbackRegistry(Application application) {
      this.application = application;
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void unregisterAll() {
      for (Application.ActivityLifecycleCallbacks callback : callbacks) {
        application.unregisterActivityLifecycleCallbacks(callback);
      }
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private boolean register(final ActivityLifecycleListener listener) {
      if (application == null) {
        return false;
      }

      // A fresh wrapper is built on each call, so registering the same listener twice delivers
      // each event to it twice.
      Application.ActivityLifecycleCallbacks callback = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {
          listener.onActivityCreated(activity, bundle);
        }
        @Override
        public void onActivityDestroyed(Activity activity) {
          listener.onActivityDestroyed(activity);
        }
        @Override
        public void onActivityPaused(Activity activity) {
          listener.onActivityPaused(activity);
        }
        @Override
        public void onActivityResumed(Activity activity) {
          listener.onActivityResumed(activity);
        }
        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
          listener.onActivitySaveInstanceState(activity, bundle);
        }
        @Override
        public void onActivityStarted(Activity activity) {
          listener.onActivityStarted(activity);
        }

        @Override
        public void onActivityStopped(Activity activity) {
          listener.onActivityStopped(activity);
        }
      };
      application.registerActivityLifecycleCallbacks(callback);
      callbacks.add(callback);
      return true;
    }
  }

  /**
   * Every method has an empty body, so a subclass overrides only the events it needs.
   */
  public static abstract class ActivityLifecycleListener {
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

    public void onActivityDestroyed(Activity activity) {}

    public void onActivityStarted(Activity activity) {}

    public void onActivityStopped(Activity activity) {}

    public void onActivityResumed(Activity activity) {}

    public void onActivityPaused(Activity activity) {}

    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
  }
}
