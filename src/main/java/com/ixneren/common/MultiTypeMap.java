/*
 * Wraps a HashMap from names to any objects; putFloat boxes the float, and getFloat accepts any
 * Number.
 */
package com.ixneren.common;

import java.util.HashMap;
import java.util.Map;

/** Named attributes of several value types. */
public class MultiTypeMap {
  private final Map<String, Object> values = new HashMap<>();

  public void put(String key, Object value) {
    values.put(key, value);
  }

  public void putFloat(String key, float value) {
    values.put(key, value);
  }

  public float getFloat(String key, float defaultValue) {
    Object value = values.get(key);
    // A missing key, a null value or a non-number gives defaultValue; put("a", 2) then
    // getFloat("a", 0) gives 2.0.
    return value instanceof Number ? ((Number) value).floatValue() : defaultValue;
  }

  @Override
  public String toString() {
    return values.toString();
  }
}
