/*
 * Starts a view intent for the app's own store URL from AppInfo, then finishes the dialog's
 * activity, so the store opens while the dialog goes away behind it.
 */
package com.ixneren.ads.lib;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.ixneren.common.android.AppInfo;

/** The rate dialog's Rate: opens the app's store page to rate it there and closes the dialog. */
public class RateDialogRateClickListener implements View.OnClickListener {
  private final Activity activity;

  public RateDialogRateClickListener(Activity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AppInfo.getAppUrl(activity))));
    activity.finish();
  }
}
