/*
 * Tests shared views and helpers under Robolectric with native graphics: the bitmap cache's key
 * and size rules, SupportSwitch toggling and drawing, the movie player button's click rule, and
 * how background shapes are looked up.
 */
package com.ixneren.common.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import com.ixneren.common.android.bitmaps.BitmapMemoryCache;
import com.ixneren.common.android.collagemaker.BackgroundShapeProvider;
import com.ixneren.common.android.collagemaker.model.BackgroundShape;
import com.ixneren.common.android.video.GlMoviePlayerActionButtonView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * NATIVE mode makes drawing produce real pixels, which the switch test reads back.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CommonViewsTest {

  private static MotionEvent touch(int action, float x, float y) {
    // Down time and event time are 0 and there is no meta state, so only action and position
    // matter to the views tested.
    return MotionEvent.obtain(0, 0, action, x, y, 0);
  }

  private static void layout(View view, int width, int height) {
    // EXACTLY specs force the given size, so touch positions map to known points.
    view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
    view.layout(0, 0, width, height);
  }

  @Test
  public void cacheKeepsFirstBitmapOfKeyAndEvictsBySize() {
    Bitmap first = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888); // 400 bytes
    // Room for two 400-byte bitmaps but not three.
    BitmapMemoryCache cache = new BitmapMemoryCache(1000);
    cache.addBitmap("a", first);
    // A second bitmap under an existing key is not stored, and the first stays.
    cache.addBitmap("a", Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
    assertSame(first, cache.getBitmap("a"));

    cache.addBitmap("b", Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
    // a, b and c total 1200 bytes, over the 1000 limit, so a, the oldest entry, is dropped and c
    // is kept.
    cache.addBitmap("c", Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
    assertNull(cache.getBitmap("a"));
    assertNotNull(cache.getBitmap("c"));
  }

  @Test
  public void switchTogglesOnUpAndPaintsActiveHalf() {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    SupportSwitch view = new SupportSwitch(activity);
    layout(view, 200, 40);
    view.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 10));
    // A tap near the left end turns the switch on.
    view.onTouchEvent(touch(MotionEvent.ACTION_UP, 10, 10));
    assertTrue(view.isChecked());

    Bitmap bitmap = Bitmap.createBitmap(200, 40, Bitmap.Config.ARGB_8888);
    view.draw(new Canvas(bitmap));
    // Once checked, the right end and the left end read the two expected colours.
    assertEquals(0xFF28A2CB, bitmap.getPixel(195, 2));
    assertEquals(0xFFC7C7C7, bitmap.getPixel(5, 2));

    // An up event alone, even far outside the view, toggles it off again.
    view.onTouchEvent(touch(MotionEvent.ACTION_UP, 500, 500));
    assertFalse(view.isChecked());
  }

  @Test
  public void actionButtonClicksOnlyOnUpInside() {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    GlMoviePlayerActionButtonView button =
        new GlMoviePlayerActionButtonView(activity, GlMoviePlayerActionButtonView.Type.PLAY);
    layout(button, 50, 50);
    int[] clicks = {0};
    button.setOnClickListener(v -> clicks[0]++);

    // x = 0 lies on the left edge, still inside, so a down and an up there count as one click.
    button.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 0, 10));
    button.onTouchEvent(touch(MotionEvent.ACTION_UP, 0, 10));
    assertEquals(1, clicks[0]);

    button.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 10));
    // Releasing at x = 60, outside the 50-pixel view, produces no click.
    button.onTouchEvent(touch(MotionEvent.ACTION_UP, 60, 10));
    assertEquals(1, clicks[0]);
  }

  @Test
  public void shapeFoundByNameAndResIdZeroNeverRandom() {
    BackgroundShapeProvider provider = new BackgroundShapeProvider() {};
    // Shapes made by createShape are found by name through any provider, even one created before
    // them.
    BackgroundShape hidden = BackgroundShapeProvider.createShape("hidden", 0, 0.5f);
    BackgroundShape shown = BackgroundShapeProvider.createShape("shown", android.R.drawable.ic_delete, 0.8f);
    assertSame(hidden, provider.getShapeByName("hidden"));
    // Over 50 draws, the shape with drawable id 0 never comes up, though it can be found by name.
    for (int i = 0; i < 50; i++) {
      assertNotEquals(hidden, provider.getRandomShape());
    }
    assertSame(shown, provider.getShapeByName("shown"));
  }
}
