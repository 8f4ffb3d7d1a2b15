/*
 * Tests the sticker picker. It shows stickers in a grid under named sections, and a tap returns
 * the sticker id under "oi". Stickers from packs carry a badge that bundled ones lack. Tapping a
 * section name opens a jump dialog, and get-more opens the pack screen. Grid children are rows: a
 * toolbar row, section-name rows and rows of tiles, so tests address items by row and column. A
 * pack sticker is installed as it is laid out on disk: a JSON description in a pack folder and the
 * image in the stickers folder. Assets is then reloaded.
 */
package com.ixneren.facechanger.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixneren.common.android.SectionedImageGridView;
import com.ixneren.content.catalog.Catalog;
import com.ixneren.content.catalog.CatalogReader;
import com.ixneren.content.packs.ui.DownloadPacksCardsActivity;
import com.ixneren.facechanger.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SelectObjectActivityTest {
  /**
   * Expected pixel colours in a tile's corner at (5,5): the plain tile background for bundled
   * stickers and the badge colour for pack stickers.
   */
  private static final int TILE_BACKGROUND = 0xFFE0E0E0;
  private static final int BADGE = 0xFFE53935;

  private static SelectObjectActivity open() throws InterruptedException {
    // Waits for any thread named "Assets::Reload" to end, so the screen opens with a finished
    // sticker list.
    for (Thread thread : Thread.getAllStackTraces().keySet()) {
      if (thread.getName().equals("Assets::Reload")) {
        thread.join();
      }
    }
    Context app = RuntimeEnvironment.getApplication();
    return Robolectric.buildActivity(SelectObjectActivity.class,
        new Intent(app, SelectObjectActivity.class)).setup().get();
  }

  /** Installs a pack sticker named hat7, as the pack installer lays it out. */
  private static void installHatSticker() throws Exception {
    Context app = RuntimeEnvironment.getApplication();
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    // Packs and stickers paths are found through the app's Files class. These need external
    // storage to be mounted, which is set just above.
    File pack = new File(Files.getPacksPath(app), "pack1");
    File stickers = new File(Files.getStickersPath(app));
    pack.mkdirs();
    stickers.mkdirs();
    // The description gives id hat7, type stickers and asset hat7.png. The image itself goes in
    // the stickers folder, not in the pack folder.
    java.nio.file.Files.write(new File(pack, "hat7.json").toPath(),
        "{\"id\":\"hat7\",\"type\":\"stickers\",\"assetUri\":\"hat7.png\"}"
            .getBytes(StandardCharsets.UTF_8));
    Bitmap image = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
    image.eraseColor(0xFF1E88E5);
    try (FileOutputStream out = new FileOutputStream(new File(stickers, "hat7.png"))) {
      image.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    // The reload lets Assets see the new sticker. open() then waits for a reload thread to finish.
    Assets.getInstance(app).reload(app);
  }

  private static SectionedImageGridView grid(Activity activity) {
    return activity.findViewById(R.id.grid_view);
  }

  private static String nameAt(Activity activity, int row) {
    // Only section rows have a name view, so the row must be a section row.
    return ((TextView) grid(activity).getChildAt(row).findViewById(R.id.name)).getText().toString();
  }

  private static View tile(Activity activity, int row, int column) {
    return ((ViewGroup) grid(activity).getChildAt(row)).getChildAt(column);
  }

  /** The tile drawn once its image has loaded. */
  private static Bitmap drawn(View tile) throws InterruptedException {
    // The new bitmap starts blank, so its centre and corner match and the tile is drawn at least
    // once. Drawing repeats up to 200 times, 10 ms apart, until the centre differs from the (1,1)
    // corner, which shows the image has loaded over the background.
    Bitmap bitmap = Bitmap.createBitmap(tile.getWidth(), tile.getHeight(), Bitmap.Config.ARGB_8888);
    for (int i = 0; i < 200 && bitmap.getPixel(tile.getWidth() / 2, tile.getHeight() / 2)
        == bitmap.getPixel(1, 1); i++) {
      Thread.sleep(10);
      ShadowLooper.idleMainLooper();
      tile.draw(new Canvas(bitmap));
    }
    return bitmap;
  }

  @Test
  public void showsBundledStickersUnderSectionNamesAndTapReturnsItsId() throws Exception {
    SelectObjectActivity activity = open();

    // Ten sections in this fixed order. Row 0 holds a toolbar titled "Stickers", and row 1 names
    // the first section.
    assertEquals(Arrays.asList("Hair", "Glasses", "Eye", "Ear", "Nose", "Mouth", "Moustache",
        "Beard", "Scar", "Sticker"), grid(activity).getSectionNames());
    assertEquals("Stickers", ((androidx.appcompat.widget.Toolbar) grid(activity).getChildAt(0)
        .findViewById(R.id.toolbar)).getTitle());
    assertEquals("Hair", nameAt(activity, 1));
    // 80 dp tiles on a 320 dp screen: four a row, wig1-3 and bald1-6 make three rows.
    assertEquals(4, ((ViewGroup) grid(activity).getChildAt(2)).getChildCount());
    // Row 4 holds the ninth sticker alone, and row 5 starts the Glasses section.
    assertEquals(1, ((ViewGroup) grid(activity).getChildAt(4)).getChildCount());
    assertEquals("Glasses", nameAt(activity, 5));

    // The first tile of the first Hair row is wig1. Tapping it sets RESULT_OK with wig1 under
    // "oi".
    tile(activity, 2, 0).performClick();
    assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    assertEquals("wig1", shadowOf(activity).getResultIntent().getStringExtra("oi"));
  }

  @Test
  public void newPackStickerShowsBadgeAndBundledDoesNot() throws Exception {
    installHatSticker();
    SelectObjectActivity activity = open();

    // The installed hat7 makes a Hat section, which comes first. Its tile is at row 2, and Hair
    // moves down to row 3 with its first tile at row 4.
    assertEquals("Hat", nameAt(activity, 1));
    assertEquals("Hair", nameAt(activity, 3));
    Bitmap fromPack = drawn(tile(activity, 2, 0));
    Bitmap bundled = drawn(tile(activity, 4, 0));
    // (5,5) shows the badge on the pack tile and the plain background on the bundled tile. (40,40)
    // on the bundled tile is covered by its image.
    assertEquals(BADGE, fromPack.getPixel(5, 5));
    assertEquals(TILE_BACKGROUND, bundled.getPixel(5, 5));
    assertNotEquals(TILE_BACKGROUND, bundled.getPixel(40, 40));
  }

  @Test
  public void sectionNameOpensJumpDialogThatScrollsToPickedSection() throws Exception {
    SelectObjectActivity activity = open();
    // Row 1 is the Hair name row; clicking it opens the section dialog.
    grid(activity).getChildAt(1).performClick();
    ShadowLooper.idleMainLooper();

    // Item 3 is Ear (after Hair, Glasses and Eye). Picking it scrolls the grid so that Ear's name
    // row becomes child 0.
    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
    ShadowLooper.idleMainLooper();

    assertEquals("Ear", nameAt(activity, 0));
  }

  @Test
  public void getMoreOpensPackScreenReloadingOnReturnAndHidesWithEmptyCatalog() throws Exception {
    SelectObjectActivity activity = open();
    View getMore = activity.findViewById(R.id.get_more);
    assertEquals(View.VISIBLE, getMore.getVisibility());
    getMore.performClick();
    ShadowActivity.IntentForResult forResult = shadowOf(activity).getNextStartedActivityForResult();
    // The pack screen is opened for result with request code 100. Returning RESULT_OK reloads the
    // list, so the hat installed meanwhile appears.
    assertEquals(100, forResult.requestCode);
    Intent started = forResult.intent;
    assertEquals(DownloadPacksCardsActivity.class.getName(), started.getComponent().getClassName());

    installHatSticker();
    shadowOf(activity).receiveResult(started, Activity.RESULT_OK, null);
    ShadowLooper.idleMainLooper();
    assertEquals("Hat", nameAt(activity, 1));

    // A catalog with no packs hides get-more on a newly opened screen. The cached catalog is
    // cleared in finally so later tests read the catalog again.
    Field cached = CatalogReader.class.getDeclaredField("cachedCatalog");
    cached.setAccessible(true);
    cached.set(CatalogReader.getInstance(activity), Catalog.fromJson("{\"packs\":[]}"));
    try {
      assertEquals(View.GONE, open().findViewById(R.id.get_more).getVisibility());
    } finally {
      cached.set(CatalogReader.getInstance(activity), null);
    }
  }
}
