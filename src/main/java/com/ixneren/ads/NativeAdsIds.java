/*
 * Holds one native ad unit id per Slot in an EnumMap; setId replaces any id already set for that
 * slot.
 */
package com.ixneren.ads;

import java.util.EnumMap;
import java.util.Map;

/** The native ad unit id of each place in the app that shows one. */
public class NativeAdsIds {
  public enum Slot {
    FB_EXTENSIONS_LIST, FB_QUIZ_ACTIVITY
  }

  private static final Map<Slot, String> ids = new EnumMap<>(Slot.class);

  public static void setId(Slot slot, String id) {
    ids.put(slot, id);
  }
}
