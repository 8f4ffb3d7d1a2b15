package com.ixneren.common.android;

import android.content.Context;
import android.content.res.TypedArray;

public class Colors {

  /** The theme's accent colour (colorAccent). */
  public static int getAccentColor(Context context) {
    TypedArray a = context.obtainStyledAttributes(new int[] {androidx.appcompat.R.attr.colorAccent});
    try {
      return a.getColor(0, 0xFF33B5E5);
    } finally {
      a.recycle();
    }
  }
}
