// Stand-in for Firebase Analytics, a host service that can't run here. It records what it gets.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class FirebaseAnalytics {
  private static final FirebaseAnalytics instance = new FirebaseAnalytics();
  public final List<String> events = new ArrayList<>();

  public static FirebaseAnalytics getInstance(Context context) {
    return instance;
  }

  /**
   * Keeps the name, drops params, uploads nothing.
   */
  public synchronized void logEvent(String name, Bundle params) {
    events.add(name);
  }

  public void setUserId(String id) {
  }
}
