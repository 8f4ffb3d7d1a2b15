package com.ixneren.facechanger.lib.collagemaker;

import com.ixneren.common.android.collagemaker.TextureProvider;
import com.ixneren.common.android.collagemaker.model.Texture;
import com.ixneren.facechanger.R;

/** This app's collage background textures. */
public class Textures implements TextureProvider {
  private static final Texture[] TEXTURES = {
      new Texture("sky", R.drawable.collage_texture_sky),
      new Texture("grass", R.drawable.collage_texture_grass),
      new Texture("sand", R.drawable.collage_texture_sand),
  };

  @Override
  public Texture getRandomTexture() {
    return TEXTURES[(int) (Math.random() * TEXTURES.length)];
  }

  @Override
  public Texture getTextureById(String id) {
    for (Texture texture : TEXTURES) {
      if (texture.getId().equals(id)) {
        return texture;
      }
    }
    return null;
  }
}
