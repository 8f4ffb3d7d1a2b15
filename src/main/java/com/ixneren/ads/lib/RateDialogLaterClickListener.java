/*
 * Holds the dialog's activity and finishes it on a click; nothing about the choice is saved here.
 */
package com.ixneren.ads.lib;

import android.app.Activity;
import android.view.View;

/** The rate dialog's Later: closes the dialog. */
public class RateDialogLaterClickListener implements View.OnClickListener {
  private final Activity activity;

  public RateDialogLaterClickListener(Activity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    activity.finish();
  }
}
