package com.ixneren.facechanger.lib;

import android.view.View;

/** Stops a running download and closes the screen. */
class ExtensionPackCancelClickListener implements View.OnClickListener {
  private final NewExtensionPackActivity activity;

  ExtensionPackCancelClickListener(NewExtensionPackActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    if (activity.downloadTask != null) {
      activity.downloadTask.cancel(true);
    }
    activity.finish();
  }
}
