package com.ixneren.facebook;

import android.view.View;

/** Shows the photos that the photo screen's load gathered, or leaves its message up if none. */
class UiUpdateRunnable implements Runnable {
  private final FacebookFriendPhotoSelectionActivity activity;

  UiUpdateRunnable(FacebookFriendPhotoSelectionActivity activity) {
    this.activity = activity;
  }

  @Override
  public void run() {
    activity.photos.addAll(activity.pendingPhotos);
    activity.pendingPhotos.clear();
    ((FriendPhotoAdapter) activity.photoGrid.getAdapter()).notifyDataSetChanged();
    activity.loadingProgress.setVisibility(View.GONE);
    if (!activity.photos.isEmpty()) {
      activity.loadingMessage.setVisibility(View.GONE);
      activity.photoGrid.setVisibility(View.VISIBLE);
    }
  }
}
