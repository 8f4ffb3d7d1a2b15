/*
 * Answers a tap in the photo grid: the activity finishes with RESULT_OK and the photo's URL as the
 * intent's data URI.
 */
package com.ixneren.facebook;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;

/** Returns the tapped photo's URL as the result's data and closes the photo screen. */
class FriendPhotoClickListener implements AdapterView.OnItemClickListener {
  private final Activity activity;

  FriendPhotoClickListener(Activity activity) {
    this.activity = activity;
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    // The cast holds because FriendPhotoAdapter.getItem returns the URL string.
    String url = (String) parent.getItemAtPosition(position);
    activity.setResult(Activity.RESULT_OK, new Intent().setData(Uri.parse(url)));
    activity.finish();
  }
}
