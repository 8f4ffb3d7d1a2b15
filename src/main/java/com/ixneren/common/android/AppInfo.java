/*
 * Reads two facts about the running app from its Context: the launcher icon's resource id, and a
 * store page URL built from the package name.
 */
package com.ixneren.common.android;

import android.content.Context;

/** The running app as the store and the launcher show it. */
public class AppInfo {
  /** The application's icon (android:icon in the manifest). */
  public static int getIconResourceId(Context context) {
    return context.getApplicationInfo().icon;
  }

  /** The app's web page in the store, e.g. the URL to +1. */
  public static String getAppUrl(Context context) {
    return "https://play.google.com/store/apps/details?id=" + context.getPackageName();
  }
}
