/*
 * Wraps a SharedPreferences object. Getters read straight from it, while setters gather in one
 * Editor, made on first use, that commit writes out synchronously and then drops. Puts stay
 * invisible to the getters until commit runs. Each instance has its own editor, so only the
 * instance that made the puts can commit them.
 */
package com.ixneren.common.android.obfuscation;

import android.content.SharedPreferences;

/**
 * Reads and writes preference values. Writes are collected until commit. In this plain form the
 * values are stored as they are.
 */
public class PreferenceObfuscator {
  private final SharedPreferences preferences;
  /**
   * Null when no put is pending; the first put after construction or after a commit creates it.
   */
  private SharedPreferences.Editor editor;

  PreferenceObfuscator(SharedPreferences preferences) {
    this.preferences = preferences;
  }

  private SharedPreferences.Editor edit() {
    if (editor == null) {
      editor = preferences.edit();
    }
    return editor;
  }

  public String getString(String key, String defaultValue) {
    return preferences.getString(key, defaultValue);
  }

  public int getInt(String key, int defaultValue) {
    return preferences.getInt(key, defaultValue);
  }

  public boolean getBoolean(String key, boolean defaultValue) {
    return preferences.getBoolean(key, defaultValue);
  }

  public long getLong(String key, long defaultValue) {
    return preferences.getLong(key, defaultValue);
  }

  public void putString(String key, String value) {
    edit().putString(key, value);
  }

  public void putInt(String key, int value) {
    edit().putInt(key, value);
  }

  public void putBoolean(String key, boolean value) {
    edit().putBoolean(key, value);
  }

  public void putLong(String key, long value) {
    edit().putLong(key, value);
  }

  /**
   * With no pending put this does nothing; clearing the editor afterwards makes the next put begin
   * a fresh batch.
   */
  public void commit() {
    if (editor != null) {
      editor.commit();
      editor = null;
    }
  }
}
