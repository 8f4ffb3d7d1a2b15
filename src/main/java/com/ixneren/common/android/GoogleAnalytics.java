/*
 * A lazily made singleton wrapping one analytics tracker. setUp must store the tracking id and
 * dispatch period before the first getInstance, because the constructor reads them once; later
 * setUp calls do not change an existing tracker. Events and screens go out as raw hit maps.
 */
package com.ixneren.common.android;

import android.content.Context;

import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;
import java.util.Map;

/** Events and screens for Google Analytics, sent through the tracker IxnerenApplication set up. */
public class GoogleAnalytics {
  private static GoogleAnalytics instance;
  private static String trackingId;
  private static int dispatchPeriodSeconds;
  private final Tracker tracker;

  private GoogleAnalytics(Context context) {
    com.google.android.gms.analytics.GoogleAnalytics ga =
        com.google.android.gms.analytics.GoogleAnalytics.getInstance(context);
    ga.setLocalDispatchPeriod(dispatchPeriodSeconds);
    tracker = ga.newTracker(trackingId);
  }

  static void setUp(String trackingId, int dispatchPeriodSeconds) {
    GoogleAnalytics.trackingId = trackingId;
    GoogleAnalytics.dispatchPeriodSeconds = dispatchPeriodSeconds;
  }

  public static synchronized GoogleAnalytics getInstance(Context context) {
    if (instance == null) {
      // The application context is passed so no activity context reaches the process-wide tracker.
      instance = new GoogleAnalytics(context.getApplicationContext());
    }
    return instance;
  }

  public void reportEvent(String category, String action, String label, Long value) {
    Map<String, String> hit = new HashMap<>();
    hit.put("&t", "event");
    hit.put("&ec", category);
    hit.put("&ea", action);
    // Label and value are optional; a null one leaves its key out of the hit.
    if (label != null) {
      hit.put("&el", label);
    }
    if (value != null) {
      hit.put("&ev", value.toString());
    }
    tracker.send(hit);
  }

  public void reportScreen(String screenName) {
    Map<String, String> hit = new HashMap<>();
    hit.put("&t", "screenview");
    hit.put("&cd", screenName);
    tracker.send(hit);
  }
}
