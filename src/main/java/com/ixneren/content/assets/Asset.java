/*
 * Describes one content item and builds it from an asset JSON file. fromJson parses the fields,
 * copies the optional attributes object into a MultiTypeMap, and turns the location string into an
 * AssetUri. The fields never change, but getAttributes hands out the map itself.
 */
package com.ixneren.content.assets;

import com.ixneren.common.MultiTypeMap;
import com.ixneren.common.android.media.model.AssetUri;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/** An item of content (a sticker, a font ...): its id, type, where it is, and its attributes. */
public class Asset {
  private final String id;
  private final String type;
  private final AssetUri assetUri;
  private final MultiTypeMap attributes;

  public Asset(String id, String type, AssetUri assetUri, MultiTypeMap attributes) {
    this.id = id;
    this.type = type;
    this.assetUri = assetUri;
    this.attributes = attributes;
  }

  /**
   * Reads an asset file of a pack: {"id": .., "type": .., "assetUri": .., "attributes": {..}}.
   * Returns null when the JSON lacks one of the first three.
   */
  public static Asset fromJson(String json) {
    try {
      JSONObject assetObject = new JSONObject(json);
      MultiTypeMap attributes = new MultiTypeMap();
      // optJSONObject gives null when "attributes" is absent or is not an object, which leaves the
      // map empty rather than failing.
      JSONObject attributesObject = assetObject.optJSONObject("attributes");
      if (attributesObject != null) {
        for (Iterator<String> keys = attributesObject.keys(); keys.hasNext(); ) {
          String key = keys.next();
          // Values go in as org.json gives them, for example an Integer, a String or a nested
          // JSONObject.
          attributes.put(key, attributesObject.get(key));
        }
      }
      return new Asset(assetObject.getString("id"), assetObject.getString("type"),
          AssetUri.fromString(assetObject.getString("assetUri")), attributes);
    } catch (JSONException e) {
      // Malformed JSON and a missing "id", "type" or "assetUri" all end here, so callers test for
      // null instead of catching.
      return null;
    }
  }

  public String getId() {
    return id;
  }

  public String getType() {
    return type;
  }

  public AssetUri getAssetUri() {
    return assetUri;
  }

  public MultiTypeMap getAttributes() {
    return attributes;
  }

  @Override
  public String toString() {
    // The attributes are left out of the text.
    return "Asset [id=" + id + ", type=" + type + ", assetUri=" + assetUri + "]";
  }
}
