/*
 * Lists two apps by package name and checks through AndroidUtil whether one is installed on this
 * device.
 */
package com.ixneren.common.android;

import android.content.Context;

/** The maker's other apps. */
public enum IxnerenAppInfo {
  COLLAGE_MAKER("com.ixneren.collagemaker"),
  FACE_CHANGER2("com.ixneren.facechanger2");

  private final String packageName;

  IxnerenAppInfo(String packageName) {
    this.packageName = packageName;
  }

  public String getPackageName() {
    return packageName;
  }

  public static boolean isInstalled(Context context, IxnerenAppInfo app) {
    return AndroidUtil.isPackageInstalled(context, app.packageName);
  }
}
