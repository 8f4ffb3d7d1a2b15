/*
 * Checks what TextPickerActivity returns when OK is pressed, running the activity under
 * Robolectric. Each test opens the activity through its IntentBuilder, types into the text field
 * and presses OK, then reads the finish state and result from the activity's shadow. Native
 * graphics mode draws real pixels, so the first test can render the returned TextSpec at 300
 * pixels wide and inspect the colours it produced. The second test checks that blank text gives a
 * cancelled result.
 */
package com.ixneren.textpicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.widget.EditText;

import com.ixneren.android.common.lib.R;
import com.ixneren.common.android.textrendering.TextBitmapRenderer;
import com.ixneren.common.android.textrendering.TextSpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextPickerActivityTest {
  /**
   * An opaque ARGB colour used two ways: as the view tag that finds the swatch in the colour
   * dialog, and as the exact pixel value that is counted.
   */
  private static final int RED = 0xFFF44336;

  private static TextPickerActivity pickText(String text) {
    TextPickerActivity activity = Robolectric.buildActivity(TextPickerActivity.class,
        new TextPickerActivity.IntentBuilder(RuntimeEnvironment.getApplication()).build())
        .setup().get();
    ((EditText) activity.findViewById(R.id.text)).setText(text);
    return activity;
  }

  @Test
  public void okReturnsTextSpecThatRendersInPickedColourAtGivenWidth() {
    TextPickerActivity activity = pickText("HELLO");
    activity.findViewById(R.id.color).performClick();
    // Runs pending main-looper work so that the colour dialog exists before it is looked up.
    ShadowLooper.idleMainLooper();
    ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewWithTag(RED).performClick();
    activity.findViewById(R.id.ok).performClick();

    assertTrue(activity.isFinishing());
    assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    TextSpec spec = (TextSpec) shadowOf(activity).getResultIntent().getExtras()
        .get(TextPickerActivity.EXTRA_TEXT_RESULT);
    Bitmap bitmap = new TextBitmapRenderer(spec).renderBitmap(activity, 300);
    assertEquals(300, bitmap.getWidth());
    int red = 0;
    // left starts past the last column and right before the first, so each red pixel narrows the
    // range; with no red pixels the final check fails.
    int left = 300;
    int right = -1;
    for (int x = 0; x < 300; x++) {
      for (int y = 0; y < bitmap.getHeight(); y++) {
        if (bitmap.getPixel(x, y) == RED) {
          red++;
          left = Math.min(left, x);
          right = Math.max(right, x);
        }
      }
    }
    // More than a twentieth of all pixels must be red. With a bitmap height of 60, that means over
    // 300 * 60 / 20 = 900 pixels, using integer division.
    assertTrue(red > 300 * bitmap.getHeight() / 20);
    // Shrunk to fit, the text spans the width without being cut at either side.
    assertTrue(left > 0 && right < 299 && right - left > 250);
  }

  @Test
  public void emptyTextReturnsCanceled() {
    // A lone space is expected to count as empty text.
    TextPickerActivity activity = pickText(" ");
    activity.findViewById(R.id.ok).performClick();

    assertTrue(activity.isFinishing());
    assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    assertNull(shadowOf(activity).getResultIntent());
  }
}
