package com.ixneren.photosuite.editor.debugging;

import android.app.Activity;

/** Runs a debugging command typed by the user. No command is defined, so each is refused. */
public class PhotosuiteCommandExecutor {
  public static void execute(Activity activity, String command) {
    throw new IllegalArgumentException("Unknown command: " + command);
  }
}
