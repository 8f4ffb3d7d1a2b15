package com.ixneren.ads.lib;

/** The banner ads at the bottom of the app's screens. */
public class BannerManager {
  private static String adUnitId;

  public static void setAdUnitId(String adUnitId) {
    BannerManager.adUnitId = adUnitId;
  }
}
