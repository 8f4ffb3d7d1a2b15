// Stand-in for AdMob's MobileAds (Play services ads), an ad service that can't run here.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
  /**
   * Does nothing here.
   */
  public static void initialize(Context context) {
  }
}
