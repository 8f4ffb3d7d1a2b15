package com.ixneren.ads;

import android.content.Context;

import java.util.concurrent.Callable;

/** The full-screen ad shown when the app is launched. */
public class InterstitialOnLaunch {
  private static String adUnitId;
  private static int minLaunches;
  private static Callable<Boolean> shouldShow;

  public static String[] getRemoteConfigDefaults() {
    return new String[0];
  }

  /** shouldShow tells, off the main thread, whether this user is to see the ad. */
  public static void init(Context context, String adUnitId, int minLaunches,
      Callable<Boolean> shouldShow) {
    InterstitialOnLaunch.adUnitId = adUnitId;
    InterstitialOnLaunch.minLaunches = minLaunches;
    InterstitialOnLaunch.shouldShow = shouldShow;
  }
}
