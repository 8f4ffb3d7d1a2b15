/*
 * Installs one pack in stages on the calling thread. It downloads the pack's zip into a staging
 * folder next to the packs folder and unpacks it there. It then checks that the zip holds a folder
 * named after the pack, moves the unpacked tree into the packs folder and tells the listener. The
 * staging folder is emptied before and after each attempt, so an earlier attempt leaves nothing
 * for the next one.
 */
package com.ixneren.content.packs;

import com.ixneren.common.IoUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Installs downloaded content packs into the packs folder. A pack's file is the zip
 * "<server>packs/<packId>.zip", laid out as the packs folder: "<packId>/" holds the pack's asset
 * JSON files and "stickers/" their images.
 */
public class ContentPacksInstaller {
  /**
   * Called after a successful install, on the thread that ran install.
   */
  public interface Listener {
    void onInstallationFinished(String packId);
  }

  private final String serverUrl;
  private final String packsDir;
  private final Listener listener;

  public ContentPacksInstaller(String serverUrl, String packsDir, Listener listener) {
    this.serverUrl = serverUrl;
    this.packsDir = packsDir;
    this.listener = listener;
  }

  /**
   * Downloads and unpacks the pack beside the packs folder, moves its files in, then tells the
   * listener; on the calling thread. When the download or the file fails, none of it stays.
   */
  public void install(String packId) throws IOException {
    if (packsDir == null) {
      throw new IOException("No storage for packs");
    }
    // For the packs folder "/data/packs" and the pack "cats" this is "/data/packs.part/cats". The
    // zip lands at "pack.zip" inside it and the unpacked files under "files".
    File part = new File(packsDir + ".part", packId);
    File files = new File(part, "files");
    try {
      deleteRecursively(part);
      files.mkdirs();
      File zip = new File(part, "pack.zip");
      IoUtil.download(serverUrl + "packs/" + packId + ".zip", zip);
      unzip(zip, files);
      // ContentPacksManager.isInstalled makes the same folder test, so a zip that lacks this
      // folder would install files that never count as installed.
      if (!new File(files, packId).isDirectory()) {
        throw new IOException("The file of pack " + packId + " holds no folder " + packId);
      }
      moveInto(files, new File(packsDir));
    } finally {
      // Runs on success and on failure alike; after a successful move only the zip and empty
      // folders are left to delete.
      deleteRecursively(part);
    }
    // Skipped when any step throws, so the listener hears only of finished installs.
    listener.onInstallationFinished(packId);
  }

  /** Unpacks the zip's files into dir, replacing files already there. */
  public static void unzip(File zip, File dir) throws IOException {
    try (ZipFile zipFile = new ZipFile(zip)) {
      for (Enumeration<? extends ZipEntry> e = zipFile.entries(); e.hasMoreElements(); ) {
        ZipEntry entry = e.nextElement();
        File file = new File(dir, entry.getName());
        if (entry.isDirectory()) {
          file.mkdirs();
          continue;
        }
        // A zip may list a file without a separate entry for its folder, so the parent is created
        // first.
        file.getParentFile().mkdirs();
        try (InputStream in = zipFile.getInputStream(entry)) {
          // FileOutputStream truncates an existing file, which is how files already there get
          // replaced.
          copy(in, file);
        }
      }
    }
  }

  private static void copy(InputStream in, File to) throws IOException {
    try (OutputStream out = new FileOutputStream(to)) {
      byte[] buffer = new byte[8192];
      int read;
      while ((read = in.read(buffer)) != -1) {
        out.write(buffer, 0, read);
      }
    }
  }

  /** Moves the files under from to the same places under to, replacing files already there. */
  private static void moveInto(File from, File to) throws IOException {
    for (File file : from.listFiles()) {
      File target = new File(to, file.getName());
      if (file.isDirectory()) {
        target.mkdirs();
        moveInto(file, target);
      } else {
        // Whether renameTo can overwrite an existing file depends on the platform, so the old file
        // goes first; a failed rename stops the install.
        target.delete();
        if (!file.renameTo(target)) {
          throw new IOException("Can't move " + file + " to " + target);
        }
      }
    }
  }

  private static void deleteRecursively(File file) {
    // listFiles gives null for a plain file or a missing path, so one call handles files, folders
    // and nothing at all. Children go first because File.delete only removes an empty folder.
    File[] children = file.listFiles();
    if (children != null) {
      for (File child : children) {
        deleteRecursively(child);
      }
    }
    file.delete();
  }
}
