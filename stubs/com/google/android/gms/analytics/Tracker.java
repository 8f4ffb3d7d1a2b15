// Stand-in for the Google Analytics tracker: it records the hits it is sent.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Tracker {
  public final List<Map<String, String>> hits = new ArrayList<>();

  /**
   * Records hits, never dispatching them.
   */
  public synchronized void send(Map<String, String> hit) {
    hits.add(hit);
  }
}
