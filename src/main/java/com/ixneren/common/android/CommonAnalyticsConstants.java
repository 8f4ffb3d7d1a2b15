package com.ixneren.common.android;

public class CommonAnalyticsConstants {
  /** Where the user came from when opening a screen or a store page. */
  public enum ReferrerSource {
    PUSH_NOTIFICATION("push_notification"),
    OFFER_WALL("offer_wall");

    private final String value;

    ReferrerSource(String value) {
      this.value = value;
    }

    public String getValue() {
      return value;
    }
  }
}
