/*
 * Mutable collage state: the layout id is fixed at construction, the background and shrink factor
 * can be set, and images are appended to two lists. The hole list is returned itself, not a copy,
 * so later additions show through it.
 */
package com.ixneren.common.android.collagemaker.model;

import com.ixneren.common.android.media.model.Image;

import java.util.ArrayList;
import java.util.List;

/** What a collage holds: its layout's id, background, images in holes and floating images. */
public class Collage {
  private final String layoutId;
  /**
   * Null until setBackground; CollageRenderer reads it without a check, so set it before
   * rendering.
   */
  private Background background;
  /**
   * 1 leaves holes at their layout size.
   */
  private float areaShrinkFactor = 1;
  private final List<Image> holeImages = new ArrayList<>();
  private final List<Image> floatingImages = new ArrayList<>();

  public Collage(String layoutId) {
    this.layoutId = layoutId;
  }

  public String getLayoutId() {
    return layoutId;
  }

  public Background getBackground() {
    return background;
  }

  public void setBackground(Background background) {
    this.background = background;
  }

  public float getAreaShrinkFactor() {
    return areaShrinkFactor;
  }

  /** Scales the holes towards the collage's centre: 0.9 keeps them in the middle 90%. */
  public void setAreaShrinkFactor(float areaShrinkFactor) {
    this.areaShrinkFactor = areaShrinkFactor;
  }

  /** The next free hole, in the layout's order, gets the image. */
  public void addImageInHole(Image image) {
    holeImages.add(image);
  }

  public List<Image> getHoleImages() {
    return holeImages;
  }

  public void addFloatingImage(Image image) {
    floatingImages.add(image);
  }
}
