/*
 * Static file helpers: an MD5 checksum of a stream, path joining, folder creation and listing,
 * UTF-8 reading of files and streams, and two name cleaners.
 */
package com.ixneren.common;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FileUtil {

  /**
   * Reads the stream to its end and returns its MD5 digest as 32 lower-case hex characters.
   * The stream is not closed.
   */
  public static String computeChecksum(InputStream is) throws IOException, NoSuchAlgorithmException {
    MessageDigest digest = MessageDigest.getInstance("MD5");
    byte[] buffer = new byte[8192];
    int read;
    while ((read = is.read(buffer)) != -1) {
      digest.update(buffer, 0, read);
    }
    StringBuilder hex = new StringBuilder();
    for (byte b : digest.digest()) {
      // %02x pads to two digits and prints a negative byte as its unsigned value, so -1 gives "ff"
      // and 10 gives "0a".
      hex.append(String.format("%02x", b));
    }
    return hex.toString();
  }

  public static String joinPath(String base, String name) {
    // joinPath("a", "b.png") gives "a/b.png"; File also drops a trailing separator on base, so
    // "a/" gives the same.
    return new File(base, name).getPath();
  }

  /** Makes the folder and its parents; true when it is there. The flag has no job here. */
  public static boolean createDirectory(String path, boolean flag) {
    File dir = new File(path);
    // mkdirs is false when the folder already exists, hence the isDirectory check; a plain file at
    // that path still gives false.
    return dir.mkdirs() || dir.isDirectory();
  }

  /** The files in the folder, or null when it can't be listed. */
  public static File[] listFiles(File dir) {
    return dir.listFiles();
  }

  public static String readFileAsString(String path, byte[] buffer) throws IOException {
    try (InputStream in = new FileInputStream(path)) {
      // The buffer's size sets the read chunk, and the try closes the file whether reading
      // succeeds or throws.
      return readStreamAsString(in, buffer);
    }
  }

  /** Reads the stream to its end as UTF-8. */
  public static String readStreamAsString(InputStream in) throws IOException {
    return readStreamAsString(in, new byte[8192]);
  }

  /** Reads the stream to its end as UTF-8, through the given buffer. */
  public static String readStreamAsString(InputStream in, byte[] buffer) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    int read;
    while ((read = in.read(buffer)) != -1) {
      out.write(buffer, 0, read);
    }
    return out.toString("UTF-8");
  }

  /** The file name without its folder and extension: "a/b/nose1.png" gives "nose1". */
  public static String getBaseName(String path) {
    String name = new File(path).getName();
    int dot = name.lastIndexOf('.');
    // dot > 0 keeps a leading-dot name whole, so ".nomedia" stays ".nomedia", and only the last
    // extension goes, so "a.tar.gz" gives "a.tar".
    return dot > 0 ? name.substring(0, dot) : name;
  }

  /** Lower case, with only letters and digits kept. */
  public static String simplifyName(String name) {
    // Locale.US keeps lower-casing the same on every device; "Nose 1!" gives "nose1", and letters
    // outside a-z, such as é, are dropped.
    return name.toLowerCase(java.util.Locale.US).replaceAll("[^a-z0-9]", "");
  }
}
