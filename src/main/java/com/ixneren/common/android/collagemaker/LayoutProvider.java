/*
 * Finds collage layouts by image count or by the id a Collage stores.
 */
package com.ixneren.common.android.collagemaker;

import com.ixneren.common.android.collagemaker.model.Layout;

public interface LayoutProvider {
  /** A layout with that many holes; 0 gives one with none. */
  Layout getLayoutForImageCount(int count);

  Layout getLayoutById(String id);
}
