/*
 * Supplies remote config defaults; returns a new empty array on each call.
 */
package com.ixneren.common.android.experiments;

public class ExperimentUtil {
  /** No experiment runs now, so there are no config keys. */
  public static String[] getRemoteConfigDefaults() {
    return new String[0];
  }
}
