// Stand-in for Google Analytics (Play services), a host service that can't run here.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
  private static final GoogleAnalytics instance = new GoogleAnalytics();

  public static GoogleAnalytics getInstance(Context context) {
    return instance;
  }

  public void setLocalDispatchPeriod(int seconds) {
  }

  /**
   * Ignores the tracking id, unlike the library.
   */
  public Tracker newTracker(String trackingId) {
    return new Tracker();
  }
}
