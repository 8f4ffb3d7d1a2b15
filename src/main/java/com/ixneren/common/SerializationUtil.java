/*
 * Joins a set with commas and splits it back; an element that held a comma would come back as two.
 */
package com.ixneren.common;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/** Stores a set of strings (package names and the like, without commas) as one string. */
public class SerializationUtil {
  public static String serializeStringSet(Set<String> set) {
    return String.join(",", set);
  }

  /** A new mutable set; empty for null or "". */
  public static Set<String> deserializeStringSet(String serialized) {
    Set<String> set = new HashSet<>();
    if (serialized != null && !serialized.isEmpty()) {
      // split drops trailing empty strings and the set drops duplicates, so "a,b,a" gives {a, b}.
      set.addAll(Arrays.asList(serialized.split(",")));
    }
    return set;
  }
}
