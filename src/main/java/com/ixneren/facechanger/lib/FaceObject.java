/*
 * A sticker asset that adds an ObjectSection to the base Asset and keeps the object's natural
 * width in the attributes map under "naturalWidth".
 */
package com.ixneren.facechanger.lib;

import com.ixneren.common.MultiTypeMap;
import com.ixneren.common.android.media.model.AssetUri;
import com.ixneren.content.assets.Asset;

public class FaceObject extends Asset {
  private ObjectSection section;

  FaceObject(String id, String filename, float naturalWidth, ObjectSection section) {
    super(id, "stickers", AssetUri.fromDrawable(filename), createAttributes(naturalWidth));
    this.section = section;
  }
  
  private static MultiTypeMap createAttributes(float naturalWidth) {
    MultiTypeMap attributes = new MultiTypeMap();
    attributes.putFloat("naturalWidth", naturalWidth);
    return attributes;
  }

  float getNaturalWidth() {
    // Uses 0.3 when the attribute is missing, for example for an Asset wrapped by the second
    // constructor whose attributes lack that key.
    return getAttributes().getFloat("naturalWidth", 0.3f);
  }

  ObjectSection getSection() {
    return section;
  }
  
  @Override
  public String toString() {
    return String.format("FaceObject [id=%s, section=%s, assetUri=%s, attributes=%s]", getId(), section.name(), getAssetUri(), getAttributes());
  }

  FaceObject(Asset asset) {
    super(asset.getId(), "stickers", asset.getAssetUri(), asset.getAttributes());
    // Builds the section from the name in the asset's URI instead of taking it as a parameter.
    this.section = ObjectSection.fromName(asset.getAssetUri().getName());
  }
}
