package com.ixneren.facechanger.lib;

import android.view.View;

/** Starts the download of the screen's extension pack. */
class ExtensionPackDownloadClickListener implements View.OnClickListener {
  private final NewExtensionPackActivity activity;
  private final int pack;

  ExtensionPackDownloadClickListener(NewExtensionPackActivity activity, int pack) {
    this.activity = activity;
    this.pack = pack;
  }

  @Override
  public void onClick(View v) {
    activity.downloadTask = new ExtensionPackDownloadTask(activity, pack);
    activity.downloadTask.execute();
  }
}
