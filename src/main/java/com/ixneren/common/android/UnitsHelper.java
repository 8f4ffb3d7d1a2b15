/*
 * Converts density-independent pixels to pixels; at density 2, 16 dp is 32 px.
 */
package com.ixneren.common.android;

import android.content.Context;

public class UnitsHelper {

  /** dp in px on the device's screen. */
  public static float dpToPx(Context context, float dp) {
    return dp * context.getResources().getDisplayMetrics().density;
  }
}
