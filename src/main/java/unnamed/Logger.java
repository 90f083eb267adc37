package unnamed;

/**
 * A log sink with one method per level; AndroidLogger writes to android.util.Log.
 */
public interface Logger {

  void println(int level, String tag, String message);

  void debug(String tag, String message);

  void debug(String tag, String message, Throwable tr);

  boolean isLoggable(String tag, int level);

  void verbose(String tag, String message);

  void info(String tag, String message);

  void warn(String tag, String message);

  void warn(String tag, String message, Throwable tr);

  void error(String tag, String message);

  void error(String tag, String message, Throwable tr);
}
