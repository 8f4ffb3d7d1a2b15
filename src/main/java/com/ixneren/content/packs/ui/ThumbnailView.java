/*
 * Draws one bitmap centred inside a padded area of the view: either the whole image, or one frame
 * cut from an animated sticker's sheet, with an optional badge on top. setImageBitmap and
 * setImageResource store the bitmap, stamp the load time and mark the transform stale, and onDraw
 * rebuilds the matrix when it is stale before drawing. For animated stickers the matrix and clip
 * are rebuilt on every draw, and each draw queues another redraw 100 ms later, so the frame
 * advances while the view keeps drawing. setSticker should be called before the bitmap setter,
 * because it does not trigger a rebuild itself.
 */
package com.ixneren.content.packs.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;

import androidx.appcompat.widget.AppCompatImageView;

import com.ixneren.common.android.HandledExceptionLoggerFactory;
import com.ixneren.common.android.UnitsHelper;
import com.ixneren.common.android.media.model.AnimatedSticker;
import com.ixneren.common.android.media.model.Sticker;
import com.ixneren.common.math.MathF;
import com.ixneren.contentpacks.lib.R;

public class ThumbnailView extends AppCompatImageView {
  private Matrix matrix = new Matrix();
  private Bitmap bitmap = null;
  /**
   * Set by each bitmap or size change. Cleared once a still image's transform is built, or once a
   * sticker sheet turns out to have no whole frame across.
   */
  private boolean needsMatrixUpdate = true;
  private Rect clipRect = new Rect();
  /**
   * Wall-clock milliseconds of the last bitmap change, passed to getFrameIndex to choose the
   * frame.
   */
  private long loadTime;
  private boolean isNew;
  private Sticker sticker;
  private int padding;

  /**
   * Decoded the first time it is needed and then shared by every instance.
   */
  private static Bitmap newBadgeBitmap;


  public ThumbnailView(Context context) {
    super(context);
    initPadding(context);
  }

  private void initPadding(Context context) {
    padding = (int)UnitsHelper.dpToPx(context, 8);
  }

  @Override
  protected void onDraw(Canvas canvas) {

    // Before layout there is no area to scale into.
    if (getWidth() == 0 || getHeight() == 0) {
      return;
    }

    if (bitmap == null) {
      return;
    }

    // The frame clip must apply only to the image and not to the badge drawn after restore.
    canvas.save();

    if (needsMatrixUpdate) {
      matrix.reset();

      // This branch never clears needsMatrixUpdate when the sheet is usable, so it runs again on
      // every draw and picks up the current frame.
      if (sticker != null && sticker instanceof AnimatedSticker) {
        AnimatedSticker animatedSticker = (AnimatedSticker)sticker;
        // Frames fill the sheet row by row. Example: a 512 px sheet of 128 px square frames has 4
        // per row, so frame 6 is at column 2, row 1, and its centre is (320, 192). A sheet
        // narrower than one frame gives 0 per row.
        int framesPerRow = bitmap.getWidth() / animatedSticker.getFrameWidth();
        if (framesPerRow > 0) {
          int frame = animatedSticker.getFrameIndex(loadTime, true);
          int x = frame % framesPerRow;
          int y = frame/framesPerRow;

          int frameCenterX = (int) (animatedSticker.getFrameWidth() * (x + .5f));
          int frameCenterY = (int) (animatedSticker.getFrameHeight() * (y + .5f));

          float drawingWidth = getWidth() - padding*2;
          float drawingHeight = getHeight() - padding*2;

          float ratio = MathF.maxSafe(drawingWidth / animatedSticker.getFrameWidth(), drawingHeight / animatedSticker.getFrameHeight());

          // Moves the frame's centre to the origin, scales it, then moves it to the view's centre.
          matrix.postTranslate(-frameCenterX, -frameCenterY);
          matrix.postScale(ratio, ratio);
          matrix.postTranslate(getWidth() / 2, getHeight() / 2);


          float fittedWidth = animatedSticker.getFrameWidth() * ratio;
          // The clip hides the neighbouring frames on the sheet and stays inside the padded area.
          // Example: a 100 px view with 8 px padding gives a drawing width of 84; at ratio 1.3125
          // a 128 px frame is 168 wide, so clipLeft is 8 and clipRight is min(92, 176) = 92.
          int clipLeft = padding + (int)(Math.max(0, (drawingWidth - fittedWidth)) / 2f);
          int clipRight = (int)Math.min(padding + drawingWidth, clipLeft + fittedWidth);
          float fittedHeight = animatedSticker.getFrameHeight() * ratio;
          int clipTop = padding + (int)(Math.max(0, (drawingHeight - fittedHeight)) / 2f);
          int clipBottom = (int)Math.min(padding + drawingHeight, clipTop + fittedHeight);
          clipRect.set(clipLeft, clipTop, clipRight, clipBottom);
          canvas.clipRect(clipRect);

        } else {
          // there's a problem with this sticker
          HandledExceptionLoggerFactory.getLogger().logMessage("Failed to load bitmap for animated sticker: " + animatedSticker.getId());
          // Clearing the flag stops retries for this bitmap. The matrix stays reset, so the sheet
          // is drawn unscaled at the top-left.
          needsMatrixUpdate = false;
        }
      } else {
        int bWidth = bitmap.getWidth();
        int bHeight = bitmap.getHeight();
        float drawingWidth = getWidth() - padding*2;
        float drawingHeight = getHeight() - padding*2;
        float ratio = MathF.maxSafe(drawingWidth / bWidth, drawingHeight / bHeight);
        // Uses the same centre, scale, centre mapping as for a frame, but over the whole bitmap.
        // It is built once and kept until the next size or bitmap change.
        matrix.postTranslate(-bWidth / 2, -bHeight / 2);
        matrix.postScale(ratio, ratio);
        matrix.postTranslate(getWidth() / 2, getHeight() / 2);
        needsMatrixUpdate = false;
      }
    }

    canvas.drawBitmap(bitmap, matrix, null);
    canvas.restore();

    // Drawn after restore, so neither the matrix nor the clip applies to it. The view also needs a
    // tag for the badge to appear.
    if (isNew && getTag() != null) {
      if (newBadgeBitmap == null) {
        newBadgeBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.new_badge);
      }
      canvas.drawBitmap(newBadgeBitmap, 4, 4 , null);
    }

    if (sticker != null && sticker instanceof AnimatedSticker) {
      postDelayed(invalidateRunnable, 100);
    }
  }

  @Override
  protected void onSizeChanged(int w, int h, int ow, int oh) {
    super.onSizeChanged(w, h, ow, oh);
    // The matrix depends on the view's size, so it has to be rebuilt for the new size.
    needsMatrixUpdate = true;
  }

  @Override
  public void setImageBitmap(Bitmap bitmap) {
    // ImageView's own drawable is left unset; onDraw never calls super, so only this field is
    // drawn.
    this.bitmap = bitmap;
    needsMatrixUpdate = true;
    loadTime = System.currentTimeMillis();
    invalidate();
  }

  @Override
  public void setImageResource(int id) {
    this.bitmap = BitmapFactory.decodeResource(getResources(), id);
    needsMatrixUpdate = true;
    loadTime = System.currentTimeMillis();
    invalidate();
  }

  public void setNew(boolean aNew) {
    this.isNew = aNew;
  }

  Runnable invalidateRunnable = new Runnable() {
    @Override
    public void run() {
      invalidate();
    }
  };

  /**
   * Only stores the sticker; it affects the matrix at the next bitmap or size change.
   */
  public void setSticker(Sticker sticker) {
    this.sticker = sticker;
  }
}
