/*
 * Finds the folder under the app's private files directory where downloaded fonts live, and loads
 * its fonts into the shared FontCatalog.
 */
package com.ixneren.textpicker;

import android.content.Context;

import com.ixneren.common.FileUtil;
import com.ixneren.common.android.textrendering.FontCatalog;

/** Fonts downloaded while the app ran, kept in its files folder. */
public class DynamicFontCatalog {
  /**
   * Package-private so other classes of this package resolve the same folder: the files directory
   * joined with "fonts".
   */
  static String getFontsPath(Context context) {
    return FileUtil.joinPath(context.getFilesDir().getAbsolutePath(), "fonts");
  }

  /** Adds the fonts downloaded in earlier runs to the font catalog. */
  public static void installPreviouslyInstalledDynamicFonts(Context context) {
    // This must run before TextPickerActivity reads the catalog's font names if these fonts are to
    // be offered there.
    FontCatalog.getInstance().addFontsFromDirectory(getFontsPath(context));
  }
}
