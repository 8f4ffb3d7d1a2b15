/*
 * Builds an image-share intent, asks the package manager which activities accept it, and shows
 * their labels in a list dialog whose item order matches the query result. Tapping an item starts
 * a copy of the intent aimed at that one activity. The returned wrapper only lets the caller check
 * whether the dialog is showing or dismiss it.
 */
package com.ixneren.common.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/** A dialog listing the apps that take a share; picking one starts it with the share. */
public class ShareDialog {
  private final AlertDialog dialog;

  private ShareDialog(AlertDialog dialog) {
    this.dialog = dialog;
  }

  /** Shares the images (type PHOTO) with the text; the second argument has no job here. */
  public static ShareDialog show(final Activity activity, Object unused, ArrayList<Uri> uris,
      String title, String text, ShareType type) {
    final Intent intent = AndroidUtil.createShareImagesIntent(activity, uris, text);
    PackageManager pm = activity.getPackageManager();
    final List<ResolveInfo> apps = pm.queryIntentActivities(intent, 0);
    CharSequence[] labels = new CharSequence[apps.size()];
    for (int i = 0; i < labels.length; i++) {
      labels[i] = apps.get(i).loadLabel(pm);
    }
    AlertDialog dialog = new AlertDialog.Builder(activity).setTitle(title)
        .setItems(labels, (d, which) -> {
          ActivityInfo app = apps.get(which).activityInfo;
          // The copy leaves the shared intent untargeted, so a later tap on another app still
          // starts from the original.
          activity.startActivity(new Intent(intent).setClassName(app.packageName, app.name));
        })
        .show();
    return new ShareDialog(dialog);
  }

  public boolean isShowing() {
    return dialog.isShowing();
  }

  public void dismiss() {
    dialog.dismiss();
  }
}
