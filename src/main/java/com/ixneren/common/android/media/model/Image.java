/*
 * Immutable; of the nine constructor arguments only path and rotation are kept.
 */
package com.ixneren.common.android.media.model;

/**
 * An image placed in a collage: a file (or sticker) path and its rotation in degrees. The other
 * arguments (id, sticker id, position, scale, sticker flag, layer) are what a collage editor
 * would place it by; the renderer fits hole images into their holes and needs none of them.
 */
public class Image {
  private final String path;
  private final float rotation;

  public Image(int id, String path, String stickerId, float x, float y, float scale,
      boolean sticker, float rotation, int layer) {
    this.path = path;
    this.rotation = rotation;
  }

  public String getPath() {
    return path;
  }

  /**
   * Passed to Matrix.postRotate, where positive degrees turn clockwise on screen.
   */
  public float getRotation() {
    return rotation;
  }
}
