/*
 * Face detector contract: prepare readies it for a mode, detect finds face areas in a bitmap, and
 * release frees it after use.
 */
package com.ixneren.facedetection;

import android.graphics.Bitmap;

import com.ixneren.common.android.media.model.ImageAreaOfInterest2;

import java.util.List;

public interface FaceRectsDetector {

  enum Mode {
    SUPPORT_FOLLOWUP_IN_REGION_FACE_LANDMARKS_DETECTION,
    FACE_RECTS_ONLY,
    FACE_RECTS_WITH_EXTRA_INFO,
  }

  int getMaxFaces();

  List<ImageAreaOfInterest2> detect(Bitmap bitmap, int maxFaces, Mode mode);

  int getVersion();

  boolean prepare(Mode mode);

  void release();
}
