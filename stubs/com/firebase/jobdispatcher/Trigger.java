// Stand-in for firebase-jobdispatcher's Trigger: when a job may run, which the stand-in driver
// does not keep.
package com.firebase.jobdispatcher;

public class Trigger {
  public static final Trigger NOW = new Trigger();

  /**
   * Drops the window, unlike the library.
   */
  public static Trigger executionWindow(int windowStart, int windowEnd) {
    return new Trigger();
  }
}
