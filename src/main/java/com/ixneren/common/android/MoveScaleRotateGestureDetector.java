/*
 * Turns touch events into running totals of translation, scale and rotation. Each change in the
 * number of pointers calls begin, which freezes the current totals as a base and records the
 * remaining pointers' centre, spread and angle. Each move sets the totals to that base plus the
 * change since then, so adding or lifting a finger does not make the content jump.
 */
package com.ixneren.common.android;

import android.content.Context;
import android.view.MotionEvent;

/**
 * Follows the fingers on a view: the pointers' centre moves the content, and two fingers also
 * scale it by their change of distance and rotate it by their change of angle. The values are
 * totals since the gesture began; the listener hears each change and the end, after which the
 * values are back to no change.
 */
public class MoveScaleRotateGestureDetector {
  public interface OnGestureListener {
    void onMoveScaleRotate(MoveScaleRotateGestureDetector detector);

    void onMoveScaleRotateEnd(MoveScaleRotateGestureDetector detector);
  }

  private final OnGestureListener listener;
  private float translateX, translateY, rotation;
  private float scale = 1;
  /** The totals when the pointers last changed, and where the pointers then were. */
  private float baseTranslateX, baseTranslateY, baseRotation;
  private float baseScale = 1;
  /**
   * startDistance and startAngle are set only when at least two pointers were down at the last
   * begin.
   */
  private float startX, startY, startDistance, startAngle;
  private int startCount;
  private boolean moved;

  public MoveScaleRotateGestureDetector(Context context, OnGestureListener listener) {
    this.listener = listener;
  }

  public boolean onTouchEvent(MotionEvent event) {
    switch (event.getActionMasked()) {
      case MotionEvent.ACTION_DOWN:
        reset();
        begin(event, -1);
        break;
      case MotionEvent.ACTION_POINTER_DOWN:
        begin(event, -1);
        break;
      case MotionEvent.ACTION_POINTER_UP:
        // The lifting pointer is still in this event, so its index is skipped to measure from the
        // fingers that stay.
        begin(event, event.getActionIndex());
        break;
      case MotionEvent.ACTION_MOVE:
        update(event);
        // Set even when update returns early, so the end callback can follow a move that left the
        // totals unchanged.
        moved = true;
        listener.onMoveScaleRotate(this);
        break;
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL:
        // A tap with no move ends without calling the listener.
        if (moved) {
          listener.onMoveScaleRotateEnd(this);
        }
        reset();
        break;
      default:
        break;
    }
    // Always true so the view keeps receiving the rest of the gesture.
    return true;
  }

  private void reset() {
    translateX = translateY = rotation = baseTranslateX = baseTranslateY = baseRotation = 0;
    scale = baseScale = 1;
    moved = false;
  }

  /** Starts measuring from the pointers now down, leaving out the one at skipIndex. */
  private void begin(MotionEvent event, int skipIndex) {
    baseTranslateX = translateX;
    baseTranslateY = translateY;
    baseScale = scale;
    baseRotation = rotation;
    float[] pointers = pointers(event, skipIndex);
    startCount = pointers.length / 2;
    startX = centre(pointers, 0);
    startY = centre(pointers, 1);
    if (startCount > 1) {
      startDistance = distance(pointers);
      startAngle = angle(pointers);
    }
  }

  private void update(MotionEvent event) {
    float[] pointers = pointers(event, -1);
    // When the number of pointers differs from what begin measured, the totals stay as they are.
    if (pointers.length / 2 != startCount) {
      return;
    }
    translateX = baseTranslateX + centre(pointers, 0) - startX;
    translateY = baseTranslateY + centre(pointers, 1) - startY;
    // A zero start distance, two fingers on one spot, would divide by zero, so scale and rotation
    // are then left unchanged.
    if (startCount > 1 && startDistance > 0) {
      // Fingers 100 px apart at begin and 150 px now, with base scale 2, give 2 * 150 / 100 = 3.
      scale = baseScale * distance(pointers) / startDistance;
      float turn = angle(pointers) - startAngle;
      // The shorter way round: a turn from 170 to -170 degrees is 20 degrees, not -340.
      turn = ((turn + 540) % 360) - 180;
      rotation = baseRotation + turn;
    }
  }

  private static float[] pointers(MotionEvent event, int skipIndex) {
    // xy holds x, y pairs in pointer order, one pair fewer when a pointer is skipped.
    int count = event.getPointerCount() - (skipIndex >= 0 ? 1 : 0);
    float[] xy = new float[count * 2];
    for (int i = 0, j = 0; i < event.getPointerCount(); i++) {
      if (i != skipIndex) {
        xy[j++] = event.getX(i);
        xy[j++] = event.getY(i);
      }
    }
    return xy;
  }

  private static float centre(float[] xy, int axis) {
    float sum = 0;
    for (int i = axis; i < xy.length; i += 2) {
      sum += xy[i];
    }
    // Divides by the number of pointers; pointers at x 100 and 300 give 200.
    return sum / (xy.length / 2);
  }

  private static float distance(float[] xy) {
    // Only the first two pointers count here; a third finger moves the centre but not the scale or
    // angle.
    return (float) Math.hypot(xy[2] - xy[0], xy[3] - xy[1]);
  }

  private static float angle(float[] xy) {
    // Screen y grows downward, so a positive angle is a clockwise turn on screen.
    return (float) Math.toDegrees(Math.atan2(xy[3] - xy[1], xy[2] - xy[0]));
  }

  public float getTranslateX() {
    return translateX;
  }

  public float getTranslateY() {
    return translateY;
  }

  public float getScale() {
    return scale;
  }

  /** In degrees, clockwise on the screen. */
  public float getRotation() {
    return rotation;
  }
}
