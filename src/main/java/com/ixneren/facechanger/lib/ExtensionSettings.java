package com.ixneren.facechanger.lib;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The extension packs' settings, one instance per process, so the pack screen and its download
 * change the same fields. Changes stay in memory until save() runs.
 */
public class ExtensionSettings {
  private static final String PREFS_NAME = "extension_settings";
  private static final String INSTALLED_EXTENSION_PACK = "installedExtensionPack";
  private static final String NOTIFICATIONS_ENABLED = "notificationsEnabled";
  private static final String LAST_NOTIFICATION_TIME = "lastNotificationTime";
  private static ExtensionSettings instance;

  private final SharedPreferences prefs;
  /** The packs that come with the app end at 6. */
  public int installedExtensionPack;
  public boolean notificationsEnabled;
  public long lastNotificationTime;

  private ExtensionSettings(Context context) {
    prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    installedExtensionPack = prefs.getInt(INSTALLED_EXTENSION_PACK, ExtensionManager.EXT_FIRST_VERSION);
    notificationsEnabled = prefs.getBoolean(NOTIFICATIONS_ENABLED, true);
    lastNotificationTime = prefs.getLong(LAST_NOTIFICATION_TIME, 0);
  }

  public static synchronized ExtensionSettings get(Context context) {
    if (instance == null) {
      instance = new ExtensionSettings(context.getApplicationContext());
    }
    return instance;
  }

  public long getTimeSinceLastNotification() {
    return System.currentTimeMillis() - lastNotificationTime;
  }

  public void save() {
    prefs.edit()
        .putInt(INSTALLED_EXTENSION_PACK, installedExtensionPack)
        .putBoolean(NOTIFICATIONS_ENABLED, notificationsEnabled)
        .putLong(LAST_NOTIFICATION_TIME, lastNotificationTime)
        .apply();
  }
}
