/*
 * Detects faces in one media-store image and records them in the face database. It loads a small
 * thumbnail, rotates it upright, detects faces, converts them to coordinates relative to the
 * bitmap and stores them under the image path.
 */
package com.ixneren.facedetection;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.provider.MediaStore;

import com.ixneren.common.android.Log;
import com.ixneren.common.android.media.model.ImageAreaOfInterest2;

import java.util.List;

public class FaceDatabaseHelper {

  private static final String TAG = FaceDatabaseHelper.class.getSimpleName();

  /**
   * Returns true if faces were detected in the image
   */
  public static boolean processImage(Context context, long mediaId, String path, int orientation, FaceDatabase faceDatabase, FaceRectsDetector faceRectsDetector) {
    if (context == null) {
      return false;
    }
    boolean faceDetected = false;
    try {
      // Returns null on any load error, which is logged as a warning below; nothing is stored for
      // that path.
      Bitmap bitmap = loadThumbnail(context, mediaId);

      if (bitmap != null) {
        if (orientation != 0) {
          Matrix m = new Matrix();
          m.postRotate(orientation);
          // The faces are found in the rotated bitmap, so for 90 or 270 degrees the width and
          // height used below are swapped.
          bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
        }
        faceDetected = detectFacesInBitmap(bitmap, path, faceDatabase, faceRectsDetector);
      } else {
        Log.warn(TAG, "could not load thumbnail bitmap: " + mediaId + " path: " + path);
      }
    } catch (Throwable t) {
      Log.error(TAG, "error: ", t);
    }
    return faceDetected;
  }

  public static boolean detectFacesInBitmap(Bitmap bitmap, String path, FaceDatabase faceDatabase, FaceRectsDetector faceRectsDetector) {
    if (bitmap == null) {
      return false;
    }
    try {
      // At most 5 faces are requested. The rectangles are divided by the bitmap size, so they do
      // not depend on the thumbnail's resolution.
      List<ImageAreaOfInterest2> detectedAois = ImageAreaOfInterest2.toRelative(faceRectsDetector.detect(bitmap, 5, FaceRectsDetector.Mode.FACE_RECTS_ONLY), bitmap.getWidth(), bitmap.getHeight());

      faceDatabase.putRelativeFaces(path, detectedAois);
      return !detectedAois.isEmpty();
    } catch (Throwable t) {
      Log.error(TAG, "error: ", t);
      return false;
    }
  }

  private static Bitmap loadThumbnail(Context context, long id) {
    try {
      return MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(), id, MediaStore.Images.Thumbnails.MINI_KIND, null);
    } catch (Throwable t) {
      return null;
    }
  }

}
