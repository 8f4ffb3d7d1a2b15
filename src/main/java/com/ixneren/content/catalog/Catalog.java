/*
 * Parses the catalog JSON with Gson into packs of items, then gives each item without a pack id
 * the id of its pack. Two custom deserializers build AssetUri fields from their string form and
 * MultiTypeMap fields from a JSON object; every other field maps by name. hasPacksOfType answers
 * from the parsed packs without reading anything more.
 */
package com.ixneren.content.catalog;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.ixneren.common.MultiTypeMap;
import com.ixneren.common.android.media.model.AssetUri;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The content packs the app offers: {"packs": [pack, ...]}. Each pack's and item's fields are read
 * by their names; an AssetUri is its string form, attributes are a JSON object.
 */
public class Catalog {
  private static final Gson gson = new GsonBuilder()
      .registerTypeAdapter(AssetUri.class, new JsonDeserializer<AssetUri>() {
        @Override
        public AssetUri deserialize(JsonElement json, Type type, JsonDeserializationContext context) {
          // Reads the JSON value as a string and leaves the conversion to AssetUri.fromString.
          return AssetUri.fromString(json.getAsString());
        }
      })
      .registerTypeAdapter(MultiTypeMap.class, new JsonDeserializer<MultiTypeMap>() {
        @Override
        public MultiTypeMap deserialize(JsonElement json, Type type, JsonDeserializationContext context) {
          MultiTypeMap map = new MultiTypeMap();
          for (Map.Entry<String, JsonElement> e : json.getAsJsonObject().entrySet()) {
            // Gson's Object mapping gives numbers as Double, objects as maps and arrays as lists,
            // so {"size": 3} is stored as 3.0.
            map.put(e.getKey(), context.deserialize(e.getValue(), Object.class));
          }
          return map;
        }
      })
      .create();

  /**
   * Gson builds the object through its no-argument constructor, so this empty list stays when the
   * JSON has no "packs" key.
   */
  private List<ContentPack> packs = new ArrayList<ContentPack>();

  /** Items without a pack id get the id of the pack that lists them. */
  public static Catalog fromJson(String json) throws IOException {
    Catalog catalog;
    try {
      catalog = gson.fromJson(json, Catalog.class);
    } catch (JsonParseException e) {
      // Gson's unchecked parse errors become a checked IOException that carries the message and
      // the cause.
      throw new IOException("Bad catalog: " + e.getMessage(), e);
    }
    for (ContentPack pack : catalog.packs) {
      for (ContentItem item : pack.getItems()) {
        // An item that names its own pack id keeps it. The fill runs after parsing because, during
        // Gson's mapping, a nested item has no access to the pack that encloses it.
        if (item.getContentPackId() == null) {
          item.setContentPackId(pack.getId());
        }
      }
    }
    return catalog;
  }

  public List<ContentPack> getPacks() {
    return packs;
  }

  /** Whether a pack that is not hidden holds items of the type ("stickers", ...). */
  public boolean hasPacksOfType(String type) {
    // Hidden packs are skipped entirely, so a type that only they hold answers false; the first
    // matching item ends the search.
    for (ContentPack pack : packs) {
      if (pack.isHidden()) {
        continue;
      }
      for (ContentItem item : pack.getItems()) {
        if (type.equals(item.getType().getValue())) {
          return true;
        }
      }
    }
    return false;
  }
}
