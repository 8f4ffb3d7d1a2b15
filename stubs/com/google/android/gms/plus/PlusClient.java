// Stand-in for the Google+ PlusClient (Play services), a service that is gone and can't run here.
// It records whether it is connected; it never calls its listeners.
package com.google.android.gms.plus;

import android.content.Context;

import com.google.android.gms.common.GooglePlayServicesClient.ConnectionCallbacks;
import com.google.android.gms.common.GooglePlayServicesClient.OnConnectionFailedListener;

public class PlusClient {
  public boolean connected;

  /**
   * Counts as connected at once; the library connects in the background.
   */
  public void connect() {
    connected = true;
  }

  public void disconnect() {
    connected = false;
  }

  public static class Builder {
    public Builder(Context context, ConnectionCallbacks connectionCallbacks,
        OnConnectionFailedListener connectionFailedListener) {
    }

    public Builder clearScopes() {
      return this;
    }

    public PlusClient build() {
      return new PlusClient();
    }
  }
}
