/*
 * Immutable id with holes given in unit coordinates, which CollageRenderer scales to pixels.
 */
package com.ixneren.common.android.collagemaker.model;

import android.graphics.RectF;

import java.util.Arrays;
import java.util.List;

/** Where a collage's images go: one hole per image, in the unit square. */
public class Layout {
  private final String id;
  private final List<RectF> holes;

  public Layout(String id, RectF... holes) {
    this.id = id;
    // A fixed-size list backed by the passed array; the RectF objects themselves are shared.
    this.holes = Arrays.asList(holes);
  }

  public String getId() {
    return id;
  }

  public List<RectF> getHoles() {
    return holes;
  }
}
