/*
 * Singleton that forwards events, each with an optional "label" string parameter, and the user id
 * to FirebaseAnalytics. The package-private init fills in the Firebase instance; until then every
 * call is dropped without error.
 */
package com.ixneren.common.android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

/** The app's analytics, handed on to Firebase Analytics once IxnerenApplication has set it up. */
public class AnalyticsFactory {
  private static final AnalyticsFactory instance = new AnalyticsFactory();
  private FirebaseAnalytics firebaseAnalytics;

  public static AnalyticsFactory getInstance() {
    return instance;
  }

  void init(Context context) {
    firebaseAnalytics = FirebaseAnalytics.getInstance(context);
  }

  public void logEvent(String event) {
    logEvent(event, null);
  }

  public void sendBooleanEvent(String event, boolean value) {
    // The label is "true" or "false".
    logEvent(event, String.valueOf(value));
  }

  public void logEvent(String event, String label) {
    if (firebaseAnalytics != null) {
      Bundle params = new Bundle();
      if (label != null) {
        params.putString("label", label);
      }
      firebaseAnalytics.logEvent(event, params);
    }
  }

  public void onActivityStart(Activity activity) {
    // Labels the event with the activity's simple class name, such as "MainActivity".
    logEvent("activity_start", activity.getClass().getSimpleName());
  }

  public void onActivityStop(Activity activity) {
    logEvent("activity_stop", activity.getClass().getSimpleName());
  }

  public void setUserId(String id) {
    if (firebaseAnalytics != null) {
      firebaseAnalytics.setUserId(id);
    }
  }
}
