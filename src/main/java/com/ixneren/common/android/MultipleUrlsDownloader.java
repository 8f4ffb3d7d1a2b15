/*
 * Downloads URLs on a background thread into one folder, naming each file by a checksum of its URL
 * so a URL maps to a fixed file. A file already present counts as done without a fetch. Each fetch
 * fills a temporary file in tempDir and renames it into place. The callback is then posted to the
 * main thread with the completed and failed lists.
 */
package com.ixneren.common.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ixneren.common.FileUtil;
import com.ixneren.common.IoUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

/**
 * Downloads files into a folder, one fixed file per URL, in the background. A file already there
 * is kept. Downloads are written in the temporary folder first, so a failed one leaves no file.
 */
public class MultipleUrlsDownloader {
  private static final String TAG = "MultipleUrlsDownloader";

  public interface Callback {
    /** Runs on the main thread; successful when no URL failed. */
    void onComplete(boolean successful, List<CompletedDownload> completedDownloads, List<String> failedUrls);
  }

  public static class CompletedDownload {
    private final String url;
    private final String filePath;

    CompletedDownload(String url, String filePath) {
      this.url = url;
      this.filePath = filePath;
    }

    public String getUrl() {
      return url;
    }

    public String getFilePath() {
      return filePath;
    }
  }

  private final File tempDir;

  public MultipleUrlsDownloader(File tempDir) {
    this.tempDir = tempDir;
  }

  /** The file in dir that holds the download of url. */
  public static String getFilePathForUrl(String dir, String url) {
    try {
      // The checksum is taken over the URL's UTF-8 bytes, not the file's contents.
      return FileUtil.joinPath(dir, FileUtil.computeChecksum(
          new ByteArrayInputStream(url.getBytes(StandardCharsets.UTF_8))));
    } catch (IOException | NoSuchAlgorithmException e) {
      // The checked errors are rethrown unchecked, so callers need no try.
      throw new IllegalStateException(e);
    }
  }

  /** Each URL is tried once and then up to retries more times, each try with the timeout. */
  public void download(Context context, final List<String> urls, final String dir, final int retries,
      final long timeoutMs, final Callback callback) {
    // Bound to the main looper, so the callback runs on the main thread whichever thread calls
    // download.
    final Handler mainThread = new Handler(Looper.getMainLooper());
    AndroidUtil.runInBackground(() -> {
      final List<CompletedDownload> completed = new ArrayList<>();
      final List<String> failed = new ArrayList<>();
      for (String url : urls) {
        File file = new File(getFilePathForUrl(dir, url));
        boolean done = file.exists();
        // retries 2 allows up to three fetches; the loop stops at the first success.
        for (int i = 0; !done && i <= retries; i++) {
          // Each try gets the whole timeout, so one URL can take up to (retries + 1) times it.
          done = fetch(url, file, (int) timeoutMs);
        }
        if (done) {
          completed.add(new CompletedDownload(url, file.getPath()));
        } else {
          failed.add(url);
        }
      }
      mainThread.post(() -> callback.onComplete(failed.isEmpty(), completed, failed));
    });
  }

  private boolean fetch(String url, File to, int timeoutMs) {
    File part = null;
    try {
      part = File.createTempFile("download", ".part", tempDir);
      try (OutputStream out = new FileOutputStream(part)) {
        IoUtil.download(url, out, timeoutMs);
      }
      // renameTo can fail, e.g. when tempDir and the target folder are on different file systems;
      // that is treated like a failed download.
      if (!part.renameTo(to)) {
        throw new IOException("Can't move the download of " + url + " to " + to);
      }
      return true;
    } catch (IOException e) {
      Log.error(TAG, "Failed downloading " + url, e);
      return false;
    } finally {
      // After a successful rename the temporary file is gone, so this removes only a failed or
      // partial one.
      if (part != null) {
        part.delete();
      }
    }
  }
}
