/*
 * Three report calls: a log line, a message, a throwable.
 */
package com.ixneren.common.android;

/** Reports errors that the app handled and went on from. */
public interface HandledExceptionLogger {
  void log(String message);

  void logMessage(String message);

  void logException(Throwable t);
}
