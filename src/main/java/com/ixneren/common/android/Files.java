/*
 * Gives the absolute path of the app's external files folder, or null when storage is unavailable
 * or the system returns no folder.
 */
package com.ixneren.common.android;

import android.content.Context;

import java.io.File;

/** Where the app keeps its files. */
public abstract class Files {
  /** The app's folder on external storage, or null when there is no storage. */
  public static String getStoragePath(Context context) {
    if (!AndroidUtil.isExternalStorageAvailable(context)) {
      return null;
    }
    File dir = context.getExternalFilesDir(null);
    return dir == null ? null : dir.getAbsolutePath();
  }
}
