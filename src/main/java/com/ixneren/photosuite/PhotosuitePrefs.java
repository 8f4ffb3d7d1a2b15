package com.ixneren.photosuite;

import android.content.Context;

/** The photo suite's settings. Setters change memory only until save() runs. */
public class PhotosuitePrefs {
  private static final String PREFS_NAME = "photosuite";
  private static final String IXNEREN_LINK = "ixnerenLink";
  private static PhotosuitePrefs instance;
  private String ixnerenLink;

  public static PhotosuitePrefs getInstance(Context context) {
    if (instance == null) {
      instance = new PhotosuitePrefs();
    }
    return instance;
  }

  /** The link the install referrer handed over. */
  public void setIxnerenLink(String ixnerenLink) {
    this.ixnerenLink = ixnerenLink;
  }

  public void save(Context context) {
    context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
        .putString(IXNEREN_LINK, ixnerenLink).apply();
  }
}
