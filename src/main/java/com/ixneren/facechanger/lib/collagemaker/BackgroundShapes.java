package com.ixneren.facechanger.lib.collagemaker;

import com.ixneren.common.android.collagemaker.BackgroundShapeProvider;
import com.ixneren.facechanger.R;

/** This app's collage background shapes. */
public class BackgroundShapes extends BackgroundShapeProvider {
  static {
    // A circle keeps its inscribed square, about 70% of each side, safe for images.
    createShape("circle", R.drawable.collage_shape_circle, 0.7f);
    createShape("square", R.drawable.collage_shape_square, 0.9f);
  }
}
