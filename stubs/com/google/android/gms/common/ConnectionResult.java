// Stand-in for Play services' ConnectionResult (old Google+ sign-in API), a service that is gone
// and can't run here. It holds a failure's code and whether a resolution was given; it records
// the resolutions started.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.IntentSender;

public class ConnectionResult {
  public final int errorCode;
  private final PendingIntent resolution;
  public Activity resolutionStartedIn;

  public ConnectionResult(int errorCode, PendingIntent resolution) {
    this.errorCode = errorCode;
    this.resolution = resolution;
  }

  public boolean hasResolution() {
    return resolution != null;
  }

  public void startResolutionForResult(Activity activity, int requestCode)
      throws IntentSender.SendIntentException {
    resolutionStartedIn = activity;
    activity.startIntentSenderForResult(resolution.getIntentSender(), requestCode, null, 0, 0, 0);
  }
}
