/*
 * Keeps one shared map from font names to Typefaces, filled from folders of font files and read by
 * name, for example by TextBitmapRenderer. All methods synchronize on the single instance, so a
 * lookup waits for a folder load that is under way.
 */
package com.ixneren.common.android.textrendering;

import android.graphics.Typeface;

import com.ixneren.common.android.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The fonts the app can draw text with, by name. */
public class FontCatalog {
  private static final FontCatalog instance = new FontCatalog();
  /**
   * Insertion order is kept, so getFontNames lists fonts in load order; loading a name again
   * replaces its Typeface but keeps its place.
   */
  private final Map<String, Typeface> fonts = new LinkedHashMap<>();

  public static FontCatalog getInstance() {
    return instance;
  }

  /** Adds each .ttf and .otf file of the folder, named by its file name; a missing folder adds none. */
  public synchronized void addFontsFromDirectory(String path) {
    File[] files = new File(path).listFiles();
    if (files == null) {
      return;
    }
    for (File file : files) {
      String name = file.getName();
      if (name.endsWith(".ttf") || name.endsWith(".otf")) {
        try {
          // Both extensions are four characters long, so "Lobster.otf" becomes "Lobster". The
          // match is case-sensitive, so "A.TTF" is skipped.
          fonts.put(name.substring(0, name.length() - 4), Typeface.createFromFile(file));
        } catch (RuntimeException e) {
          Log.error("FontCatalog", "can't load font " + file, e);
        }
      }
    }
  }

  public synchronized List<String> getFontNames() {
    // Returns a copy, so callers can iterate it without holding the lock.
    return new ArrayList<>(fonts.keySet());
  }

  /** The font of that name, or null when the catalog has none. */
  public synchronized Typeface getFont(String name) {
    return fonts.get(name);
  }
}
