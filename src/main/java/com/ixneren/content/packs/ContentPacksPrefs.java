/*
 * A singleton, created on first use, over ExtensionSettings. The notifications getter and setter
 * read and write its notificationsEnabled field in memory, and changes are stored only when save
 * calls save on ExtensionSettings.
 */
package com.ixneren.content.packs;

import android.content.Context;

import com.ixneren.facechanger.lib.ExtensionSettings;

/**
 * The content packs' settings. Their notifications flag is the app's one pack-notification
 * setting, kept in ExtensionSettings. Setters change memory only until save() runs.
 */
public class ContentPacksPrefs {
  private static ContentPacksPrefs instance;
  private final Context context;

  private ContentPacksPrefs(Context context) {
    this.context = context;
  }

  public static ContentPacksPrefs getInstance(Context context) {
    if (instance == null) {
      // Keeps the application context, so the single instance does not hold the first caller's
      // activity.
      instance = new ContentPacksPrefs(context.getApplicationContext());
    }
    return instance;
  }

  public boolean isNotificationsEnabled() {
    return ExtensionSettings.get(context).notificationsEnabled;
  }

  public void setNotificationsEnabled(boolean enabled) {
    ExtensionSettings.get(context).notificationsEnabled = enabled;
  }

  public void save(Context context) {
    ExtensionSettings.get(context).save();
  }
}
