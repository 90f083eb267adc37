package unnamed;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;

/**
 * Observer of the process lifecycle. Added to ProcessLifecycleOwner, it hears the app come to the
 * foreground when its first activity starts and go to the background after its last one stops.
 */
public interface ProcessHooks extends LifecycleObserver {

  @OnLifecycleEvent(Lifecycle.Event.ON_START)
  void onAppForegrounded();

  @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
  void onAppBackgrounded();
}
