/*
 * fromString and toString are inverses: a drawable prints as the prefix plus its name, and any
 * string without the prefix reads back as a file name.
 */
package com.ixneren.common.android.media.model;

import android.content.Context;

/** Where an asset's image is: a drawable bundled with the app, or a file in a pack folder. */
public class AssetUri {
  private static final String DRAWABLE_PREFIX = "drawable:";
  private final String name;
  private final boolean fromResources;

  private AssetUri(String name, boolean fromResources) {
    this.name = name;
    this.fromResources = fromResources;
  }

  public static AssetUri fromDrawable(String name) {
    return new AssetUri(name, true);
  }

  /** Reads the form toString writes: "drawable:NAME" or a file name. */
  public static AssetUri fromString(String uri) {
    if (uri.startsWith(DRAWABLE_PREFIX)) {
      // "drawable:star" gives a drawable named star; the match is case-sensitive, and a file name
      // starting with the prefix would read back as a drawable.
      return fromDrawable(uri.substring(DRAWABLE_PREFIX.length()));
    }
    return new AssetUri(uri, false);
  }

  public boolean isFromResources() {
    return fromResources;
  }

  /** The drawable's id, looked up by name in the app's package; 0 when there is none. */
  public int getResourceId(Context context) {
    // Looked up by name at runtime on every call.
    return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
  }

  public String getName() {
    return name;
  }

  @Override
  public String toString() {
    return fromResources ? DRAWABLE_PREFIX + name : name;
  }
}
