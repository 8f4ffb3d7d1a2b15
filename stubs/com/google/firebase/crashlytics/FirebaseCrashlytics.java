// Stand-in for Firebase Crashlytics, a host service that can't run here: it takes the messages and
// exceptions and keeps none.
package com.google.firebase.crashlytics;

public class FirebaseCrashlytics {
  private static final FirebaseCrashlytics instance = new FirebaseCrashlytics();

  public static FirebaseCrashlytics getInstance() {
    return instance;
  }

  public void log(String message) {
  }

  public void recordException(Throwable t) {
  }
}
