/*
 * Holds an image rectangle as four immutable float edges that are set once in the constructor. The
 * class is Serializable with a fixed version id of 1.
 */
package com.ixneren.common.android.media.model;

import java.io.Serializable;

/** A rectangle of an image, such as a face. */
public class ImageAreaOfInterest implements Serializable {
  private static final long serialVersionUID = 1L;
  private final float left;
  private final float top;
  private final float right;
  private final float bottom;

  public ImageAreaOfInterest(float left, float top, float right, float bottom) {
    this.left = left;
    this.top = top;
    this.right = right;
    this.bottom = bottom;
  }
}
