/*
 * Drives the picture search screen against a local content server. The server's temporary
 * directory holds three PNG pictures. The tests check how many results appear, which search path
 * the server recorded in searches, and whether the error and tip views show. They also check that
 * a tapped result opens DrawActivity as a new drawing. Native graphics mode lets bitmaps be
 * encoded, decoded and read pixel by pixel. Waits poll a condition while idling the main looper.
 */
package com.ixneren.facechanger.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.ixneren.common.android.obfuscation.EncryptedPreferences;
import com.ixneren.common.android.obfuscation.PreferenceObfuscator;
import com.ixneren.facechanger.R;
import com.ixneren.server.ContentServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SearchActivityTest {
  /**
   * Opaque red in ARGB. It paints Cat_red.png and is expected again at the centre of the editor's
   * bitmap.
   */
  private static final int RED = 0xFFFF0000;
  private static File served;
  private static ContentServer server;

  @BeforeClass
  public static void startServer() throws Exception {
    // The name is written in full because Files in this package refers to the app's own class.
    served = java.nio.file.Files.createTempDirectory("search").toFile();
    server = ContentServer.start(served);
  }

  @AfterClass
  public static void stopServer() {
    server.stop();
  }

  @Before
  public void setUp() throws Exception {
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    // The Prefs singleton is cleared so each test starts from stored preferences, not from an
    // object kept from an earlier test.
    Field prefs = Prefs.class.getDeclaredField("instance");
    prefs.setAccessible(true);
    prefs.set(null, null);
    // Two of the three pictures match "cat"; the first of them is red.
    picture("Cat_red.png", RED);
    // The pictures are written before every test, overwriting files with the same names.
    picture("black_cat.png", 0xFF000000);
    picture("dog.png", 0xFF00FF00);
  }

  private static void picture(String name, int color) throws Exception {
    // Each picture is a 40 by 30 bitmap of one colour, written losslessly as PNG.
    Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
    bitmap.eraseColor(color);
    try (FileOutputStream out = new FileOutputStream(new File(served, name))) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
  }

  private static void waitFor(BooleanSupplier condition) throws InterruptedException {
    // Polls up to 300 times at 10 ms, about 3 seconds. Unlike the other waits in these tests, it
    // then asserts, so a timeout fails the test.
    for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
      Thread.sleep(10);
      ShadowLooper.idleMainLooper();
    }
    assertTrue(condition.getAsBoolean());
  }

  private static SearchActivity open() {
    return Robolectric.buildActivity(SearchActivity.class).setup().get();
  }

  /** Types the query, runs it and waits until the search is done. */
  private static void search(SearchActivity activity, String query) throws InterruptedException {
    ((EditText) activity.findViewById(R.id.query)).setText(query);
    activity.findViewById(R.id.run_query).performClick();
    // A search counts as done once its progress view is GONE, whether or not it found anything.
    waitFor(() -> activity.findViewById(R.id.search_progress).getVisibility() == View.GONE);
  }

  private static int results(SearchActivity activity) {
    return ((GridView) activity.findViewById(R.id.gridview)).getAdapter().getCount();
  }

  private static int errorVisibility(SearchActivity activity) {
    return activity.findViewById(R.id.search_error_message).getVisibility();
  }

  @Test
  public void searchFromMainShowsMatchesAndTappedOneOpensEditorSavedAsNewDrawing() throws Exception {
    Context app = RuntimeEnvironment.getApplication();
    MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    // The search menu item must start SearchActivity. Building the screen from the started intent
    // gives it the same extras.
    shadowOf(main).clickMenuItem(R.id.search);
    Intent started = shadowOf(main).getNextStartedActivity();
    SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, started).setup().get();
    assertTrue(activity.getSupportActionBar().isShowing());

    search(activity, "cat");
    // "cat" matches Cat_red.png and black_cat.png regardless of case, so there are 2 results. The
    // default group searches through /search/default.
    assertEquals(2, results(activity));
    assertEquals("/search/default", server.searches.get(server.searches.size() - 1));
    assertEquals(View.GONE, activity.findViewById(R.id.search_tip).getVisibility());
    assertEquals(View.GONE, errorVisibility(activity));

    GridView grid = activity.findViewById(R.id.gridview);
    // Position 0 is Cat_red.png. Tapping it finishes the search screen and starts DrawActivity
    // with path "*sel*", drawing id "1" and new set to true.
    grid.performItemClick(null, 0, 0);
    assertTrue(activity.isFinishing());
    Intent editor = shadowOf(activity).getNextStartedActivity();
    assertEquals(DrawActivity.class.getName(), editor.getComponent().getClassName());
    assertEquals("*sel*", editor.getStringExtra("path"));
    assertEquals("1", editor.getStringExtra("did"));
    assertTrue(editor.getBooleanExtra("new", false));

    ActivityController<DrawActivity> draw = Robolectric.buildActivity(DrawActivity.class, editor)
        .setup().visible();
    DrawView view = draw.get().findViewById(R.id.draw_view);
    // The editor loads its picture in the background. Once the bitmap exists, a red centre pixel
    // shows that the tapped picture is the one loaded.
    waitFor(() -> view.getScreenBitmap() != null);
    Bitmap shown = view.getScreenBitmap();
    assertEquals(RED, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
    // An unedited new drawing is saved under its id when the editor pauses.
    draw.pause();
    // The file is named from drawing id "1" plus the suffix "_pic.png".
    waitFor(() -> new File(Files.getFilePath(app, "1", "_pic.png")).exists());
  }

  @Test
  public void emptyQueryClearsResultsNoMatchShowsErrorAndClearEmptiesFieldAndGrid() throws Exception {
    SearchActivity activity = open();
    search(activity, "cat");
    int searches = server.searches.size();
    // An empty query clears the grid without sending a request, so the server's count of searches
    // stays the same.
    search(activity, "");
    assertEquals(0, results(activity));
    assertEquals(searches, server.searches.size());

    // A query that matches nothing shows the error message and an empty grid.
    search(activity, "horse");
    assertEquals(0, results(activity));
    assertEquals(View.VISIBLE, errorVisibility(activity));

    // Only Cat_red.png contains both words, ignoring case, so the result is 1. A match on "cat"
    // alone would also have returned black_cat.png.
    search(activity, "CAT red");
    assertEquals(1, results(activity));
    assertEquals(View.GONE, errorVisibility(activity));
    // The clear button empties both the query field and the grid.
    activity.findViewById(R.id.clear_query).performClick();
    assertEquals("", ((EditText) activity.findViewById(R.id.query)).getText().toString());
    assertEquals(0, results(activity));
  }

  @Test
  public void experimentGroupOneSearchesWithAlternativeSearcher() throws Exception {
    PreferenceObfuscator prefs = EncryptedPreferences.getPreferences(RuntimeEnvironment.getApplication());
    // Storing 1 under "epa" in the encrypted preferences makes the same query go through
    // /search/alternative, with the same 2 results.
    prefs.putInt("epa", 1);
    prefs.commit();
    SearchActivity activity = open();
    search(activity, "cat");
    assertEquals(2, results(activity));
    assertEquals("/search/alternative", server.searches.get(server.searches.size() - 1));
  }
}
