/*
 * Declares a two-method callback contract with no behavior of its own.
 */
package unnamed;

public interface AppLifecycleListener {

  void onAppForegrounded();
  void onAppBackgrounded();
}
