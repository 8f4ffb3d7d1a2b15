package com.ixneren.photosuite;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** The app's receiver for broadcasts from outside; a subclass handles the actions it knows. */
public class GlobalBroadcastReceiver extends BroadcastReceiver {
  @Override
  public void onReceive(Context context, Intent intent) {
  }
}
