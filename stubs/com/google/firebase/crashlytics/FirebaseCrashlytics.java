// Stand-in for Firebase Crashlytics, a host service that can't run here. It records what it gets.
package com.google.firebase.crashlytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FirebaseCrashlytics {
  private static final FirebaseCrashlytics instance = new FirebaseCrashlytics();
  public final List<String> messages = new ArrayList<>();
  public final List<Throwable> exceptions = new ArrayList<>();
  public final Map<String, String> keys = new HashMap<>();

  public static FirebaseCrashlytics getInstance() {
    return instance;
  }

  public synchronized void log(String message) {
    messages.add(message);
  }

  public synchronized void recordException(Throwable t) {
    exceptions.add(t);
  }

  public synchronized void setCustomKey(String key, String value) {
    keys.put(key, value);
  }
}
