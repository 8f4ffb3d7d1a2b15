package com.ixneren.photosuite.games.quiz;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A question's image, scaled to fill the view and centred; a failed load shows a plain grey. A new
 * image can cross-fade in, and the view can zoom into a spot of the image while an overlay image
 * fades in over it.
 */
public class QuizImageView extends View {
  private static final int FAILED_COLOR = Color.LTGRAY;
  private static final int TRANSITION_MS = 300;
  private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
  private final Matrix matrix = new Matrix();
  private final Matrix previousMatrix = new Matrix();
  private Bitmap bitmap;
  private Bitmap previousBitmap;
  private boolean bitmapLoadFailed;
  /** The share of the new bitmap while cross-fading, 0 to 1. */
  private float fade = 1;
  /** How far the zoom has gone, 0 to 1. */
  private float zoom;
  private Bitmap zoomOverlay;
  private float zoomCenterX, zoomCenterY, zoomScale, zoomFromAlpha, zoomToAlpha;
  private ValueAnimator fadeAnimator, zoomAnimator;

  public QuizImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  /** Shows the bitmap at once, unzoomed, in place of any failure; null empties the view. */
  public void setBitmap(Bitmap bitmap) {
    stopAnimations();
    this.bitmap = bitmap;
    previousBitmap = null;
    bitmapLoadFailed = false;
    invalidate();
  }

  public Bitmap getBitmap() {
    return bitmap;
  }

  /** Cross-fades from the image shown, as it is shown, to the bitmap, unzoomed. */
  public void transitionToBitmap(Bitmap bitmap) {
    Bitmap shown = this.bitmap;
    if (shown != null) {
      computeMatrix(shown, previousMatrix);
    }
    setBitmap(bitmap);
    previousBitmap = shown;
    fade = 0;
    fadeAnimator = animate(TRANSITION_MS, animator -> fade = (float) animator.getAnimatedValue());
  }

  public void setBitmapLoadFailed(boolean failed) {
    bitmapLoadFailed = failed;
    invalidate();
  }

  /**
   * Zooms over durationMs into the spot (centerX, centerY) of the image, relative to its size,
   * bringing it to the view's centre enlarged by scale; the overlay (none while null) is drawn over
   * the image, fitted to it, its alpha going from fromAlpha to toAlpha.
   */
  public void animateZoom(Bitmap overlay, float centerX, float centerY, float scale, float fromAlpha,
      float toAlpha, int durationMs) {
    zoomOverlay = overlay;
    zoomCenterX = centerX;
    zoomCenterY = centerY;
    zoomScale = scale;
    zoomFromAlpha = fromAlpha;
    zoomToAlpha = toAlpha;
    if (zoomAnimator != null) {
      zoomAnimator.cancel();
    }
    zoomAnimator = animate(durationMs, animator -> zoom = (float) animator.getAnimatedValue());
  }

  private ValueAnimator animate(int durationMs, ValueAnimator.AnimatorUpdateListener listener) {
    ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
    animator.setDuration(durationMs);
    animator.addUpdateListener(a -> {
      listener.onAnimationUpdate(a);
      invalidate();
    });
    animator.start();
    return animator;
  }

  private void stopAnimations() {
    for (ValueAnimator animator : new ValueAnimator[] {fadeAnimator, zoomAnimator}) {
      if (animator != null) {
        animator.cancel();
      }
    }
    fade = 1;
    zoom = 0;
    zoomOverlay = null;
  }

  /** Fills the view with the bitmap, centred, then applies the zoom. */
  private void computeMatrix(Bitmap bitmap, Matrix matrix) {
    int width = getWidth();
    int height = getHeight();
    float scale = Math.max((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
    float left = (width - bitmap.getWidth() * scale) / 2;
    float top = (height - bitmap.getHeight() * scale) / 2;
    matrix.setScale(scale, scale);
    matrix.postTranslate(left, top);
    if (zoom > 0) {
      float x = left + zoomCenterX * bitmap.getWidth() * scale;
      float y = top + zoomCenterY * bitmap.getHeight() * scale;
      float zoomNow = 1 + (zoomScale - 1) * zoom;
      matrix.postScale(zoomNow, zoomNow, x, y);
      matrix.postTranslate((width / 2f - x) * zoom, (height / 2f - y) * zoom);
    }
  }

  @Override
  protected void onDraw(Canvas canvas) {
    if (bitmapLoadFailed) {
      canvas.drawColor(FAILED_COLOR);
      return;
    }
    if (previousBitmap != null && fade < 1) {
      paint.setAlpha(255);
      canvas.drawBitmap(previousBitmap, previousMatrix, paint);
    }
    if (bitmap != null) {
      computeMatrix(bitmap, matrix);
      paint.setAlpha((int) (255 * fade));
      canvas.drawBitmap(bitmap, matrix, paint);
      if (zoomOverlay != null && zoom > 0) {
        matrix.preScale((float) bitmap.getWidth() / zoomOverlay.getWidth(),
            (float) bitmap.getHeight() / zoomOverlay.getHeight());
        paint.setAlpha((int) (255 * (zoomFromAlpha + (zoomToAlpha - zoomFromAlpha) * zoom)));
        canvas.drawBitmap(zoomOverlay, matrix, paint);
      }
    }
  }
}
