/*
 * Robolectric test of Assets.reload: a sticker described only by a JSON file in a pack folder must
 * be indexed alongside the bundled ones. It writes pack1/hat.json to external storage and reloads
 * the singleton. It then checks the pack asset, its new flag, its face section, the total sticker
 * count and the resource ids of bundled stickers.
 */
package com.ixneren.facechanger.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import com.ixneren.content.assets.Asset;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class AssetsTest {
  @Test
  public void reloadIndexesBundledStickersAndPackFolders() throws Exception {
    Context app = RuntimeEnvironment.getApplication();
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    File pack = new File(Files.getPacksPath(app), "pack1");
    assertTrue(pack.mkdirs());
    // The file is named hat.json, but lookups use the id inside it, hat7, and the asset uri
    // resolves to the bare name hat7.png.
    java.nio.file.Files.write(new File(pack, "hat.json").toPath(),
        "{\"id\":\"hat7\",\"type\":\"stickers\",\"assetUri\":\"hat7.png\"}"
            .getBytes(StandardCharsets.UTF_8));

    Assets assets = Assets.getInstance(app);
    assets.reload(app);

    Asset fromPack = assets.getAsset("hat7");
    assertEquals("hat7.png", fromPack.getAssetUri().getName());
    assertTrue(assets.isNew("hat7"));
    assertEquals(ObjectSection.Hat, new FaceObject(fromPack).getSection());
    // The total is fixed at 55 for the whole sticker list after the reload, so adding or removing
    // a bundled sticker changes this test.
    assertEquals(55, assets.getStickers().size());
    for (FaceObject sticker : assets.getStickers()) {
      if (sticker.getAssetUri().isFromResources()) {
        // The sticker id is only the failure message; each resource-backed sticker must resolve to
        // a nonzero resource id.
        assertNotEquals(sticker.getId(), 0, sticker.getAssetUri().getResourceId(app));
      }
    }
  }
}
