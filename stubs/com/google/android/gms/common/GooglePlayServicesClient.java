// Stand-in for Play services' GooglePlayServicesClient (old Google+ sign-in API), a service that is
// gone and can't run here: the listener types of a client's connection.
package com.google.android.gms.common;

import android.os.Bundle;

public interface GooglePlayServicesClient {
  interface ConnectionCallbacks {
    void onConnected(Bundle connectionHint);

    void onDisconnected();
  }

  interface OnConnectionFailedListener {
    void onConnectionFailed(ConnectionResult result);
  }
}
