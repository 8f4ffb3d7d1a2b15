/*
 * Immutable; CollageRenderer turns the shape id into a shape by name and the texture id into a
 * texture.
 */
package com.ixneren.common.android.collagemaker.model;

/** A collage's background: a shape filled with a texture, each named by its id. */
public class Background {
  private final String shapeId;
  private final String textureId;

  public Background(String shapeId, String textureId) {
    this.shapeId = shapeId;
    this.textureId = textureId;
  }

  public String getShapeId() {
    return shapeId;
  }

  public String getTextureId() {
    return textureId;
  }
}
