/*
 * Holds an image rectangle as four immutable float edges, and converts lists of pixel rectangles
 * into fractions of the image's size. toRelative never changes its input; it builds new objects,
 * so one instance never mixes the two units.
 */
package com.ixneren.common.android.media.model;

import java.util.ArrayList;
import java.util.List;

/** A rectangle of an image, in pixels or, after toRelative, in fractions of the image's size. */
public class ImageAreaOfInterest2 {
  private final float left;
  private final float top;
  private final float right;
  private final float bottom;

  public ImageAreaOfInterest2(float left, float top, float right, float bottom) {
    this.left = left;
    this.top = top;
    this.right = right;
    this.bottom = bottom;
  }

  public float getLeft() {
    return left;
  }

  public float getTop() {
    return top;
  }

  public float getRight() {
    return right;
  }

  public float getBottom() {
    return bottom;
  }

  /** The pixel rectangles of a width x height image as fractions of it. */
  public static List<ImageAreaOfInterest2> toRelative(List<ImageAreaOfInterest2> areas, int width,
      int height) {
    // Each float edge is divided by an int, so the quotient stays fractional: in a 100 x 50 image,
    // (10, 5, 60, 25) becomes (0.1, 0.1, 0.6, 0.5). An empty list gives an empty list.
    List<ImageAreaOfInterest2> relative = new ArrayList<>(areas.size());
    for (ImageAreaOfInterest2 a : areas) {
      relative.add(new ImageAreaOfInterest2(a.left / width, a.top / height, a.right / width,
          a.bottom / height));
    }
    return relative;
  }
}
