// Stand-in for the Google+ PlusClient (Play services), a service that is gone and can't run here.
// It records what it is built with and whether it is connected; it never calls its listeners.
package com.google.android.gms.plus;

import android.content.Context;

import com.google.android.gms.common.GooglePlayServicesClient.ConnectionCallbacks;
import com.google.android.gms.common.GooglePlayServicesClient.OnConnectionFailedListener;

public class PlusClient {
  public final ConnectionCallbacks connectionCallbacks;
  public final OnConnectionFailedListener connectionFailedListener;
  public boolean scopesCleared;
  public boolean connected;

  private PlusClient(Builder builder) {
    connectionCallbacks = builder.connectionCallbacks;
    connectionFailedListener = builder.connectionFailedListener;
    scopesCleared = builder.scopesCleared;
  }

  public void connect() {
    connected = true;
  }

  public void disconnect() {
    connected = false;
  }

  public static class Builder {
    private final ConnectionCallbacks connectionCallbacks;
    private final OnConnectionFailedListener connectionFailedListener;
    private boolean scopesCleared;

    public Builder(Context context, ConnectionCallbacks connectionCallbacks,
        OnConnectionFailedListener connectionFailedListener) {
      this.connectionCallbacks = connectionCallbacks;
      this.connectionFailedListener = connectionFailedListener;
    }

    public Builder clearScopes() {
      scopesCleared = true;
      return this;
    }

    public PlusClient build() {
      return new PlusClient(this);
    }
  }
}
