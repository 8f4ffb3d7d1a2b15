package com.ixneren.common.android;

import android.graphics.Bitmap;

public class BitmapHelper {

  /** The bytes the bitmap's pixels take in memory. */
  public static int getBitmapSize(Bitmap bitmap) {
    return bitmap.getAllocationByteCount();
  }
}
