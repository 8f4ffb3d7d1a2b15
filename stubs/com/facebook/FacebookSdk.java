// Stand-in for the Facebook SDK's start, a host service that can't run here. It records that it
// was initialized.
package com.facebook;

import android.content.Context;

public class FacebookSdk {
  public static boolean initialized;

  public static void sdkInitialize(Context context) {
    initialized = true;
  }
}
