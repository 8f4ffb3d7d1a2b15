package com.ixneren.ads.lib;

import android.content.Context;

import com.ixneren.common.android.CommonAnalyticsConstants;

/** Keeps the offers the app can show. */
public class AdsService {
  private final AvailableAds availableAds = new AvailableAds();

  public AdsService(Context context) {
  }

  public AvailableAds getAvailableAds() {
    return availableAds;
  }

  /** The referrer part of an offer's store URL: who sent the user, from where and which row. */
  public static String getReferrerParams(CommonAnalyticsConstants.ReferrerSource source,
      String appPackage, int position) {
    return "&referrer=utm_source%3D" + appPackage + "%26utm_medium%3D" + source.getValue()
        + "%26utm_content%3D" + position;
  }
}
