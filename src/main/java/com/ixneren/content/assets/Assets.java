/*
 * Keeps an in-memory index of assets by id and by type, built from JSON files in the
 * subdirectories of a storage root plus a list of bundled assets supplied by the subclass. reload
 * builds fresh maps on the side and swaps them in under the object monitor. Readers using the
 * synchronized getters therefore see either the old index or the complete new one. An
 * AtomicBoolean lets only one reload run at a time. Assets whose files changed within the last
 * day, and after a short window following the app's last install, are marked as new.
 */
package com.ixneren.content.assets;

import android.content.Context;

import com.ixneren.common.FileUtil;
import com.ixneren.common.android.AndroidUtil;
import com.ixneren.common.android.HandledExceptionLoggerFactory;
import com.ixneren.common.android.Log;
import com.ixneren.common.android.textrendering.FontCatalog;
import com.ixneren.common.concurrent.OneTimeSignal;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class Assets {
  private static final String logTag = "Assets";
  /**
   * This map and the next two fields are replaced wholesale by reload, never mutated after the
   * swap.
   */
  private Map<String, Asset> assetsById = new HashMap<String, Asset>();
  private Map<String, List<Asset>> assetsByType = new HashMap<String, List<Asset>>();
  protected Set<String> newAssetIds = new HashSet<String>();
  /**
   * Counts completed reloads.
   */
  private int generation = 0;
  private AtomicBoolean reloading = new AtomicBoolean(false);
  /**
   * Signaled by the first completed reload; later signals have no effect.
   */
  private OneTimeSignal loadedSignal = new OneTimeSignal();
  /**
   * This one shared instance is returned for every unknown type, so callers must not add to it.
   */
  private static final List<Asset> emptyList = new LinkedList<Asset>();

  /**
   * A second asset with the same id replaces the first in assetsById, while the type list keeps
   * both.
   */
  private static void indexAsset(final Asset asset, final Map<String, Asset> assetsById,
      final Map<String, List<Asset>> assetsByType) {
    assetsById.put(asset.getId(), asset);
    final String type = asset.getType();
    List<Asset> assetsForType = assetsByType.get(type);
    if (assetsForType == null) {
      assetsForType = new LinkedList<Asset>();
      assetsByType.put(type, assetsForType);
    }
    assetsForType.add(asset);
  }

  public synchronized Asset getAsset(final String assetId) {
    return assetsById.get(assetId);
  }

  /**
   * Returns the live list held by the current index; a later reload builds new lists rather than
   * changing this one.
   */
  public synchronized List<Asset> getAssetsByType(final String type) {
    final List<Asset> assets = assetsByType.get(type);
    return assets == null ? emptyList : assets;
  }

  public abstract List<Asset> getBundledAssets();

  public synchronized boolean isNew(final String assetId) {
    return newAssetIds.contains(assetId);
  }

  protected void loadAssetsFromDirectory(final Context context, final Map<String, Asset> assetsById,
      Map<String, List<Asset>> assetsByType, Set<String> newAssetIds, byte[] buffer, File assetDir) {
    // An asset counts as new only if its file changed in the last 24 hours and more than 2 minutes
    // after the last install. For an install at T, a file written at T+1 min is treated as
    // installed content, while one written at T+5 min is new.
    final long oneDay = 24 * 60 * 60 * 1000;
    final long oneDayAgoMillis = System.currentTimeMillis() - oneDay;
    final long lastInstallTimestamp = AndroidUtil.getLastInstallTime(context);
    final long patchTimeframeMillis = 2 * 60 * 1000; // 2 min
    final long patchTimeframeEndMillis = lastInstallTimestamp + patchTimeframeMillis;

    final File[] assetFiles = FileUtil.listFiles(assetDir);
    if (assetFiles != null) {
      for (final File assetFile : assetFiles) {
        try {
          // Only .json files describe assets; others in the directory are skipped.
          if (!assetFile.getName().endsWith(".json")) {
            continue;
          }

          // Empty files are logged as handled exceptions and skipped instead of being parsed.
          if (assetFile.length() == 0l) {
            HandledExceptionLoggerFactory.getLogger().logException(
                new IllegalStateException(
                    "Empty json for asset, for file: " + assetFile.getAbsolutePath()));
            continue;
          }

          final String json = FileUtil.readFileAsString(assetFile.getAbsolutePath(), buffer);
          final Asset asset = Asset.fromJson(json);
          Log.assertTrue(asset != null);
          if (asset != null) {
            indexAsset(asset, assetsById, assetsByType);

            final long fileModified = assetFile.lastModified();

            if (fileModified > oneDayAgoMillis
                && fileModified > patchTimeframeEndMillis) {
              newAssetIds.add(asset.getId());
            }
          } else {
            // Keeps the log short: JSON over 100 characters is shown as its first 50 and last 50
            // characters joined by " ... ".
            String size = Integer.toString(json.length());
            String jsonMessage = "";
            if (json.length() <= 100) {
              jsonMessage = json;
            } else {
              jsonMessage = new StringBuilder().append(json.substring(0, 50)).append(" ... ")
                  .append(json.substring(json.length() - 50)).toString();
            }

            HandledExceptionLoggerFactory
                .getLogger()
                .logException(
                    new IllegalStateException(new StringBuilder()
                        .append("Failed to parse json for asset. File: ")
                        .append(assetFile.getAbsolutePath()).append(" size:").append(size)
                        .append(" content:[").append(jsonMessage).append("]").toString()));
          }
        } catch (final IOException e) {
          // A read failure skips only this file; the loop goes on with the rest.
          Log.error(logTag, "error loading asset: " + assetFile.getAbsolutePath() + ": ", e);
        }
      }
    }
  }

  public abstract String getAssetsPath();
  
  public void reload(final Context context) {
    // getAndSet claims the flag atomically, so a concurrent call returns at once instead of
    // waiting for the running reload.
    if (reloading.getAndSet(true)) {
      Log.warn(logTag, "already reloading, aborting.");
      return;
    }
    try {
      final Map<String, Asset> assetsById = new HashMap<String, Asset>();
      final Map<String, List<Asset>> assetsByType = new HashMap<String, List<Asset>>();
      final Set<String> newAssetIds = new HashSet<String>();

      final String assetsRoot = getAssetsPath();
      // Without storage there is no root, and only the bundled assets are indexed.
      final File[] assetDirs = assetsRoot == null ? null : new File(assetsRoot).listFiles();

      // One scratch buffer is reused for reading every asset file.
      final byte[] buffer = new byte[256];
      if (assetDirs != null) {
        for (final File assetDir : assetDirs) {
          if (!assetDir.isDirectory()) {
            continue;
          }

          loadAssetsFromDirectory(context, assetsById, assetsByType, newAssetIds, buffer, assetDir);
        }
      }

      final String localFontsPath = FileUtil.joinPath(assetsRoot, "fonts");
      FontCatalog.getInstance().addFontsFromDirectory(localFontsPath);

      
      // Bundled assets are indexed after the files, so a bundled asset replaces a stored one with
      // the same id in assetsById.
      List<Asset> bundledAssets = getBundledAssets();
      if (bundledAssets != null && !bundledAssets.isEmpty()) {
        for (Asset asset : bundledAssets) {
          indexAsset(asset, assetsById, assetsByType);
        }
      }

      // The maps are built outside the lock and only swapped here, so getters block only for these
      // assignments.
      synchronized (this) {
        this.assetsById = assetsById;
        this.assetsByType = assetsByType;
        this.newAssetIds = newAssetIds;
        generation++;
        loadedSignal.signal();
      }
    } finally {
      // The flag is cleared even if loading throws, so a later reload can still run.
      reloading.set(false);
    }
  }
}
