/*
 * Checks how a catalog of content packs is read. The first test takes the bundled catalog from the
 * ContentPacksManager singleton and checks its packs, tags, description, icon and first item. The
 * second builds a catalog from an inline JSON string to fix the rules for split tags, strict date
 * comparison, missing descriptions, hidden packs and malformed input.
 */
package com.ixneren.content.catalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.ixneren.content.packs.ContentPacksManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CatalogTest {
  @Test
  public void bundledCatalogListsStickerPacksWithFieldsFromJson() {
    Context app = RuntimeEnvironment.getApplication();
    Catalog catalog = ContentPacksManager.getInstance().getCatalog();

    // The bundled catalog has sticker packs and no font packs. It must list exactly two packs with
    // the hats pack first, so reordering or adding bundled packs breaks this test.
    assertTrue(catalog.hasPacksOfType("stickers"));
    assertFalse(catalog.hasPacksOfType("fonts"));
    List<ContentPack> packs = catalog.getPacks();
    assertEquals(2, packs.size());
    ContentPack hats = packs.get(0);
    assertEquals(Arrays.asList("stickers", "new"), hats.getTags());
    assertEquals("Hats: a cowboy hat and a party hat", hats.getDescription(app));
    // A resource id of zero means the icon uri did not resolve to any resource in the app.
    assertTrue(hats.getIconUri().getResourceId(app) != 0);
    ContentItem item = hats.getItems().get(0);
    assertEquals(ContentItem.Type.STICKER, item.getType());
    assertEquals("hats", item.getContentPackId());
    assertEquals("hat_cowboy.png", item.getAssetUri().getName());
  }

  @Test
  public void contentPackRulesOnJsonFields() throws IOException {
    Context app = RuntimeEnvironment.getApplication();
    // Pack p packs two tags into one field with ';', has a date, a description resource name that
    // resolves to nothing, is hidden and has one sticker item with a float attribute. Pack q has a
    // literal description, no tag, no date and no items.
    Catalog catalog = Catalog.fromJson("{\"packs\":[{\"id\":\"p\",\"tag\":\"a;b\","
        + "\"dateAdded\":\"2020-03-01\",\"descriptionResName\":\"no_such_string\",\"isHidden\":true,"
        + "\"items\":[{\"id\":\"i\",\"type\":\"stickers\",\"attributes\":{\"naturalWidth\":0.4}}]},"
        + "{\"id\":\"q\",\"description\":\"Q\",\"items\":[]}]}");
    ContentPack p = catalog.getPacks().get(0);
    ContentPack q = catalog.getPacks().get(1);

    // The tag field is split on ';', and hasTag matches whole parts only, never the raw joined
    // string.
    assertEquals(Arrays.asList("a", "b"), p.getTags());
    assertTrue(p.hasTag("b"));
    assertFalse(p.hasTag("a;b"));
    assertTrue(q.getTags().isEmpty());
    assertFalse(q.hasTag("a"));
    long march1 = 1583020800000L;
    // addedAfter is strict: it holds one millisecond before march1 but not at march1 itself.
    assertTrue(p.addedAfter(march1 - 1));
    assertFalse(p.addedAfter(march1));
    // A pack without dateAdded is never after anything, not even time zero.
    assertFalse(q.addedAfter(0));
    // A descriptionResName that names no string gives an empty description instead of an error.
    assertEquals("", p.getDescription(app));
    assertEquals("Q", q.getDescription(app));
    assertTrue(p.isHidden());
    assertTrue(q.isShownInStickerPicker());
    assertEquals(0.4f, p.getItems().get(0).getAttributes().getFloat("naturalWidth", 0), 0);
    // The only pack with stickers is hidden.
    assertFalse(catalog.hasPacksOfType("stickers"));
    // Truncated JSON makes fromJson throw IOException instead of returning a partial catalog.
    assertThrows(IOException.class, () -> Catalog.fromJson("{\"packs\":"));
  }
}
