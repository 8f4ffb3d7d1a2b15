/*
 * Describes one item of a content pack: its id, type, asset and icon URIs, owning pack and a map
 * of extra attributes. The type is stored as its string value. getType maps it back through
 * Type.fromValue and falls back to UNKNOWN, logging a handled exception, when the value is missing
 * or unrecognized. The no-argument constructor leaves every field at its default.
 */
package com.ixneren.content.catalog;

import com.ixneren.common.MultiTypeMap;
import com.ixneren.common.android.HandledExceptionLoggerFactory;
import com.ixneren.common.android.media.model.AnimatedSticker;
import com.ixneren.common.android.media.model.AssetUri;
import com.ixneren.common.android.media.model.Sticker;

import java.util.HashMap;
import java.util.Map;

public class ContentItem {
  /**
   * Each constant carries the string value stored in the type field and looked up by fromValue.
   */
  public enum Type {
    STICKER("stickers"),
    ANIMATED_STICKER("animated_stickers"),
    FACE_PART("faceparts"),
    SOUND("sounds"),
    FRAME("frames"),
    FONT("fonts"),
    TEXTURE("textures"),
    PHOTO("photos"),
    VIDEO("videos"),
    UNKNOWN("UNKNOWN");
    
    private static Map<String, Type> typesByValue;
    static {
      Type[] allValues = Type.values();
      typesByValue = new HashMap<String, Type>(allValues.length);
      for (Type t : allValues) {
        typesByValue.put(t.value, t);
      }
    }
    private String value;
    private Type(String value) {
      this.value = value;
    }
    
    /**
     * Returns null for any string that is not a constant's value, such as "sticker" or a null key.
     */
    public static Type fromValue(String value) {
      return typesByValue.get(value);
    }
    
    public String getValue() {
      return value;
    }
  }
  
  private String id;
  private AssetUri assetUri;
  private AssetUri iconUri;
  private String description;
  private String contentPackId;
  private String type;
  private MultiTypeMap attributes;
  private String[] linkedPacks;
  private boolean hidden = false;

  public ContentItem(String id, Type type, AssetUri assetUri, AssetUri iconUri, String contentPackId, MultiTypeMap attributes) {
    this(id, type, assetUri, iconUri, contentPackId, attributes, false);
  }
  
  /**
   * type must be non-null because its string value is taken here.
   */
  public ContentItem(String id, Type type, AssetUri assetUri, AssetUri iconUri, String contentPackId, MultiTypeMap attributes, boolean hidden) {
    this.id = id;
    this.type = type.getValue();
    this.assetUri = assetUri;
    this.iconUri = iconUri;
    this.attributes = attributes;
    this.contentPackId = contentPackId;
    this.hidden = hidden;
  }
  
  public ContentItem() {
  }

  /**
   * Any other Sticker, and null, maps to STICKER, since instanceof is false for null.
   */
  public static Type getStickerType(final Sticker sticker) {
    if (sticker instanceof AnimatedSticker) {
      return Type.ANIMATED_STICKER;
    }
    return Type.STICKER;
  }
  
  public AssetUri getAssetUri() {
    return assetUri;
  }
  
  /**
   * Creates and keeps an empty map on first access, so callers never get null and their later
   * additions persist.
   */
  public MultiTypeMap getAttributes() {
    if (attributes == null) {
      attributes = new MultiTypeMap();
    }
    return attributes;
  }

  public String getContentPackId() {
    return contentPackId;
  }

  public String getDescription() {
    return description;
  }
  
  public AssetUri getIconUri() {
    return iconUri;
  }
  
  public String getId() {
    return id;
  }
  
  public String[] getLinkedPacks() {
    return linkedPacks;
  }

  /**
   * For example, "stickers" gives STICKER, while "sticker" or a null type gives UNKNOWN and logs a
   * handled exception.
   */
  public Type getType() {
    Type t=Type.UNKNOWN;
    if (type != null) {
      Type parseResult = Type.fromValue(type);
      if (parseResult != null) {
        t = parseResult;
      } else {
        HandledExceptionLoggerFactory.getLogger().logException(new IllegalArgumentException("Bad type [" + type + "] for content item " + id));
      }
    } else {
      HandledExceptionLoggerFactory.getLogger().logException(new IllegalArgumentException("No type for content item " + id));
    }
    return t;
  }
  
  public boolean isHidden() {
    return hidden;
  }

  public void setContentPackId(String contentPackId) {
    this.contentPackId = contentPackId;
  }
  
  @Override
  public String toString() {
    return String
        .format(
            "ContentItem [id=%s, type=%s, assetUri=%s, iconUri=%s, description=%s, contentPackId=%s, attributes=%s, hidden=%b]",
            id, type, assetUri, iconUri, description, contentPackId,
            attributes, hidden);
  }

}
