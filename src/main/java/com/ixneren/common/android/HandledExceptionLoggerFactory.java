/*
 * Holds one logger for the process that always writes to logcat and, once enableCrashReporting has
 * run, also forwards to Firebase Crashlytics. logMessage wraps its text in an Exception, so a
 * message is reported as an exception with a stack trace.
 */
package com.ixneren.common.android;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * The process's handled-exception logger: logcat until crash reporting is turned on
 * (IxnerenApplication), then the crash reporter as well.
 */
public class HandledExceptionLoggerFactory {
  private static final String TAG = "HandledException";
  /**
   * volatile so a switch made on one thread is seen by logging on any other.
   */
  private static volatile boolean crashReporting;

  private static final HandledExceptionLogger logger = new HandledExceptionLogger() {
    @Override
    public void log(String message) {
      android.util.Log.i(TAG, message);
      if (crashReporting) {
        FirebaseCrashlytics.getInstance().log(message);
      }
    }

    @Override
    public void logMessage(String message) {
      logException(new Exception(message));
    }

    @Override
    public void logException(Throwable t) {
      android.util.Log.w(TAG, t);
      if (crashReporting) {
        FirebaseCrashlytics.getInstance().recordException(t);
      }
    }
  };

  public static HandledExceptionLogger getLogger() {
    return logger;
  }

  static void enableCrashReporting() {
    crashReporting = true;
  }
}
