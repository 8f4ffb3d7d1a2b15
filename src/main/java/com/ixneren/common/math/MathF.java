/*
 * Float helpers that restate java.lang.Math for float and mixed int/float arguments, plus angle
 * normalization, rounding and degree conversion.
 */
package com.ixneren.common.math;

/**
 * Float based mathematics.
 * 
 */
public class MathF {
  public static float abs(final float v) {
    return v >= 0 ? v : -v;
  }

  public static float max(final float a, final float b) {
    return Math.max(a, b);
  }

  public static int maxInt(final int a, final int b) {
    return Math.max(a, b);
  }

  public static float maxMixed(final int a, final float b) {
    final float fa = a;
    return fa > b ? fa : b;
  }

  /**
   * Unlike max, a NaN in a makes the comparison false, so b is returned, whereas Math.max would
   * return NaN.
   */
  public static float maxSafe(final float a, final float b) {
    return a > b ? a : b;
  }

  public static float min(final float a, final float b) {
    return Math.min(a, b);
  }

  public static float minMixed(final int a, final float b) {
    final float fa = a;
    return fa < b ? fa : b;
  }

  public static float minSafe(final float a, final float b) {
    return a < b ? a : b;
  }

  public static float normalizeRadians(final float a) {
    float result = a;
    // 6.2831855f is 2π as a float; float % keeps the sign of a, so a negative remainder is shifted
    // up, e.g. -1 becomes 5.2831855.
    result = result % 6.2831855f;
    if (result < 0) {
      result = result + 6.2831855f;
    }
    return result;
  }

  public static int roundToInt(final float a) {
    // The cast truncates toward zero, so adding or subtracting 0.5 rounds halves away from zero:
    // 2.5 gives 3 and -2.5 gives -3.
    return (int) (a > 0 ? a + 0.5f : a - 0.5f);
  }

  public static float sqrt(final float a) {
    return (float) Math.sqrt(a);
  }

  public static float toDegrees(final float a) {
    // Because the angle is normalized first, the result lies in [0, 360): -π/2 gives 270.
    return normalizeRadians(a) * 180f / (float) Math.PI;
  }

  /**
   * ceil which rounds away from zero
   * 
   * @param a
   * @return
   */
  public static int ceilAwayFromZero(final float a) {
    // Whole values are returned unchanged (3.0 gives 3), while others step away from zero: 1.2
    // gives 2 and -1.2 gives -2.
    int aInt = (int) a;
    if (aInt != a) {
      aInt += a > 0 ? 1 : -1;
    }

    return aInt;
  }

}
