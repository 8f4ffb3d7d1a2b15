// Stand-in for the Facebook SDK's CallbackManager, a sign-in service that can't run here. The
// stand-in LoginManager answers without a login screen, so no activity result is its to handle.
package com.facebook;

import android.content.Intent;

public class CallbackManager {
  public static class Factory {
    public static CallbackManager create() {
      return new CallbackManager();
    }
  }

  public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
    return false;
  }
}
