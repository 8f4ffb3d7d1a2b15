/*
 * Reports the rate dialog as a screen view named RateAppDialogActivity, through GoogleAnalytics
 * for the given activity.
 */
package com.ixneren.ads.lib;

import android.app.Activity;

import com.ixneren.common.android.GoogleAnalytics;

/** The ads library's analytics reports. */
public class AdsAnalytics {
  public static void onRateDialogStart(Activity activity) {
    GoogleAnalytics.getInstance(activity).reportScreen("RateAppDialogActivity");
  }
}
