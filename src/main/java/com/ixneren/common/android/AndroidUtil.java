/*
 * Static Android helpers whose only shared state is one single-thread executor: store links with
 * referral data, package and version queries, detection of the main and face database processes,
 * mail and image share intents, a screen grid size, and copying an image into the shared Pictures
 * folder.
 */
package com.ixneren.common.android;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.util.DisplayMetrics;

import java.io.File;
import java.io.IOException;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AndroidUtil {
  /** The suffix of the face database process's name (android:process in the manifest). */
  static final String FACE_DB_PROCESS_SUFFIX = ":facedb";

  /**
   * One thread, so runInBackground jobs run one at a time in submission order and never overlap.
   */
  private static final ExecutorService backgroundExecutor = Executors.newSingleThreadExecutor();

  /** The most memory, in bytes, that this process's heap may grow to. */
  public static long getMaxMemory() {
    // The heap's ceiling, not the memory free right now.
    return Runtime.getRuntime().maxMemory();
  }

  /** The app store page of the given package. */
  public static String getMarketUrl(String packageName) {
    return "market://details?id=" + packageName;
  }

  /** Opens the app store page of the package, telling the store who sent the user there. */
  public static void openAppInStore(Activity activity, CommonAnalyticsConstants.ReferrerSource source,
      String packageName) {
    String url = getMarketUrl(packageName) + "&referrer=utm_source%3D" + activity.getPackageName()
        + "%26utm_medium%3D" + source.getValue();
    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
  }

  /** The manifest's android:versionName. */
  public static String getVersionName(Context context) {
    try {
      return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
    } catch (PackageManager.NameNotFoundException e) {
      // null when the package manager does not know this package.
      return null;
    }
  }

  public static String getPackageName(Context context) {
    return context.getPackageName();
  }

  /** The last part of the package name: "com.example.app" gives "app". */
  public static String getAppShortName(Context context) {
    String packageName = context.getPackageName();
    // lastIndexOf gives -1 for a name without dots, so the whole name is returned.
    return packageName.substring(packageName.lastIndexOf('.') + 1);
  }

  /** Lets the user pick a mail app with the mail filled in; the attachment may be null. */
  public static void sendEmail(Context context, String subject, String body, Uri attachment,
      String chooserTitle, String to) {
    Intent intent = new Intent(Intent.ACTION_SEND);
    // message/rfc822 narrows the chooser to apps that take mail.
    intent.setType("message/rfc822");
    // EXTRA_EMAIL takes an array, even for one recipient.
    intent.putExtra(Intent.EXTRA_EMAIL, new String[] {to});
    intent.putExtra(Intent.EXTRA_SUBJECT, subject);
    intent.putExtra(Intent.EXTRA_TEXT, body);
    if (attachment != null) {
      intent.putExtra(Intent.EXTRA_STREAM, attachment);
    }
    context.startActivity(Intent.createChooser(intent, chooserTitle));
  }

  /**
   * Matches this process's pid against the running processes; when that list is missing or lacks
   * the pid, the application's process name from the manifest is used instead.
   */
  private static String getProcessName(Context context) {
    int pid = android.os.Process.myPid();
    ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    if (am != null && am.getRunningAppProcesses() != null) {
      for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
        if (info.pid == pid) {
          return info.processName;
        }
      }
    }
    return context.getApplicationInfo().processName;
  }

  public static boolean isFaceDbProcess(Context context) {
    // True for a process named like "com.example.app:facedb".
    return getProcessName(context).endsWith(FACE_DB_PROCESS_SUFFIX);
  }

  /** The process named after the package, where the app's screens run. */
  public static boolean isMainProcess(Context context) {
    // An exact match with the package name, so any process with a ":" suffix, the face database
    // one included, is false.
    return getProcessName(context).equals(context.getPackageName());
  }

  public static boolean isUiProcess(Context context) {
    return isMainProcess(context);
  }

  public static boolean isExternalStorageAvailable(Context context) {
    // The context is not used; only MEDIA_MOUNTED counts, so storage mounted read-only gives
    // false.
    return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
  }

  public static long getLastInstallTime(Context context) {
    try {
      // lastUpdateTime: when the package was last installed or updated, in milliseconds since the
      // epoch; 0 when the package is not found.
      return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).lastUpdateTime;
    } catch (PackageManager.NameNotFoundException e) {
      return 0;
    }
  }

  public static boolean isPackageInstalled(Context context, String packageName) {
    try {
      // Any package info at all means installed; only NameNotFoundException means not.
      context.getPackageManager().getPackageInfo(packageName, 0);
      return true;
    } catch (PackageManager.NameNotFoundException e) {
      return false;
    }
  }

  /** How many tiles of the given size in pixels fit the screen: {columns, rows}, at least 1 each. */
  public static int[] computeGridSize(Context context, int tileSize) {
    DisplayMetrics metrics = context.getResources().getDisplayMetrics();
    // Integer division rounds down: a 1080 by 1920 screen with tileSize 256 gives {4, 7}; a
    // tileSize of 0 throws ArithmeticException.
    return new int[] {Math.max(1, metrics.widthPixels / tileSize),
        Math.max(1, metrics.heightPixels / tileSize)};
  }

  /** An intent that sends the images (content URIs) with the text. */
  public static Intent createShareImagesIntent(Context context, ArrayList<Uri> uris, String text) {
    // One URI uses ACTION_SEND with a single stream; zero or several use ACTION_SEND_MULTIPLE with
    // the whole list.
    Intent intent = new Intent(uris.size() == 1 ? Intent.ACTION_SEND : Intent.ACTION_SEND_MULTIPLE);
    intent.setType("image/*");
    intent.putExtra(Intent.EXTRA_TEXT, text);
    if (uris.size() == 1) {
      intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
    } else {
      intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
    }
    // Lets the receiving app read the content URIs it is handed.
    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    return intent;
  }

  /**
   * Copies the image into the app's folder of the shared Pictures folder and returns the copy's
   * path, for the media scanner.
   */
  public static String addImageToGallery(Context context, String path) throws IOException {
    // The folder is the package name's last segment under Pictures: "com.example.app" gives
    // Pictures/app.
    File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
        getAppShortName(context));
    if (!dir.isDirectory() && !dir.mkdirs()) {
      throw new IOException("can't create " + dir);
    }
    File copy = new File(dir, new File(path).getName());
    // The copy keeps the source's file name, and REPLACE_EXISTING overwrites an earlier copy of
    // the same name.
    java.nio.file.Files.copy(new File(path).toPath(), copy.toPath(),
        StandardCopyOption.REPLACE_EXISTING);
    return copy.getAbsolutePath();
  }

  public static boolean isActivityDestroyed(Activity activity) {
    // True once the activity's onDestroy has been called.
    return activity.isDestroyed();
  }

  /** Runs the work on the app's background thread, one job after another. */
  public static void runInBackground(Runnable runnable) {
    backgroundExecutor.execute(runnable);
  }
}
