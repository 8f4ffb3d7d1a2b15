/*
 * Drives the pack download screen against a ContentServer that serves a temporary folder.
 * startServer writes a hats.zip before any test runs, and the install test expects it to be
 * unzipped into the packs folder and added to the Assets sticker list. The missing-pack test
 * checks that a pack with no zip, or with a file that is not a zip, leaves the packs folder as it
 * was. The last test shows that UnlockedPackDialog keeps its arguments across recreation and
 * passes them on to the screen. The server and the served folder are static and shared by all
 * tests, and cards are found by their position.
 */
package com.ixneren.content.packs.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.ixneren.contentpacks.lib.R;
import com.ixneren.facechanger.lib.Assets;
import com.ixneren.facechanger.lib.FaceObject;
import com.ixneren.facechanger.lib.StartProgram;
import com.ixneren.server.ContentServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(application = StartProgram.StorageApplication.class)
public class DownloadPacksCardsActivityTest {
  /**
   * Root of the served tree. Tests add and remove files under its packs folder while the server
   * runs.
   */
  private static File served;
  private static ContentServer server;

  @BeforeClass
  public static void startServer() throws IOException {
    served = Files.createTempDirectory("served").toFile();
    File packs = new File(served, "packs");
    packs.mkdirs();
    // Each sticker puts its JSON under hats/ and its image under stickers/. The install test later
    // expects exactly these relative paths inside the app's packs folder.
    try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(packs, "hats.zip")))) {
      for (String name : new String[] {"hat_cowboy", "hat_party"}) {
        zip.putNextEntry(new ZipEntry("hats/" + name + ".json"));
        zip.write(("{\"id\":\"" + name + "\",\"type\":\"stickers\",\"assetUri\":\"" + name + ".png\"}")
            .getBytes(StandardCharsets.UTF_8));
        zip.putNextEntry(new ZipEntry("stickers/" + name + ".png"));
        // Only the presence of these image files is checked later, never their content.
        zip.write(new byte[] {1, 2, 3});
      }
    }
    // Serves the folder for the whole class; stopServer ends it after the last test.
    server = ContentServer.start(served);
  }

  @AfterClass
  public static void stopServer() {
    server.stop();
  }

  private static DownloadPacksCardsActivity open(Intent intent) throws InterruptedException {
    // The start's reload of the assets ends first, so that the install's reload runs.
    for (Thread thread : Thread.getAllStackTraces().keySet()) {
      if (thread.getName().equals("Assets::Reload")) {
        thread.join();
      }
    }
    // setup takes the activity through create, start and resume, so its cards exist when this
    // returns.
    return Robolectric.buildActivity(DownloadPacksCardsActivity.class, intent).setup().get();
  }

  private static View card(DownloadPacksCardsActivity activity, int index) {
    ViewGroup content = activity.findViewById(android.R.id.content);
    // Cards are the children of the second level of the content view's first child. A change to
    // the screen's layout nesting breaks every lookup here.
    return ((ViewGroup) ((ViewGroup) content.getChildAt(0)).getChildAt(0)).getChildAt(index);
  }

  /** Clicks the card's install button and runs the main looper until the install ends. */
  private static Button install(View card) throws InterruptedException {
    // The progress view stays visible while an install runs. The loop sleeps 20 ms and drains the
    // main looper each round, so the install's posted callbacks can hide it, for at most ten
    // seconds. The assertion then fails if the install never ended.
    Button button = card.findViewById(R.id.pack_install);
    button.performClick();
    View progress = card.findViewById(R.id.pack_progress);
    for (long end = System.currentTimeMillis() + 10000;
        progress.getVisibility() == View.VISIBLE && System.currentTimeMillis() < end; ) {
      Thread.sleep(20);
      ShadowLooper.idleMainLooper();
    }
    assertEquals(View.GONE, progress.getVisibility());
    return button;
  }

  private static List<String> stickerIds(Context app) {
    List<String> ids = new ArrayList<>();
    // Reads the stickers from the Assets singleton as they are now, so the counts before and after
    // an install can be compared.
    for (FaceObject sticker : Assets.getInstance(app).getStickers()) {
      ids.add(sticker.getId());
    }
    return ids;
  }

  @Test
  public void installButtonInstallsServedPackIntoAssets() throws Exception {
    Context app = RuntimeEnvironment.getApplication();
    DownloadPacksCardsActivity activity =
        open(new DownloadPacksCardsActivity.IntentBuilder(app).build());
    View hats = card(activity, 0);
    assertEquals("Hats: a cowboy hat and a party hat",
        ((TextView) hats.findViewById(R.id.pack_description)).getText().toString());
    // Taking the size first lets the later check require exactly two new stickers, one per sticker
    // in hats.zip.
    List<String> before = stickerIds(app);
    assertFalse(before.contains("hat_cowboy"));

    Button button = install(hats);

    assertEquals("Installed", button.getText().toString());
    assertFalse(button.isEnabled());
    // Named in full because java.nio.file.Files is also imported here.
    File packs = new File(com.ixneren.facechanger.lib.Files.getPacksPath(app));
    assertTrue(new File(packs, "hats/hat_party.json").isFile());
    assertTrue(new File(packs, "stickers/hat_party.png").isFile());
    List<String> after = stickerIds(app);
    assertEquals(before.size() + 2, after.size());
    assertTrue(after.containsAll(Arrays.asList("hat_cowboy", "hat_party")));
    // The screen opened again reads the installed pack from the packs folder.
    button = card(open(new DownloadPacksCardsActivity.IntentBuilder(app).build()), 0)
        .findViewById(R.id.pack_install);
    assertEquals("Installed", button.getText().toString());
  }

  @Test
  public void missingOrBrokenPackFileLeavesPacksFolderAndShowsFailure() throws Exception {
    Context app = RuntimeEnvironment.getApplication();
    // Card 1 is the masks pack, which the served folder has no zip for.
    View masks = card(open(new DownloadPacksCardsActivity.IntentBuilder(app).build()), 1);
    File packs = new File(com.ixneren.facechanger.lib.Files.getPacksPath(app));
    // Both listings come from the same folder and in the same call order, so equal arrays mean
    // nothing was added or removed.
    String[] before = packs.list();

    // The first attempt finds no masks.zip on the server, and the second finds a three-byte file
    // that is not a zip. Both must leave the packs folder unchanged, show the same toast and
    // enable the button again.
    for (int attempt = 0; attempt < 2; attempt++) {
      Button button = install(masks);

      assertArrayEquals(before, packs.list());
      assertEquals("Could not install Masks: a hero mask, a carnival mask and a sleep mask. Try again later.",
          ShadowToast.getTextOfLatestToast());
      assertTrue(button.isEnabled());
      // Then the server has a file for the pack, but not a zip.
      Files.write(new File(served, "packs/masks.zip").toPath(), new byte[] {1, 2, 3});
    }
    // Removed so that tests running later in any order again see no masks pack on the server.
    new File(served, "packs/masks.zip").delete();
  }

  @Test
  public void unlockedPackDialogOpensScreenWithItsIdsAfterRecreation() {
    // A plain FragmentActivity hosts the dialog, so only the dialog's own code builds the intent.
    ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
    UnlockedPackDialog dialog = new UnlockedPackDialog();
    Bundle args = new Bundle();
    // The "et" array must come through unchanged in the started intent. The "it" array names the
    // item whose pack the screen should show first.
    args.putStringArray("et", new String[] {"other"});
    args.putStringArray("it", new String[] {"mask_sleep"});
    dialog.setArguments(args);
    dialog.show(host.get().getSupportFragmentManager(), "unlocked");
    ShadowLooper.idleMainLooper();

    // Recreation destroys the dialog, and the fragment manager restores it under its tag. The
    // click is therefore made on the restored instance, which proves the arguments survived.
    host.recreate();
    ShadowLooper.idleMainLooper();
    dialog = (UnlockedPackDialog) host.get().getSupportFragmentManager().findFragmentByTag("unlocked");
    ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    ShadowLooper.idleMainLooper();

    Intent started = shadowOf(host.get()).getNextStartedActivity();
    assertArrayEquals(new String[] {"other"}, started.getStringArrayExtra("et"));
    // The screen shows the pack holding the item first.
    DownloadPacksCardsActivity screen =
        Robolectric.buildActivity(DownloadPacksCardsActivity.class, started).setup().get();
    assertEquals("Masks: a hero mask, a carnival mask and a sleep mask",
        ((TextView) card(screen, 0).findViewById(R.id.pack_description)).getText().toString());
  }
}
