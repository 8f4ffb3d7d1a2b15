package com.ixneren.content.packs;

import android.content.Context;
import android.content.SharedPreferences;

/** The content packs' settings. Setters change memory only until save() runs. */
public class ContentPacksPrefs {
  private static final String PREFS_NAME = "content_packs";
  private static final String NOTIFICATIONS_ENABLED = "notifications";
  private static ContentPacksPrefs instance;
  private boolean notificationsEnabled;

  private ContentPacksPrefs(Context context) {
    notificationsEnabled = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        .getBoolean(NOTIFICATIONS_ENABLED, true);
  }

  public static ContentPacksPrefs getInstance(Context context) {
    if (instance == null) {
      instance = new ContentPacksPrefs(context.getApplicationContext());
    }
    return instance;
  }

  public boolean isNotificationsEnabled() {
    return notificationsEnabled;
  }

  public void setNotificationsEnabled(boolean enabled) {
    notificationsEnabled = enabled;
  }

  public void save(Context context) {
    context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
        .putBoolean(NOTIFICATIONS_ENABLED, notificationsEnabled).apply();
  }
}
