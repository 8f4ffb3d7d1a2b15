/*
 * Holds the pack settings that init sets once: the application context, the server address, the
 * packs folder and the install listener. Installers, the pack store and image searchers read them
 * from here. installPack builds a ContentPacksInstaller from them, runs it off the calling thread
 * and reports back on the main thread. Every other method reads fields that init sets, so init
 * must come first.
 */
package com.ixneren.content.packs;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ixneren.common.Callbacks;
import com.ixneren.common.android.AndroidUtil;
import com.ixneren.common.android.Log;
import com.ixneren.content.catalog.Catalog;
import com.ixneren.content.catalog.CatalogReader;

import java.io.File;
import java.io.IOException;

/** The content packs: where they come from, where they are installed, and who hears of installs. */
public class ContentPacksManager {
  private static final String logTag = "ContentPacksManager";
  private static final ContentPacksManager instance = new ContentPacksManager();
  private Context context;
  private String serverUrl;
  private String packsDir;
  private ContentPacksInstaller.Listener installListener;

  public static ContentPacksManager getInstance() {
    return instance;
  }

  public void init(Context context, String serverUrl, String packsDir,
      ContentPacksInstaller.Listener installListener) {
    // The singleton keeps the application context, so it does not hold on to the calling activity.
    this.context = context.getApplicationContext();
    this.serverUrl = serverUrl;
    this.packsDir = packsDir;
    this.installListener = installListener;
  }

  /** The content server's address, ending in "/". */
  public String getServerUrl() {
    return serverUrl;
  }

  public Catalog getCatalog() {
    return CatalogReader.getInstance(context).getCatalog();
  }

  /** A pack is installed when the packs folder holds its folder. */
  public boolean isInstalled(String packId) {
    // With no packs folder nothing counts as installed. Otherwise "cats" is installed when
    // "<packsDir>/cats" is a folder, the same folder that install requires the zip to provide.
    return packsDir != null && new File(packsDir, packId).isDirectory();
  }

  /**
   * Installs the pack in the background. The callback runs on the main thread and gets null when
   * the pack is installed, else the failure.
   */
  public void installPack(final String packId, final Callbacks.Callback<IOException> callback) {
    final ContentPacksInstaller installer =
        new ContentPacksInstaller(serverUrl, packsDir, installListener);
    final Handler mainThread = new Handler(Looper.getMainLooper());
    AndroidUtil.runInBackground(new Runnable() {
      @Override
      public void run() {
        IOException failure = null;
        try {
          // The install listener is called inside this call, on the background thread, before the
          // callback is posted.
          installer.install(packId);
        } catch (IOException e) {
          Log.error(logTag, "Failed installing pack " + packId, e);
          failure = e;
        }
        // The inner class needs an effectively final variable, and failure is assigned twice.
        final IOException result = failure;
        mainThread.post(new Runnable() {
          @Override
          public void run() {
            callback.onResult(result);
          }
        });
      }
    });
  }
}
