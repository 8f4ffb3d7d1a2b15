package com.ixneren.facechanger.lib.collagemaker;

import android.graphics.RectF;

import com.ixneren.common.android.collagemaker.LayoutProvider;
import com.ixneren.common.android.collagemaker.model.Layout;

/** This app's collage layouts, one for each image count from 0 to 2; the id is the count. */
public class Layouts implements LayoutProvider {
  private static final Layout[] LAYOUTS = {
      new Layout("0"),
      new Layout("1", new RectF(0.2f, 0.2f, 0.8f, 0.8f)),
      new Layout("2", new RectF(0.1f, 0.25f, 0.48f, 0.75f), new RectF(0.52f, 0.25f, 0.9f, 0.75f)),
  };

  @Override
  public Layout getLayoutForImageCount(int count) {
    return LAYOUTS[count];
  }

  @Override
  public Layout getLayoutById(String id) {
    return LAYOUTS[Integer.parseInt(id)];
  }
}
