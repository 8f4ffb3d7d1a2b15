package com.ixneren.photosuite.games.quiz;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** A question's image, scaled to fill the view and centred; a failed load shows a plain grey. */
public class QuizImageView extends View {
  private static final int FAILED_COLOR = Color.LTGRAY;
  private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
  private final Matrix matrix = new Matrix();
  private Bitmap bitmap;
  private boolean bitmapLoadFailed;

  public QuizImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  /** Null empties the view. */
  public void setBitmap(Bitmap bitmap) {
    this.bitmap = bitmap;
    invalidate();
  }

  public void setBitmapLoadFailed(boolean failed) {
    bitmapLoadFailed = failed;
    invalidate();
  }

  @Override
  protected void onDraw(Canvas canvas) {
    if (bitmapLoadFailed) {
      canvas.drawColor(FAILED_COLOR);
    } else if (bitmap != null) {
      float scale = Math.max((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
      matrix.setScale(scale, scale);
      matrix.postTranslate((getWidth() - bitmap.getWidth() * scale) / 2, (getHeight() - bitmap.getHeight() * scale) / 2);
      canvas.drawBitmap(bitmap, matrix, paint);
    }
  }
}
