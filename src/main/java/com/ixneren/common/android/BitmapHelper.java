package com.ixneren.common.android;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapHelper {

  /** The bytes the bitmap's pixels take in memory. */
  public static int getBitmapSize(Bitmap bitmap) {
    return bitmap.getAllocationByteCount();
  }

  /**
   * Decodes the file at 1/sampleSize of its size. Each time memory runs out it tries again at half
   * that size, up to tries times in all. Null when the file can't be decoded.
   */
  public static Bitmap loadBitmap(String path, int sampleSize, int tries) {
    BitmapFactory.Options options = new BitmapFactory.Options();
    options.inSampleSize = sampleSize;
    for (int i = 0; i < tries; i++) {
      try {
        return BitmapFactory.decodeFile(path, options);
      } catch (OutOfMemoryError e) {
        options.inSampleSize *= 2;
      }
    }
    return null;
  }
}
