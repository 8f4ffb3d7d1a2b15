/*
 * A mutable 2D float point with public fields, value equality on both coordinates, compact string
 * output and a static distance helper.
 */
package com.ixneren.common.math;

/**
 * A helper class to allow storing float values.
 */
public class Point2F {
  public float x;
  public float y;
  
  public Point2F() {
  }
  
  public Point2F(float x, float y) {
    this.x = x;
    this.y = y;
  }
  
  public static float distance(float x1, float y1, float x2, float y2) {
    float dx=x2-x1;
    float dy=y2-y1;
    return MathF.sqrt(dx*dx + dy*dy);
  }
  
  /**
   * Whole coordinates print without a fraction, so (3.0, 2.5) gives "3,2.5" and toString gives
   * "[3,2.5]".
   */
  static String formatCoords(float x, float y) {
    StringBuilder sb = new StringBuilder();
    
    int xInt = (int)x;
    if (x == xInt) {
      sb.append(xInt);
    } else {
      sb.append(x);
    }
    
    sb.append(",");
    
    int yInt = (int)y;
    if (y == yInt) {
      sb.append(yInt);
    } else {
      sb.append(y);
    }
    
    return sb.toString();
  }
  
  public void set(float x, float y) {
    this.x = x;
    this.y = y;
  }
  
  @Override
  public boolean equals(Object o) {
    if (!(o instanceof Point2F)) {
      return false;
    }
    
    Point2F p2 = (Point2F)o;
    
    // Equality uses ==, so a point with a NaN coordinate is never equal to any point, including
    // itself.
    return x==p2.x && y == p2.y;
  }
  
  @Override
  public int hashCode() {
    return Float.floatToIntBits(x*3 + y);
  }
  
  @Override
  public String toString() {
    return "[" + formatCoords(x, y) + "]";
  }
}
