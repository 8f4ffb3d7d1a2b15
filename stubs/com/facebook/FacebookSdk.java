// Stand-in for the Facebook SDK's start, a host service that can't run here: it does nothing.
package com.facebook;

import android.content.Context;

public class FacebookSdk {
  public static void sdkInitialize(Context context) {
  }
}
