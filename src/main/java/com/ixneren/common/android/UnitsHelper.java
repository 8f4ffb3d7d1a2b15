package com.ixneren.common.android;

import android.content.Context;
import android.util.TypedValue;

public class UnitsHelper {
  /** Density-independent pixels in this screen's pixels. */
  public static float dpToPx(Context context, float dp) {
    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
        context.getResources().getDisplayMetrics());
  }
}
