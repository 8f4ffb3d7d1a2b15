/*
 * Supplies background textures, at random or by their stored id.
 */
package com.ixneren.common.android.collagemaker;

import com.ixneren.common.android.collagemaker.model.Texture;

public interface TextureProvider {
  Texture getRandomTexture();

  Texture getTextureById(String id);
}
