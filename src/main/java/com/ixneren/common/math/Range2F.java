/*
 * Bounds a float to a range: clamp(5, 0, 3) gives 3 and clamp(-1, 0, 3) gives 0.
 */
package com.ixneren.common.math;

public class Range2F {
  /** The value held within min..max. */
  public static float clamp(float value, float min, float max) {
    return value < min ? min : (value > max ? max : value);
  }
}
