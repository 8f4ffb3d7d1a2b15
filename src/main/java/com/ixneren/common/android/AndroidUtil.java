package com.ixneren.common.android;

public class AndroidUtil {

  /** The most memory, in bytes, that this process's heap may grow to. */
  public static long getMaxMemory() {
    return Runtime.getRuntime().maxMemory();
  }

  /** The app store page of the given package. */
  public static String getMarketUrl(String packageName) {
    return "market://details?id=" + packageName;
  }
}
