/*
 * Names the places a user can come from, each with the text form used for analytics, and parses
 * that text back.
 */
package com.ixneren.common.android;

public class CommonAnalyticsConstants {
  /** Where the user came from when opening a screen or a store page. */
  public enum ReferrerSource {
    DOC_LIST("doc_list"),
    PUSH_NOTIFICATION("push_notification"),
    OFFER_WALL("offer_wall");

    private final String value;

    ReferrerSource(String value) {
      this.value = value;
    }

    public String getValue() {
      return value;
    }

    /** The source whose getValue is the given text. */
    public static ReferrerSource fromString(String value) {
      // Matching is exact and case-sensitive; an unknown or null text throws
      // IllegalArgumentException rather than returning null.
      for (ReferrerSource source : values()) {
        if (source.value.equals(value)) {
          return source;
        }
      }
      throw new IllegalArgumentException("No referrer source " + value);
    }
  }
}
