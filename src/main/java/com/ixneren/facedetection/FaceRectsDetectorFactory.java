package com.ixneren.facedetection;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.media.FaceDetector;

import com.ixneren.common.android.media.model.ImageAreaOfInterest2;

import java.util.ArrayList;
import java.util.List;

public class FaceRectsDetectorFactory {
  /** A detector over Android's own face detector. */
  public static FaceRectsDetector create(Context context) {
    return new FaceRectsDetector() {
      @Override
      public int getMaxFaces() {
        return 10;
      }

      /** Pixel rectangles around each face, from the eyes' midpoint and distance. */
      @Override
      public List<ImageAreaOfInterest2> detect(Bitmap bitmap, int maxFaces, Mode mode) {
        // The detector takes RGB_565 bitmaps of even width only.
        int width = bitmap.getWidth() & ~1;
        Bitmap input = Bitmap.createBitmap(width, bitmap.getHeight(), Bitmap.Config.RGB_565);
        new android.graphics.Canvas(input).drawBitmap(bitmap, 0, 0, null);
        FaceDetector.Face[] faces = new FaceDetector.Face[maxFaces];
        int count = new FaceDetector(width, input.getHeight(), maxFaces).findFaces(input, faces);
        input.recycle();
        List<ImageAreaOfInterest2> areas = new ArrayList<>(count);
        PointF mid = new PointF();
        for (int i = 0; i < count; i++) {
          faces[i].getMidPoint(mid);
          float eyesDistance = faces[i].eyesDistance();
          areas.add(new ImageAreaOfInterest2(mid.x - eyesDistance, mid.y - eyesDistance,
              mid.x + eyesDistance, mid.y + 1.5f * eyesDistance));
        }
        return areas;
      }

      @Override
      public int getVersion() {
        return 1;
      }

      @Override
      public boolean prepare(Mode mode) {
        return mode == Mode.FACE_RECTS_ONLY;
      }

      @Override
      public void release() {
      }
    };
  }
}
