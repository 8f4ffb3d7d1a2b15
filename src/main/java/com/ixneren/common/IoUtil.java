package com.ixneren.common;

import java.io.Closeable;
import java.io.IOException;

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
}
