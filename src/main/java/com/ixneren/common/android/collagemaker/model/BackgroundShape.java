/*
 * Immutable; the name doubles as the id, so getName and getId always agree and a Background's
 * shape id must be the name.
 */
package com.ixneren.common.android.collagemaker.model;

/** A collage background outline: a drawable and the fraction of it that images may safely cover. */
public class BackgroundShape {
  private final String name;
  private final int resId;
  private final float safeFraction;

  public BackgroundShape(String name, int resId, float safeFraction) {
    this.name = name;
    this.resId = resId;
    this.safeFraction = safeFraction;
  }

  public String getName() {
    return name;
  }

  /** The shape's id in a collage's background: its name. */
  public String getId() {
    return name;
  }

  public int getResId() {
    return resId;
  }

  /** The part of each side outside the safe part: 1 - safeFraction. */
  public float getMargin() {
    // With a safe fraction of 0.75 the margin is 0.25.
    return 1 - safeFraction;
  }
}
