/*
 * Reads colours from the context's theme, falling back to a fixed colour when the theme does not
 * define the attribute.
 */
package com.ixneren.common.android;

import android.content.Context;
import android.content.res.TypedArray;

public class Colors {

  private static int getThemeColor(Context context, int attr, int defaultColor) {
    // The TypedArray must be recycled after use; the finally block returns it even when getColor
    // throws, and after the value has been read.
    TypedArray a = context.obtainStyledAttributes(new int[] {attr});
    try {
      return a.getColor(0, defaultColor);
    } finally {
      a.recycle();
    }
  }

  /** The theme's accent colour (colorAccent). */
  public static int getAccentColor(Context context) {
    return getThemeColor(context, androidx.appcompat.R.attr.colorAccent, 0xFF33B5E5);
  }

  /** The app's own colour, the theme's colorPrimary. */
  public static int getAppColor(Context context) {
    return getThemeColor(context, androidx.appcompat.R.attr.colorPrimary, 0xFF3F51B5);
  }

  /** The colour behind a grid cell that has no colour of its own. */
  public static int getDefaultBackgroundColor(Context context) {
    return getThemeColor(context, androidx.appcompat.R.attr.colorButtonNormal, 0xFFD6D7D7);
  }
}
