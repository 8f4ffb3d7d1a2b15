/*
 * Stream helpers: a close that swallows IOException, and an HTTP GET that copies the response body
 * into a file or a stream. The file form closes the file whether or not the download works.
 */
package com.ixneren.common;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class IoUtil {
  /** Closes the stream, if any, ignoring a failure to close. */
  public static void closeSilently(Closeable closeable) {
    if (closeable == null) {
      return;
    }
    try {
      closeable.close();
    } catch (IOException e) {
      // Nothing was lost: the data was read or written already.
    }
  }

  /** Saves what the URL answers into the file; an answer other than 200 OK is an IOException. */
  public static void download(String url, File to) throws IOException {
    try (OutputStream out = new FileOutputStream(to)) {
      download(url, out, 0);
    }
  }

  /**
   * Writes what the URL answers to out; an answer other than 200 OK is an IOException. Connecting
   * and each read wait timeoutMs at most, 0 for no limit.
   */
  public static void download(String url, OutputStream out, int timeoutMs) throws IOException {
    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
    // Both timeouts take timeoutMs; the file form passes 0, so it waits as long as the connection
    // does.
    connection.setConnectTimeout(timeoutMs);
    connection.setReadTimeout(timeoutMs);
    try {
      if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
        throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
      }
      try (InputStream in = connection.getInputStream()) {
        byte[] buffer = new byte[8192];
        // A read into this non-empty buffer blocks until it has at least one byte or returns -1 at
        // the end, so > 0 stops only at the end.
        for (int n; (n = in.read(buffer)) > 0; ) {
          out.write(buffer, 0, n);
        }
      }
    } finally {
      // Runs on success and on every exception, releasing the connection.
      connection.disconnect();
    }
  }
}
