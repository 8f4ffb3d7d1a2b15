/*
 * Builds a title-less dialog holding a fixed palette of twelve colours, four to a row, each swatch
 * a view whose tag holds its colour. A tap moves the single selection to that swatch, drawn as a
 * circle while the rest stay squares, and calls the listener with its colour. The colour passed in
 * starts selected when it is in the palette.
 */
package com.ixneren.common.android;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

/**
 * A dialog of colour swatches. Each tap reports its colour at once and marks that swatch as a
 * circle; the dialog stays open for more tries until it is cancelled.
 */
public class ColorPickerDialog extends Dialog {
  public interface OnColorChangeListener {
    void onColorChanged(int color);
  }

  private static final int[] COLORS = {
      0xFFFFFFFF, 0xFF9E9E9E, 0xFF000000, 0xFF795548,
      0xFFF44336, 0xFFFF9800, 0xFFFFEB3B, 0xFF4CAF50,
      0xFF00BCD4, 0xFF2196F3, 0xFF9C27B0, 0xFFE91E63};
  private static final int COLUMNS = 4;

  private View selected;

  public ColorPickerDialog(Context context, int color, OnColorChangeListener listener) {
    super(context);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    // 48 dp in pixels; at density 2 this is 96 px, giving 24 px padding around the grid and 12 px
    // margins around each swatch.
    int size = (int) (48 * context.getResources().getDisplayMetrics().density);
    LinearLayout grid = new LinearLayout(context);
    grid.setOrientation(LinearLayout.VERTICAL);
    grid.setPadding(size / 4, size / 4, size / 4, size / 4);
    LinearLayout row = null;
    for (int i = 0; i < COLORS.length; i++) {
      // A new row starts at indices 0, 4 and 8, so row is set before the first swatch is added.
      if (i % COLUMNS == 0) {
        row = new LinearLayout(context);
        grid.addView(row);
      }
      final int swatchColor = COLORS[i];
      View swatch = new View(context);
      // mark reads the colour back from this tag, so the tag must be set before the first mark.
      swatch.setTag(swatchColor);
      swatch.setOnClickListener(v -> {
        select(v);
        listener.onColorChanged(swatchColor);
      });
      LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
      params.setMargins(size / 8, size / 8, size / 8, size / 8);
      row.addView(swatch, params);
      mark(swatch, false);
      if (swatchColor == color) {
        select(swatch);
      }
    }
    setContentView(grid);
  }

  private void select(View swatch) {
    // The previous swatch goes back to a square first, so at most one circle shows.
    if (selected != null) {
      mark(selected, false);
    }
    selected = swatch;
    mark(swatch, true);
  }

  private static void mark(View swatch, boolean selected) {
    GradientDrawable shape = new GradientDrawable();
    shape.setShape(selected ? GradientDrawable.OVAL : GradientDrawable.RECTANGLE);
    shape.setColor((Integer) swatch.getTag());
    shape.setStroke(1, 0xFF616161);
    swatch.setBackground(shape);
  }
}
