package com.ixneren.photosuite.drawer;

public class PhotoSuiteDrawer {
  /** None of its settings come from remote config in this app. */
  public static String[] getRemoteConfigDefaults() {
    return new String[0];
  }
}
