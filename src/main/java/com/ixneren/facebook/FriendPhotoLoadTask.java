/*
 * Feeds the photo screen from a request for a friend's uploaded photos. Each photo's large URL is
 * appended to the activity's pendingPhotos, and empty results and errors are written into its
 * loading text. On completion the task asks the activity to post its UI update.
 */
package com.ixneren.facebook;

import com.facebook.android.R;

/**
 * Loads a friend's uploaded photos for the photo screen: their large URLs gather in pendingPhotos,
 * and the screen takes them in once the request completes.
 */
class FriendPhotoLoadTask extends FacebookUtil.UserImageListRequest {
  private final FacebookFriendPhotoSelectionActivity activity;

  /** UiUpdateRunnable notifies the adapter, through the screen's grid, once the photos are in. */
  FriendPhotoLoadTask(FacebookFriendPhotoSelectionActivity activity, FriendPhotoAdapter adapter,
      String albumId) {
    this.activity = activity;
  }

  void load(String friendId) {
    // The request signs itself with the current access token.
    fetchUploadedPhotos(friendId, null);
  }

  @Override
  public void onPhoto(String smallUrl, String largeUrl) {
    // pendingPhotos is the activity's own list, shared with the screen that takes the URLs in
    // later.
    activity.pendingPhotos.add(largeUrl);
  }

  @Override
  public void onNoPhotos() {
    activity.loadingText.setText(R.string.ixneren_facebook_no_photos);
  }

  @Override
  public void onError(String errorMessage) {
    // Uses the same error string as the login screen, filled with the request's message.
    activity.loadingText.setText(
        activity.getString(R.string.ixneren_facebook_error, errorMessage));
  }

  @Override
  public void onComplete() {
    activity.postUiUpdate();
  }
}
