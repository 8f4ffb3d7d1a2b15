/*
 * Holds string config values by key, filled from default pairs, and reads them as text or numbers.
 */
package com.ixneren.common.android;

import java.util.HashMap;
import java.util.Map;

/** Config values by key, as the app's defaults give them. */
public class RemoteConfigProvider {
  private final Map<String, String> values = new HashMap<>();

  /** Pairs of key and value; a later pair replaces an earlier one with the same key. */
  void setDefaults(String[] pairs) {
    // Stops before a lone last entry, so an odd-length array drops its final key.
    for (int i = 0; i + 1 < pairs.length; i += 2) {
      values.put(pairs[i], pairs[i + 1]);
    }
  }

  public String getString(String key) {
    String value = values.get(key);
    // A missing key reads as an empty string, never null.
    return value == null ? "" : value;
  }

  /** The key's number, or def when the key has no value. */
  public long getLong(String key, long def) {
    String value = values.get(key);
    // A present value that is not a number throws NumberFormatException; the default covers only a
    // missing key.
    return value == null ? def : Long.parseLong(value);
  }

  /** The key's number, or def when the key has no value. */
  public int getInt(String key, int def) {
    String value = values.get(key);
    return value == null ? def : Integer.parseInt(value);
  }

  /** Throws NumberFormatException when the key has no number. */
  public long getLong(String key) {
    return Long.parseLong(getString(key));
  }
}
