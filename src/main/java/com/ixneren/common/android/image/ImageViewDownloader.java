/*
 * Every load goes through one private method. It tags the view with a key and answers from the
 * cache at once; otherwise it clears the view, runs the loader on one background thread and posts
 * the bitmap back. The keys differ per source, so sources never collide. Calls must come from the
 * main thread, since they touch the view.
 */
package com.ixneren.common.android.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.ixneren.common.android.Log;
import com.ixneren.common.android.bitmaps.BitmapMemoryCache;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images into ImageViews off the main thread, keeping recent ones in memory. A view that was
 * given another image meanwhile keeps the newer one.
 */
public class ImageViewDownloader {
  private final Context context;
  private final BitmapMemoryCache cache;
  // Not view.post: a view that a list detaches for a moment would keep the runnable unrun.
  private final Handler mainThread = new Handler(Looper.getMainLooper());
  /**
   * One thread, so loads run one at a time in request order.
   */
  private ExecutorService executor;

  /** The cache takes an eighth of the heap; its name and a count of images only show in logs. */
  public ImageViewDownloader(Context context, String cacheName, int cacheCount) {
    // The application context keeps no activity alive.
    this.context = context.getApplicationContext();
    cache = BitmapMemoryCache.createWithMemoryFraction(0.125);
  }

  /** Gets the loading thread ready; loads call it themselves when needed. */
  public synchronized void prepare() {
    if (executor == null) {
      executor = Executors.newSingleThreadExecutor();
    }
  }

  private void load(final String key, final ImageView view, final Callable<Bitmap> loader) {
    // Tagging first lets the later check see the latest request for this view.
    view.setTag(key);
    Bitmap cached = cache.getBitmap(key);
    if (cached != null) {
      view.setImageBitmap(cached);
      return;
    }
    // Clearing stops a reused view from showing its previous image while this one loads.
    view.setImageDrawable(null);
    prepare();
    executor.execute(() -> {
      try {
        final Bitmap bitmap = loader.call();
        // A null result is neither cached nor shown, so the next request tries again.
        if (bitmap != null) {
          cache.addBitmap(key, bitmap);
          mainThread.post(() -> {
            // If the view was asked for A and then B, and A finishes last, the tag is B and A is
            // dropped.
            if (key.equals(view.getTag())) {
              view.setImageBitmap(bitmap);
            }
          });
        }
      } catch (Exception e) {
        Log.error("ImageViewDownloader", "can't load " + key, e);
      }
    });
  }

  /** A file rewritten since it was cached is loaded anew. */
  public void loadFromPath(final String path, ImageView view) {
    // A missing file has lastModified 0, so its key ends in @0.
    load(path + "@" + new File(path).lastModified(), view, () -> BitmapFactory.decodeFile(path));
  }

  /** A drawable of the app's resources. */
  public void loadFromResource(final int resourceId, ImageView view) {
    load("res:" + resourceId, view,
        () -> BitmapFactory.decodeResource(context.getResources(), resourceId));
  }

  /** A photo of the device's gallery, by its MediaStore id, as a thumbnail. */
  public void loadById(final long imageId, ImageView view) {
    load("id:" + imageId, view, () -> MediaStore.Images.Thumbnails.getThumbnail(
        context.getContentResolver(), imageId, MediaStore.Images.Thumbnails.MINI_KIND, null));
  }

  public void loadFromUrl(final String url, ImageView view) {
    load(url, view, () -> {
      try (InputStream in = new URL(url).openStream()) {
        return BitmapFactory.decodeStream(in);
      }
    });
  }
}
