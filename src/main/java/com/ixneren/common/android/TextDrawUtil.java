/*
 * Computes text size and drawing coordinates from the paint's own measurements.
 */
package com.ixneren.common.android;

import android.graphics.Paint;

/** Where to draw a text so that it sits aligned in a span. */
public class TextDrawUtil {

  /** Shrinks the paint's text size so that the text is at most maxWidth wide; never enlarges it. */
  public static void fitTextSize(Paint paint, String text, float maxWidth) {
    float width = paint.measureText(text);
    if (width > maxWidth) {
      // Width scales with size: 200 px at size 40 with maxWidth 150 gives size 30.
      paint.setTextSize(paint.getTextSize() * maxWidth / width);
    }
  }

  /** The x to pass to drawText for text aligned between left and right. */
  public static float getAlignedX(int left, int right, HorizontalAlignment alignment, Paint paint,
      String text) {
    // Centres the measured text: left 0, right 100 and width 40 give x 30.
    return (left + right - paint.measureText(text)) / 2f;
  }

  /** The baseline y to pass to drawText for one line aligned between top and bottom. */
  public static float getAlignedY(int top, int bottom, VerticalAlignment alignment, Paint paint) {
    Paint.FontMetrics metrics = paint.getFontMetrics();
    // Ascent is negative: top 0, bottom 100, ascent -30 and descent 10 give baseline 60, with the
    // glyphs spanning 30 to 70.
    return (top + bottom - metrics.ascent - metrics.descent) / 2f;
  }
}
