/*
 * One volatile flag, so a change made on any thread is seen by all; nothing here turns ads back
 * on.
 */
package com.ixneren.common;

/** Process-wide switch that turns every ad off, e.g. after the user paid to remove them. */
public class AdsSettings {
  private static volatile boolean adsEnabled = true;

  public static void disableAds() {
    adsEnabled = false;
  }

  public static boolean areAdsEnabled() {
    return adsEnabled;
  }
}
