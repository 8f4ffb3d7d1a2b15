/*
 * A centred white text view showing the move, zoom and rotate hint, with 22 sp text and 32 dp
 * padding on every side.
 */
package com.ixneren.common.android;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

import com.ixneren.android.common.lib.R;

/** The overlay that tells once how two fingers move, zoom and rotate the picture. */
public class MoveScaleRotateOnboardView extends AppCompatTextView {
  public MoveScaleRotateOnboardView(Context context) {
    super(context);
    setText(R.string.move_scale_rotate_hint);
    setTextColor(Color.WHITE);
    // The one-argument setTextSize takes scaled pixels, so the size follows the user's font
    // setting.
    setTextSize(22);
    setGravity(Gravity.CENTER);
    int padding = (int) UnitsHelper.dpToPx(context, 32);
    setPadding(padding, padding, padding, padding);
  }
}
