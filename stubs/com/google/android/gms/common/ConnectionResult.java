// Stand-in for Play services' ConnectionResult (old Google+ sign-in API), a service that is gone
// and can't run here. It holds a failure's resolution, if any, and starts it.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.IntentSender;

public class ConnectionResult {
  private final PendingIntent resolution;

  public ConnectionResult(PendingIntent resolution) {
    this.resolution = resolution;
  }

  public boolean hasResolution() {
    return resolution != null;
  }

  /**
   * With no resolution this throws, where the library's version returns doing nothing.
   */
  public void startResolutionForResult(Activity activity, int requestCode)
      throws IntentSender.SendIntentException {
    activity.startIntentSenderForResult(resolution.getIntentSender(), requestCode, null, 0, 0, 0);
  }
}
