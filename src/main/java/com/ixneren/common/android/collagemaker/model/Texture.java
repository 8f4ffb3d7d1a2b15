/*
 * Immutable id and drawable resource; TextureProvider finds it by id and CollageRenderer tiles its
 * resource.
 */
package com.ixneren.common.android.collagemaker.model;

/** A drawable that is tiled over a collage's background shape. */
public class Texture {
  private final String id;
  private final int resId;

  public Texture(String id, int resId) {
    this.id = id;
    this.resId = resId;
  }

  public String getId() {
    return id;
  }

  public int getResId() {
    return resId;
  }
}
