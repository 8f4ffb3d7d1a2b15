package com.ixneren.photosuite.ads;

public class DocListAdsHelper {
  /** None of its settings come from remote config in this app. */
  public static String[] getRemoteConfigDefaults() {
    return new String[0];
  }
}
