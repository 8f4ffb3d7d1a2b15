/*
 * Robolectric tests, with native graphics so pixels are real, that drive the drawing editor and
 * the main grid through their views. Helpers open DrawActivity from an intent and wait until its
 * DrawView has a size. They also synthesize drags and multi-pointer touches, read pixels from the
 * view's screen bitmap, and feed picker results through the shadow activity. Saving runs on
 * another thread: tests poll with waitFor and use Files.getLock() either to hold that thread back
 * or to read its files whole. The controller field always holds the editor opened last, which
 * tests pause and resume.
 */
package com.ixneren.facechanger.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixneren.common.android.MoveScaleRotateOnboardView;
import com.ixneren.common.android.textrendering.TextSpec;
import com.ixneren.content.packs.ui.DownloadPacksCardsActivity;
import com.ixneren.facechanger.R;
import com.ixneren.textpicker.TextPickerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawActivityTest {
  /**
   * Opaque ARGB colours. The striped photo uses only GREEN and YELLOW, so WHITE on screen can come
   * only from drawing or text, and RED and BLUE only from the sticker.
   */
  private static final int GREEN = 0xFF00FF00;
  private static final int YELLOW = 0xFFFFFF00;
  private static final int RED = 0xFFFF0000;
  private static final int BLUE = 0xFF0000FF;
  private static final int WHITE = 0xFFFFFFFF;

  private Context app;
  /**
   * Set by open on every call, so it always belongs to the editor opened most recently.
   */
  private ActivityController<DrawActivity> controller;

  @Before
  public void setUp() throws Exception {
    app = RuntimeEnvironment.getApplication();
    // Storage is mounted for every test; pauseSavesOpenedDrawingOnlyOnceModified later removes it
    // to reach the save that writes nothing.
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    // Each test starts with no tip seen.
    Field prefs = Prefs.class.getDeclaredField("instance");
    prefs.setAccessible(true);
    prefs.set(null, null);
  }

  /** A 400 px square photo of green and yellow stripes, 16 px wide. */
  private File photo() throws Exception {
    Bitmap bitmap = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
    for (int x = 0; x < 400; x++) {
      for (int y = 0; y < 400; y++) {
        // The stripe index is x / 16: x from 0 to 15 is green, 16 to 31 yellow, and so on, giving
        // 25 stripes that run top to bottom.
        bitmap.setPixel(x, y, (x / 16) % 2 == 0 ? GREEN : YELLOW);
      }
    }
    // Always the same cache file, so each call overwrites the previous photo.
    File file = new File(app.getCacheDir(), "photo.png");
    try (FileOutputStream out = new FileOutputStream(file)) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    return file;
  }

  /**
   * Polls up to 300 times with 10 ms sleeps, about three seconds. Each round idles the main looper
   * so callbacks posted from worker threads run. The final assert fails the test if the condition
   * never held.
   */
  private static void waitFor(BooleanSupplier condition) throws InterruptedException {
    for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
      Thread.sleep(10);
      ShadowLooper.idleMainLooper();
    }
    assertTrue(condition.getAsBoolean());
  }

  private DrawActivity open(Intent intent) throws Exception {
    // setup() runs create, start and resume; visible() attaches the window so layout can give the
    // DrawView the nonzero width the wait below requires.
    controller = Robolectric.buildActivity(DrawActivity.class, intent).setup().visible();
    DrawActivity activity = controller.get();
    waitFor(() -> view(activity).getWidth() > 0);
    // The first undo state is written.
    Thread.sleep(200);
    ShadowLooper.idleMainLooper();
    return activity;
  }

  /** Opens the editor as the main screen does. */
  private DrawActivity open(String path, String id, boolean isNew) throws Exception {
    // The extras path, did and new are the ones the main screen puts on its editor intents, as the
    // first test checks.
    return open(new Intent(app, DrawActivity.class).putExtra("path", path).putExtra("did", id)
        .putExtra("new", isNew));
  }

  private static DrawView view(Activity activity) {
    return activity.findViewById(R.id.draw_view);
  }

  /**
   * Depth-first search, parent before children; returns the first match, or null when nothing in
   * the tree matches.
   */
  private static View find(View view, Predicate<View> test) {
    if (test.test(view)) {
      return view;
    }
    for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
      View found = find(((ViewGroup) view).getChildAt(i), test);
      if (found != null) {
        return found;
      }
    }
    return null;
  }

  private static void click(View view) {
    // Climbs to the nearest clickable ancestor, since a matched label or image inside a grid cell
    // may not take clicks itself; some ancestor must be clickable.
    while (!view.isClickable()) {
      view = (View) view.getParent();
    }
    view.performClick();
  }

  /** A drag through the points: down at the first, one move holding the middle ones as history. */
  private static void drag(View view, float... xy) {
    long time = SystemClock.uptimeMillis();
    // last indexes the final x. With six values, the down lands at point 0 and the move starts at
    // point 1. The loop then batches point 2, so point 1 becomes history and point 2 the current
    // position, where the up also lands. At least two points are needed.
    int last = xy.length - 2;
    view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, xy[0], xy[1], 0));
    MotionEvent move = MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, xy[2], xy[3], 0);
    for (int i = 4; i <= last; i += 2) {
      move.addBatch(time, xy[i], xy[i + 1], 1, 1, 0);
    }
    view.dispatchTouchEvent(move);
    view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, xy[last], xy[last + 1], 0));
  }

  /** One touch event with a pointer at each point. */
  private static void touch(View view, int action, float... xy) {
    // Pointers get ids 0 to count-1 in argument order; for POINTER_DOWN or POINTER_UP the action
    // must already carry the pointer index bits.
    int count = xy.length / 2;
    MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
    MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
    for (int i = 0; i < count; i++) {
      properties[i] = new MotionEvent.PointerProperties();
      properties[i].id = i;
      coords[i] = new MotionEvent.PointerCoords();
      coords[i].x = xy[i * 2];
      coords[i].y = xy[i * 2 + 1];
    }
    long time = SystemClock.uptimeMillis();
    // Precision 1 and zero meta, button, device, edge, source and flag fields; all pointers share
    // one timestamp.
    view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, count, properties, coords, 0, 0,
        1, 1, 0, 0, 0, 0));
  }

  private static Intent requested(Activity activity, int requestCode) {
    // Pops the next started-for-result intent, so each call consumes one request. The codes used
    // here are 1 for the photo pick, 100 for the sticker picker and 102 for the text picker.
    ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
    assertEquals(requestCode, started.requestCode);
    return started.intent;
  }

  private static int pixel(Activity activity, float x, float y) {
    // Coordinates are truncated to whole pixels, so x - 10 with x = 180.5 reads column 170.
    return view(activity).getScreenBitmap().getPixel((int) x, (int) y);
  }

  private File saved(String id, String suffix) {
    // Files.getFilePath names a drawing's files by id plus suffix; the tests use _pic.png for the
    // picture and _thumb.jpg for its thumbnail.
    return new File(Files.getFilePath(app, id, suffix));
  }

  /** The saved drawing, once the saving thread has written it and its thumbnail. */
  private Bitmap savedDrawing(String id) throws InterruptedException {
    // The picture's file appears first. Taking Files.getLock(), the lock backToMainWhileSaveRuns
    // holds to keep a save back, means the thumbnail check and the decode cannot overlap a save
    // still writing.
    waitFor(() -> saved(id, "_pic.png").exists());
    synchronized (Files.getLock()) {
      assertTrue(saved(id, "_thumb.jpg").exists());
      return BitmapFactory.decodeFile(saved(id, "_pic.png").getPath());
    }
  }

  /** Picks a white brush of size 2 in the draw menu and draws a line through the points. */
  private static void drawWhiteLine(Activity activity, float... xy) {
    activity.findViewById(R.id.draw).performClick();
    activity.findViewById(R.id.color).performClick();
    // The swatch is found by its tag, the Integer WHITE, which findViewWithTag matches by equals.
    ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewWithTag(WHITE).performClick();
    activity.findViewById(R.id.brush).performClick();
    ShadowDialog.getLatestDialog().findViewById(R.id.brush_2).performClick();
    // Idling runs the work posted by the dialog clicks before the drag starts.
    ShadowLooper.idleMainLooper();
    drag(view(activity), xy);
  }

  /** Installs a pack sticker, hat7, red on its left half and blue on its right. */
  private void installSticker() throws Exception {
    File pack = new File(Files.getPacksPath(app), "pack1");
    File stickers = new File(Files.getStickersPath(app));
    pack.mkdirs();
    stickers.mkdirs();
    java.nio.file.Files.write(new File(pack, "hat7.json").toPath(),
        "{\"id\":\"hat7\",\"type\":\"stickers\",\"assetUri\":\"hat7.png\"}".getBytes(StandardCharsets.UTF_8));
    Bitmap image = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
    // Columns 0 to 9 are red and 10 to 19 blue, so a left-right mirror shows as swapped colours.
    image.eraseColor(RED);
    for (int x = 10; x < 20; x++) {
      for (int y = 0; y < 20; y++) {
        image.setPixel(x, y, BLUE);
      }
    }
    try (FileOutputStream out = new FileOutputStream(new File(stickers, "hat7.png"))) {
      image.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    // Any reload thread already running is joined first, so the reload below, which sees the new
    // files, is the last to run.
    for (Thread thread : Thread.getAllStackTraces().keySet()) {
      if (thread.getName().equals("Assets::Reload")) {
        thread.join();
      }
    }
    Assets.getInstance(app).reload(app);
  }

  /** Picks hat7 in the sticker picker; the editor then shows it for placing. */
  private static void pickSticker(DrawActivity activity) {
    activity.findViewById(R.id.object).performClick();
    Intent picker = requested(activity, 100);
    assertEquals(SelectObjectActivity.class.getName(), picker.getComponent().getClassName());
    // The result carries the sticker id under the oi extra; a visible toolbar_object means the
    // editor is now placing it.
    shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("oi", "hat7"));
    assertEquals(View.VISIBLE, activity.findViewById(R.id.toolbar_object).getVisibility());
  }

  @Test
  public void newFromMainOpensEditorOnPickedPhotoAndSavedDrawingShowsInGrid() throws Exception {
    ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
    View decor = main.get().getWindow().getDecorView();
    // The grid's New entry is found by its text and clicked through its clickable ancestor.
    click(find(decor, v -> v instanceof TextView && ((TextView) v).getText().toString().equals("New")));
    Intent pick = requested(main.get(), 1);
    assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
    assertEquals("image/*", pick.getType());
    Uri picked = Uri.parse("content://media/external/images/media/9");
    // The content resolver serves the striped photo for the picked uri, so the editor loads real
    // pixels.
    shadowOf(app.getContentResolver()).registerInputStream(picked, new FileInputStream(photo()));
    shadowOf(main.get()).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));

    Intent editor = shadowOf(main.get()).getNextStartedActivity();
    assertEquals(DrawActivity.class.getName(), editor.getComponent().getClassName());
    // The main screen gives this first drawing id 1 and marks it new.
    assertEquals("1", editor.getStringExtra("did"));
    assertTrue(editor.getBooleanExtra("new", false));
    // The main screen is paused before the editor opens, as it would be when covered.
    main.pause();
    open(editor);
    // No error dialog means the picked photo loaded.
    assertNull(ShadowAlertDialog.getLatestAlertDialog());
    drawWhiteLine(controller.get(), 10, 10, 50, 10, 90, 10);
    backToMainWhileSaveRuns(main);
    // The grid takes the drawing once the save ends.
    Predicate<View> cell = v -> v.getId() == R.id.image && ((ImageView) v).getDrawable() != null;
    waitFor(() -> find(decor, cell) != null);
    // The line runs along y = 10, so the centre at (100, 100) still holds a stripe colour from the
    // photo.
    int center = savedDrawing("1").getPixel(100, 100);
    assertTrue(center == GREEN || center == YELLOW);

    click(find(decor, cell));
    Intent reopen = shadowOf(main.get()).getNextStartedActivity();
    // Tapping the cell reopens the saved picture as an existing drawing: same id, with new set to
    // false.
    assertEquals(saved("1", "_pic.png").getPath(), reopen.getStringExtra("path"));
    assertEquals("1", reopen.getStringExtra("did"));
    assertFalse(reopen.getBooleanExtra("new", false));
    main.pause();
    DrawActivity edited = open(reopen);
    drawWhiteLine(edited, 10, 200, 50, 200, 90, 200);
    backToMainWhileSaveRuns(main);
    // Once the flag clears, the second save has written both files, so the thumbnail decoded next
    // is the new one.
    waitFor(() -> !view(edited).isModified());
    // The cell shows the rewritten thumbnail, not the one cached before.
    Bitmap thumb = BitmapFactory.decodeFile(saved("1", "_thumb.jpg").getPath());
    waitFor(() -> find(decor, v -> cell.test(v)
        && ((BitmapDrawable) ((ImageView) v).getDrawable()).getBitmap().sameAs(thumb)) != null);
  }

  /** Back from the editor: it pauses and the main screen shows before its save is written. */
  private void backToMainWhileSaveRuns(ActivityController<MainActivity> main) {
    // The lock is held while the editor pauses and the main screen resumes. The save cannot write
    // until main is showing, so the grid must pick the drawing up afterwards.
    synchronized (Files.getLock()) {
      controller.pause();
      main.resume();
    }
  }

  @Test
  public void unreadablePhotoShowsErrorWhoseOkClosesWithoutSaving() throws Exception {
    // The path points at a cache file that is never created.
    DrawActivity activity = open(new File(app.getCacheDir(), "missing.png").getPath(), "5", true);
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals(app.getString(R.string.error_loading_bitmap), shadowOf(dialog).getMessage());
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    ShadowLooper.idleMainLooper();
    assertTrue(activity.isFinishing());

    // After full teardown and 300 ms, neither file for id 5 may exist: the failed load must leave
    // no save behind.
    controller.pause().stop().destroy();
    Thread.sleep(300);
    assertFalse(saved("5", "_pic.png").exists());
    assertFalse(saved("5", "_thumb.jpg").exists());
  }

  @Test
  public void smudgeDragWarpsPixelsNearItAndNoneFarAway() throws Exception {
    DrawActivity activity = open(photo().getPath(), "2", true);
    activity.findViewById(R.id.smudge).performClick();
    DrawView view = view(activity);
    // A copy, since the screen bitmap keeps changing under the drag.
    Bitmap before = view.getScreenBitmap().copy(Bitmap.Config.RGB_565, false);
    int x = view.getWidth() / 2;
    int y = view.getHeight() / 2;
    // A drag 40 px to the right from the centre.
    drag(view, x, y, x + 20, y, x + 40, y);

    int near = 0;
    int far = 0;
    for (int px = 0; px < view.getWidth(); px++) {
      for (int py = 0; py < view.getHeight(); py++) {
        if (before.getPixel(px, py) != view.getScreenBitmap().getPixel(px, py)) {
          // Near means within 39 px of the drag start on both axes. Any changed pixel outside that
          // square counts as far, and there must be none.
          if (Math.abs(px - x) < 40 && Math.abs(py - y) < 40) {
            near++;
          } else {
            far++;
          }
        }
      }
    }
    assertTrue(near > 20);
    assertEquals(0, far);
    assertTrue(view.isModified());
  }

  @Test
  public void twoFingersZoomAndRotateThePhoto() throws Exception {
    DrawActivity activity = open(photo().getPath(), "2", true);
    activity.findViewById(R.id.move).performClick();
    DrawView view = view(activity);
    float x = view.getWidth() / 2f;
    float y = view.getHeight() / 2f;
    // Before the gesture, the left edge at mid-height is black, so the photo does not reach it.
    assertEquals(Color.BLACK, pixel(activity, 1, y));
    // second puts pointer index 1 into the action bits. The fingers start 80 px apart on a
    // horizontal line and end 160 px apart on a vertical one: twice the distance and a quarter
    // turn.
    int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
    touch(view, MotionEvent.ACTION_DOWN, x - 40, y);
    touch(view, MotionEvent.ACTION_POINTER_DOWN | second, x - 40, y, x + 40, y);
    touch(view, MotionEvent.ACTION_MOVE, x, y - 80, x, y + 80);
    touch(view, MotionEvent.ACTION_POINTER_UP | second, x, y - 80, x, y + 80);
    touch(view, MotionEvent.ACTION_UP, x, y - 80);

    // Twice as big, the photo fills the view; a quarter turned, its stripes run across.
    assertNotEquals(Color.BLACK, pixel(activity, 1, y));
    for (int dx = -30; dx <= 30; dx += 5) {
      // Along the row 20 px below centre, every sample from x - 30 to x + 30 matches, because the
      // stripes that ran top to bottom now run across.
      assertEquals(pixel(activity, x, y + 20), pixel(activity, x + dx, y + 20));
    }
    assertTrue(view.isModified());
  }

  @Test
  public void drawnLineTakesPickedColourAndBrushThroughHistoricalPoints() throws Exception {
    DrawActivity activity = open(photo().getPath(), "2", true);
    DrawView view = view(activity);
    float x = view.getWidth() / 2f;
    float y = view.getHeight() / 2f;
    // Down lands at (x-60, y-40). The move carries (x-40, y+40) and (x+20, y+40) as history and
    // ends at (x+40, y-40). Only a path through the history points reaches (x-10, y+40); from the
    // current position alone, the line would run along y-40.
    drawWhiteLine(activity, x - 60, y - 40, x - 40, y + 40, x + 20, y + 40, x + 40, y - 40);

    assertEquals(WHITE, ((ColorButton) activity.findViewById(R.id.color)).getColor());
    // Between the two historical points, and 3 px off the line: the brush is 9 px wide.
    assertEquals(WHITE, pixel(activity, x - 10, y + 40));
    assertEquals(WHITE, pixel(activity, x - 10, y + 43));
    // 8 px below the line, outside the brush.
    assertNotEquals(WHITE, pixel(activity, x - 10, y + 48));
  }

  @Test
  public void stickerFromPickerIsPlacedMirroredAndCancelled() throws Exception {
    installSticker();
    DrawActivity activity = open(photo().getPath(), "2", true);
    DrawView view = view(activity);
    float x = view.getWidth() / 2f;
    // The sticker is expected at Hat's relative height, 30% of the view width across and centred
    // on x. quarter is a quarter of that width, so x - quarter falls in the red half and x +
    // quarter in the blue half.
    float y = view.getHeight() * ObjectSection.Hat.getRelativeY();
    float quarter = view.getWidth() * 0.3f / 4;

    pickSticker(activity);
    activity.findViewById(R.id.object_ok).performClick();
    assertEquals(View.VISIBLE, activity.findViewById(R.id.toolbar).getVisibility());
    assertEquals(RED, pixel(activity, x - quarter, y));
    assertEquals(BLUE, pixel(activity, x + quarter, y));

    pickSticker(activity);
    // Mirroring before OK swaps the halves.
    activity.findViewById(R.id.object_mirror).performClick();
    activity.findViewById(R.id.object_ok).performClick();
    assertEquals(BLUE, pixel(activity, x - quarter, y));
    assertEquals(RED, pixel(activity, x + quarter, y));

    // A third placement, mirrored then cancelled, must leave the screen exactly as it was and
    // return the view to Move mode.
    Bitmap before = view.getScreenBitmap().copy(Bitmap.Config.RGB_565, false);
    pickSticker(activity);
    activity.findViewById(R.id.object_mirror).performClick();
    activity.findViewById(R.id.object_cancel).performClick();
    assertTrue(before.sameAs(view.getScreenBitmap()));
    assertEquals(DrawView.Mode.MOVE, view.getMode());
  }

  @Test
  public void textFromPickerIsCommittedAndBackCancelsIt() throws Exception {
    DrawActivity activity = open(photo().getPath(), "2", true);
    DrawView view = view(activity);
    // The same result, white text HI, is delivered twice.
    Intent textResult = new Intent().putExtra(TextPickerActivity.EXTRA_TEXT_RESULT,
        new TextSpec("HI", WHITE, null));

    activity.findViewById(R.id.text).performClick();
    shadowOf(activity).receiveResult(requested(activity, 102), Activity.RESULT_OK, textResult);
    activity.findViewById(R.id.object_ok).performClick();
    Bitmap screen = view.getScreenBitmap();
    int white = 0;
    for (int px = 0; px < screen.getWidth(); px++) {
      for (int py = 0; py < screen.getHeight(); py++) {
        white += screen.getPixel(px, py) == WHITE ? 1 : 0;
      }
    }
    // The photo has no white pixels, so more than 200 of them must come from the committed text.
    assertTrue(white > 200);

    Bitmap before = screen.copy(Bitmap.Config.RGB_565, false);
    activity.findViewById(R.id.text).performClick();
    shadowOf(activity).receiveResult(requested(activity, 102), Activity.RESULT_OK, textResult);
    // Back while the text is being placed cancels it instead of closing the editor.
    activity.onBackPressed();
    assertFalse(activity.isFinishing());
    assertEquals(DrawView.Mode.MOVE, view.getMode());
    assertTrue(before.sameAs(view.getScreenBitmap()));

    // A text that comes back before the editor has a size is placed once, and a later resize
    // keeps it.
    DrawActivity early = Robolectric.buildActivity(DrawActivity.class, activity.getIntent()).create().get();
    early.onActivityResult(102, Activity.RESULT_OK, textResult);
    DrawView earlyView = view(early);
    earlyView.layout(0, 0, 300, 400);
    earlyView.layout(0, 0, 400, 300);
    // No assertion follows: the placement, both layouts and the draw must simply complete without
    // throwing.
    earlyView.draw(new Canvas(Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888)));
  }

  @Test
  public void undoRestoresEarlierPixelsAndRedoBringsChangeBack() throws Exception {
    DrawActivity activity = open(photo().getPath(), "2", true);
    View undo = activity.findViewById(R.id.undo);
    View redo = activity.findViewById(R.id.redo);
    // Both start disabled, even though open waited for the first undo state.
    assertFalse(undo.isEnabled());
    assertFalse(redo.isEnabled());
    DrawView view = view(activity);
    float x = view.getWidth() / 2f;
    float y = view.getHeight() / 2f;
    Bitmap before = view.getScreenBitmap().copy(Bitmap.Config.RGB_565, false);
    drawWhiteLine(activity, x - 50, y - 40, x, y - 40, x + 50, y - 40);
    // Undo turns on only once the first line's state is stored, which the test waits for instead
    // of assuming.
    waitFor(undo::isEnabled);
    Bitmap oneLine = view.getScreenBitmap().copy(Bitmap.Config.RGB_565, false);
    drawWhiteLine(activity, x - 50, y, x, y, x + 50, y);
    // Move mode here makes the later drags pan instead of draw.
    activity.findViewById(R.id.move).performClick();

    undo.performClick();
    waitFor(() -> oneLine.sameAs(view.getScreenBitmap()));
    // A pan in Move mode leaves the second line undone, on screen and in the picture saved on pause.
    drag(view, x, y + 100, x + 10, y + 100, x + 20, y + 100);
    assertNotEquals(WHITE, pixel(activity, x, y));
    assertEquals(WHITE, pixel(activity, x, y - 40));
    controller.pause();
    // Bitmap.sameAs also compares configurations, so the screen is copied to ARGB_8888 to match
    // the decoded PNG.
    assertTrue(savedDrawing("2").sameAs(view.getScreenBitmap().copy(Bitmap.Config.ARGB_8888, false)));
    controller.resume();

    undo.performClick();
    // The second undo returns to the state before any line, leaving nothing more to undo.
    waitFor(() -> before.sameAs(view.getScreenBitmap()));
    assertTrue(redo.isEnabled());
    assertFalse(undo.isEnabled());

    redo.performClick();
    // Two redos replay both lines. The pan after them must keep the second line, just as the
    // earlier pan kept it removed.
    redo.performClick();
    waitFor(() -> pixel(activity, x, y) == WHITE);
    assertFalse(redo.isEnabled());
    assertTrue(undo.isEnabled());
    drag(view, x, y + 100, x + 10, y + 100, x + 20, y + 100);
    assertEquals(WHITE, pixel(activity, x, y));
  }

  @Test
  public void saveWritesDrawingAndSharesWatermarkedCopyThroughFileProvider() throws Exception {
    DrawActivity activity = open(photo().getPath(), "3", true);
    shadowOf(activity).clickMenuItem(R.id.menu_save);
    // The test waits for the share chooser before checking any file.
    waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
    Intent chooser = shadowOf(activity).getNextStartedActivity();

    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    Uri shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT))
        .getParcelableExtra(Intent.EXTRA_STREAM);
    // The shared copy is named my-drawing- plus the id and is exposed through the app's
    // FileProvider authority.
    assertEquals("content://com.ixneren.facechanger.provider/pictures/my-drawing-3.jpg", shared.toString());
    assertTrue(saved("3", "_pic.png").exists());
    assertTrue(saved("3", "_thumb.jpg").exists());
    // A copy also lands in the public Pictures folder under facechanger.
    assertTrue(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
        "facechanger/3_pic.png").exists());
    // The share copy has the darkened watermark bar at its bottom.
    Bitmap copy = BitmapFactory.decodeFile(
        new File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "my-drawing-3.jpg").getPath());
    Bitmap drawing = view(activity).getScreenBitmap();
    int bottom = drawing.getHeight() - 2;
    int x = drawing.getWidth() / 4;
    // The sample point is two pixels above the bottom and a quarter of the way across. Both
    // stripes have green 255, so where the photo shows, the copy must read below 255 * 3 / 4 =
    // 191.
    assertTrue(Color.green(copy.getPixel(x, bottom)) < Color.green(drawing.getPixel(x, bottom)) * 3 / 4);

    shadowOf(activity).clickMenuItem(R.id.menu_extensions);
    assertEquals(DownloadPacksCardsActivity.class.getName(),
        shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    shadowOf(activity).clickMenuItem(android.R.id.home);
    assertTrue(activity.isFinishing());
  }

  @Test
  public void pauseSavesOpenedDrawingOnlyOnceModified() throws Exception {
    // Opened as an existing drawing with new set to false and left untouched, so pausing must
    // write nothing within 300 ms.
    DrawActivity activity = open(photo().getPath(), "7", false);
    controller.pause();
    Thread.sleep(300);
    assertFalse(saved("7", "_pic.png").exists());

    controller.resume();
    DrawView view = view(activity);
    drawWhiteLine(activity, 10, 10, 50, 10, 90, 10);
    controller.pause();
    // (50, 10) lies on the line from (10, 10) to (90, 10), so it is white in the saved picture.
    assertEquals(WHITE, savedDrawing("7").getPixel(50, 10));
    // The saving thread clears the flag once the files are written.
    waitFor(() -> !view.isModified());

    // With the storage removed, the save writes nothing and the editor goes on.
    controller.resume();
    drawWhiteLine(activity, 10, 20, 50, 20, 90, 20);
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
    controller.pause();
    waitFor(() -> !view.isModified());
  }

  @Test
  public void tipsAndMoveHintShowOncePerTag() throws Exception {
    DrawActivity activity = open(photo().getPath(), "4", true);
    Predicate<View> isHint = v -> v instanceof MoveScaleRotateOnboardView;
    // The Move hint sits under R.id.top; clicking it hides it.
    View hint = find(activity.findViewById(R.id.top), isHint);
    click(hint);
    assertEquals(View.GONE, hint.getVisibility());

    activity.findViewById(R.id.smudge).performClick();
    Dialog tip = ShadowDialog.getLatestDialog();
    // The first smudge tap shows the tip dialog.
    assertTrue(tip instanceof TipDialog && tip.isShowing());
    tip.findViewById(R.id.ok).performClick();
    ShadowLooper.idleMainLooper();
    assertFalse(tip.isShowing());
    // 's' and, through the hint, 'm' are seen: neither tip shows again.
    activity.findViewById(R.id.smudge).performClick();
    activity.findViewById(R.id.move).performClick();
    // The latest dialog is still the same one, so neither tap opened a new tip.
    assertSame(tip, ShadowDialog.getLatestDialog());
    // setUp resets the Prefs singleton only before each test, so it survives here, and a second
    // editor for the same drawing shows no hint.
    assertNull(find(open(photo().getPath(), "4", false).findViewById(R.id.top), isHint));
  }

  @Test
  public void stickerTakesItsNaturalWidthAndHandleDragScalesItUp() throws Exception {
    installSticker();
    DrawActivity activity = open(photo().getPath(), "2", true);
    DrawView view = view(activity);
    float x = view.getWidth() / 2f;
    float y = view.getHeight() * ObjectSection.Hat.getRelativeY();
    // half is half of 30% of the view width, the sticker's expected half width. Red must start
    // within 2 px inside x - half, and nothing 3 px outside it may be red.
    float half = view.getWidth() * 0.3f / 2;
    pickSticker(activity);
    activity.findViewById(R.id.object_ok).performClick();
    assertEquals(RED, pixel(activity, x - half + 2, y));
    assertNotEquals(RED, pixel(activity, x - half - 3, y));

    pickSticker(activity);
    // The bottom-right handle, dragged twice as far from the centre.
    view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
    // The drag starts on the corner at (x + half, y + half) and ends at twice that offset. The
    // width should therefore double to 0.6 of the view, moving the left edge to x - 2 * half.
    drag(view, x + half, y + half, x + half * 1.5f, y + half * 1.5f, x + half * 2, y + half * 2);
    activity.findViewById(R.id.object_ok).performClick();
    assertEquals(RED, pixel(activity, x - half * 2 + 3, y));
  }

  @Test
  public void meshWarpsItsLastMovedColumnAndRow() {
    // Two drags, low on the left and high on the right: the bounds hold the points of both.
    Mesh two = new Mesh(120, 120, 12);
    // Drags of 10 px to the right at (24, 96) and at (96, 24).
    two.dragPoint(24, 96, 34, 96);
    two.dragPoint(96, 24, 106, 24);
    assertEquals(new Rect(0, 0, 120, 120), two.findWarpedBounds());

    Mesh mesh = new Mesh(120, 120, 12);
    mesh.dragPoint(60, 60, 90, 90);
    Rect bounds = mesh.findWarpedBounds();
    // A single drag at the centre gives a 72 px square from 24 to 96, the size of the test image
    // below.
    assertEquals(new Rect(24, 24, 96, 96), bounds);
    Bitmap image = Bitmap.createBitmap(72, 72, Bitmap.Config.ARGB_8888);
    for (int x = 0; x < 72; x++) {
      for (int y = 0; y < 72; y++) {
        // Red 3x and green 3y give every pixel its own colour, so any displacement inside the warp
        // shows as a change.
        image.setPixel(x, y, Color.rgb(x * 3, y * 3, 0));
      }
    }
    Bitmap warped = mesh.applyWarp(image, bounds);

    // The cells between the last moved column or row and the border.
    int rightChanged = 0;
    int bottomChanged = 0;
    // Indices 61 to 71 against 13 to 59 cover a band near the right edge, with i as x, and,
    // transposed, a band near the bottom, with i as y; both must change.
    for (int i = 61; i < 72; i++) {
      for (int j = 13; j < 60; j++) {
        rightChanged += warped.getPixel(i, j) != image.getPixel(i, j) ? 1 : 0;
        bottomChanged += warped.getPixel(j, i) != image.getPixel(j, i) ? 1 : 0;
      }
    }
    assertTrue(rightChanged > 0);
    assertTrue(bottomChanged > 0);
  }
}
