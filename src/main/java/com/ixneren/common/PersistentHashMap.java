/*
 * Serializes a HashMap with Java object streams to one file and reads it back on a thread the
 * constructor starts. Every public accessor is synchronized on this object, as is load, and waits
 * in awaitLoad while loading is true. wait releases the monitor so the loader can take it, and the
 * loader's notifyAll wakes the waiters.
 */
package com.ixneren.common;

import com.ixneren.common.android.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;

/**
 * A map kept in a file. When the file is there, it starts loading itself on a background thread;
 * every access waits until that load is over.
 */
public class PersistentHashMap<K extends Serializable, V> {
  private final File file;
  private HashMap<K, V> map = new HashMap<>();
  /**
   * Set true before the thread starts, so an accessor called at once already waits; volatile so
   * isLoading reads it without the lock.
   */
  private volatile boolean loading;
  /**
   * True when there was no file or it was read; stays false after a failed load.
   */
  private volatile boolean loaded;

  public PersistentHashMap(String path) {
    file = new File(path);
    if (file.exists()) {
      loading = true;
      new Thread("PersistentHashMap::load") {
        @Override
        public void run() {
          load();
        }
      }.start();
    } else {
      loaded = true;
    }
  }

  @SuppressWarnings("unchecked")
  private synchronized void load() {
    try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
      map = (HashMap<K, V>) in.readObject();
      loaded = true;
    } catch (IOException | ClassNotFoundException | ClassCastException e) {
      // On failure the map stays empty and loaded stays false, but loading is still cleared below
      // so no accessor waits forever.
      Log.error("PersistentHashMap", "can't load " + file, e);
    } finally {
      loading = false;
      notifyAll();
    }
  }

  private void awaitLoad() {
    while (loading) {
      try {
        wait();
      } catch (InterruptedException e) {
        // The interrupt flag is set again and the wait ends, so the caller goes on with the map as
        // it is, possibly before the load has finished.
        Thread.currentThread().interrupt();
        return;
      }
    }
  }

  public synchronized V get(K key) {
    awaitLoad();
    return map.get(key);
  }

  public synchronized void put(K key, V value) {
    awaitLoad();
    map.put(key, value);
  }

  /** Whether the map's file is on disk. */
  public boolean exists() {
    return file.exists();
  }

  public boolean isLoaded() {
    return loaded;
  }

  public boolean isLoading() {
    return loading;
  }

  /** Writes the map to a temporary file, then moves it over the map's file. */
  public synchronized void save() throws IOException {
    awaitLoad();
    File temp = new File(file.getPath() + ".tmp");
    try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(temp))) {
      out.writeObject(map);
    }
    // A failed rename is reported as an IOException and leaves the ".tmp" file beside the map's
    // file.
    if (!temp.renameTo(file)) {
      throw new IOException("can't replace " + file);
    }
  }
}
