/*
 * Static logging calls over logcat; reported failures and failed checks also go to the
 * handled-exception logger, which may forward them to crash reporting.
 */
package com.ixneren.common.android;

/** The app's logging: logcat, with failed checks also sent to the handled-exception logger. */
public class Log {
  private static final String TAG = "ixneren";

  public static void e(String tag, String message) {
    android.util.Log.e(tag, message);
  }

  public static void error(String tag, String message, Throwable t) {
    android.util.Log.e(tag, message, t);
  }

  /** A plain log line. */
  public static void l(String tag, String message) {
    android.util.Log.i(tag, message);
  }

  public static void warn(String tag, String message) {
    android.util.Log.w(tag, message);
  }

  /** Sends a failure the app went on from to the handled-exception logger. */
  public static void reportFailure(String message) {
    HandledExceptionLoggerFactory.getLogger().logMessage(message);
  }

  /** Logs the calling method, for tracing. */
  public static void trace() {
    // Element 0 is trace itself, so element 1 is the method that called it.
    StackTraceElement caller = new Throwable().getStackTrace()[1];
    android.util.Log.v(TAG, caller.getClassName() + "." + caller.getMethodName());
  }

  /** Logs and reports the message as a failed check. */
  public static void fail(String message) {
    // Goes through assertTrue so the failure is logged and reported the same way, without
    // throwing.
    assertTrue(false, message);
  }

  public static void assertTrue(boolean condition) {
    assertTrue(condition, "assertion failed");
  }

  /** A failed check is logged and reported; it does not throw. */
  public static void assertTrue(boolean condition, String message) {
    if (!condition) {
      // The exception is made but not thrown, so it carries a stack trace of this check while the
      // caller carries on.
      IllegalStateException e = new IllegalStateException(message);
      android.util.Log.e(TAG, message, e);
      HandledExceptionLoggerFactory.getLogger().logException(e);
    }
  }
}
