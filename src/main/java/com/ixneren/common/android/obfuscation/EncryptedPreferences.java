package com.ixneren.common.android.obfuscation;

import android.content.Context;

/** The app's protected preferences file. */
public class EncryptedPreferences {
  public static PreferenceObfuscator getPreferences(Context context) {
    return new PreferenceObfuscator(context.getSharedPreferences("ep", Context.MODE_PRIVATE));
  }
}
