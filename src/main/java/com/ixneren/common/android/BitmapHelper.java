/*
 * Static bitmap helpers: memory size, decoding a file with a sample size that doubles after each
 * out-of-memory failure, decoding a resource, and reading a photo's EXIF rotation.
 */
package com.ixneren.common.android;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;

import java.io.IOException;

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
    // inSampleSize 2 keeps every second pixel on each side, so about a quarter of the memory; each
    // retry doubles it, 2 to 4 to 8.
    options.inSampleSize = sampleSize;
    // With tries of 0 or less no decode is tried and the result is null.
    for (int i = 0; i < tries; i++) {
      try {
        return BitmapFactory.decodeFile(path, options);
      } catch (OutOfMemoryError e) {
        options.inSampleSize *= 2;
      }
    }
    return null;
  }

  public static Bitmap loadResourceBitmap(Resources resources, int resourceId) {
    return BitmapFactory.decodeResource(resources, resourceId);
  }

  /** The clockwise turn in degrees that the photo's EXIF orientation asks for; 0 without one. */
  public static float getExifRotation(String path) {
    // For the path "*sel*" the result is 0 without reading any EXIF data.
    if (path.equals("*sel*")) {
      return 0;
    }
    try {
      switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
          ExifInterface.ORIENTATION_NORMAL)) {
        case ExifInterface.ORIENTATION_ROTATE_90:
          return 90;
        case ExifInterface.ORIENTATION_ROTATE_180:
          return 180;
        case ExifInterface.ORIENTATION_ROTATE_270:
          return 270;
        // Normal, flipped and unknown orientations all end here as 0.
        default:
          return 0;
      }
    } catch (IOException e) {
      return 0;
    }
  }
}
