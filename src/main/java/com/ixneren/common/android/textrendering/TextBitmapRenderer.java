/*
 * Renders a TextSpec into a new ARGB bitmap of a width the caller gives. It sets up a Paint from
 * the spec's colour and its FontCatalog font, and lets TextDrawUtil size the text to the width.
 * The bitmap is as tall as the font's line, and the text is drawn centred both ways.
 */
package com.ixneren.common.android.textrendering;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.ixneren.common.android.HorizontalAlignment;
import com.ixneren.common.android.TextDrawUtil;
import com.ixneren.common.android.VerticalAlignment;

/** Draws a TextSpec on a transparent bitmap. */
public class TextBitmapRenderer {
  private final TextSpec spec;

  public TextBitmapRenderer(TextSpec spec) {
    this.spec = spec;
  }

  /** A bitmap widthPx wide holding the text on one line, as large as fits that width, centred. */
  public Bitmap renderBitmap(Context context, int widthPx) {
    String text = spec.getText();
    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    paint.setColor(spec.getColor());
    if (spec.getFontName() != null) {
      // A name the catalog lacks gives null, which leaves the paint on the default typeface.
      paint.setTypeface(FontCatalog.getInstance().getFont(spec.getFontName()));
    }
    // The text size starts at the full width, and then fitTextSize works on it against that same
    // width.
    paint.setTextSize(widthPx);
    TextDrawUtil.fitTextSize(paint, text, widthPx);
    Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
    // Ascent is negative, so an ascent of -38 and a descent of 10 give a height of 48 pixels. The
    // floor of 1 keeps createBitmap from getting a zero height, which it rejects.
    int height = Math.max(1, metrics.descent - metrics.ascent);
    Bitmap bitmap = Bitmap.createBitmap(widthPx, height, Bitmap.Config.ARGB_8888);
    new Canvas(bitmap).drawText(text,
        TextDrawUtil.getAlignedX(0, widthPx, HorizontalAlignment.CENTER, paint, text),
        TextDrawUtil.getAlignedY(0, height, VerticalAlignment.CENTER, paint), paint);
    return bitmap;
  }
}
