/*
 * Hands the callback a random UUID kept in private preferences, making and saving it on the first
 * call so later calls get the same id.
 */
package com.ixneren.common.android;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixneren.common.Callbacks;

import java.util.UUID;

/** A random id made on the app's first use and kept in its preferences. */
public class DeviceId {
  public static void get(Context context, Callbacks.Callback<String> callback) {
    SharedPreferences prefs = context.getSharedPreferences("device_id", Context.MODE_PRIVATE);
    String id;
    // The lock stops two threads from each making a different id.
    synchronized (DeviceId.class) {
      id = prefs.getString("id", null);
      if (id == null) {
        id = UUID.randomUUID().toString();
        prefs.edit().putString("id", id).apply();
      }
    }
    callback.onResult(id);
  }
}
