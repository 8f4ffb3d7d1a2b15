// Stand-in for firebase-jobdispatcher's Trigger: when a job may run, in seconds from scheduling.
package com.firebase.jobdispatcher;

public class Trigger {
  public static final Trigger NOW = new Trigger(0, 0);
  public final int windowStart;
  public final int windowEnd;

  private Trigger(int windowStart, int windowEnd) {
    this.windowStart = windowStart;
    this.windowEnd = windowEnd;
  }

  public static Trigger executionWindow(int windowStart, int windowEnd) {
    return new Trigger(windowStart, windowEnd);
  }
}
