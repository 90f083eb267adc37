package unnamed;

import android.util.Log;

/**
 * A Logger backed by android.util.Log that drops messages below a minimum priority. The default is
 * Log.INFO, so debug and verbose output is dropped unless a lower level is given.
 */
public class AndroidLogger implements Logger {

  private int level = Log.INFO;

  public AndroidLogger() { }

  /**
   * level is an android.util.Log priority such as Log.DEBUG.
   */
  public AndroidLogger(int level) {
    this.level = level;
  }

  @Override public void println(int level, String tag, String message) {
    println(level, tag, message, false);
  }

  /**
   * Low-level logging call.
   *
   * @param level The priority/type of this log message
   * @param tag   Used to identify the source of a log message.  It usually identifies the class or
   *              activity where the log call occurs.
   * @param msg   The message to be logged.
   * @param force If this call should bypass the logging check and force logging
   */
  public void println(int level, String tag, String msg, boolean force) {
    // force skips the level check; the three-argument println never forces.
    if (!force && !isLoggable(tag, level)) {
      return;
    }

    Log.println(level, tag, msg);
  }

  @Override public void debug(String tag, String message) {
    debug(tag, message, null);
  }

  /**
   * Send a {@link Log#DEBUG} log message and log the exception.
   *
   * @param tag   Used to identify the source of a log message.  It usually identifies the class or
   *              activity where the log call occurs.
   * @param msg   The message to be logged.
   * @param tr    An exception to log.
   */
  @Override public void debug(String tag, String msg, Throwable tr) {
    if (!isLoggable(tag, Log.DEBUG)) {
      return;
    }

    Log.d(tag, msg, tr);
  }

  /**
   * The tag is ignored and only the priority counts. With level Log.INFO (4), warn (5) passes and
   * debug (3) is dropped.
   */
  @Override public boolean isLoggable(String tag, int level) {
    return this.level <= level;
  }

  @Override public void verbose(String tag, String message) {
    verbose(tag, message, null);
  }

  /**
   * Send a {@link Log#VERBOSE} log message and log the exception.
   *
   * @param tag   Used to identify the source of a log message.  It usually identifies the class or
   *              activity where the log call occurs.
   * @param msg   The message to be logged.
   * @param tr    An exception to log.
   */
  public void verbose(String tag, String msg, Throwable tr) {
    if (!isLoggable(tag, Log.VERBOSE)) {
      return;
    }

    Log.v(tag, msg, tr);
  }

  @Override public void info(String tag, String message) {
    info(tag, message, null);
  }

  /**
   * Send an {@link Log#INFO} log message and log the exception.
   *
   * @param tag   Used to identify the source of a log message.  It usually identifies the class or
   *              activity where the log call occurs.
   * @param msg   The message to be logged.
   * @param tr    An exception to log.
   */
  public void info(String tag, String msg, Throwable tr) {
    if (!isLoggable(tag, Log.INFO)) {
      return;
    }

    Log.i(tag, msg, tr);
  }

  @Override public void warn(String tag, String message) {
    warn(tag, message, null);
  }

  /**
   * Send a {@link Log#WARN} log message and log the exception.
   *
   * @param tag   Used to identify the source of a log message.  It usually identifies the class or
   *              activity where the log call occurs.
   * @param msg   The message to be logged.
   * @param tr    An exception to log.
   */
  @Override public void warn(String tag, String msg, Throwable tr) {
    if (!isLoggable(tag, Log.WARN)) {
      return;
    }

    Log.w(tag, msg, tr);
  }

  @Override
  public void error(String tag, String message) {
    error(tag, message, null);
  }

  /**
   * Send an {@link Log#ERROR} log message and log the exception.
   *
   * @param tag   Used to identify the source of a log message.  It usually identifies the class or
   *              activity where the log call occurs.
   * @param msg   The message to be logged.
   * @param tr    An exception to log.
   */
  @Override
  public void error(String tag, String msg, Throwable tr) {
    if (!isLoggable(tag, Log.ERROR)) {
      return;
    }

    Log.e(tag, msg, tr);
  }
}
