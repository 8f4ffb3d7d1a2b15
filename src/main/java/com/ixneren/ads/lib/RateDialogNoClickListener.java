/*
 * In code the same as Later: a click finishes the held activity and stores nothing about the
 * answer.
 */
package com.ixneren.ads.lib;

import android.app.Activity;
import android.view.View;

/** The rate dialog's No: closes the dialog. */
public class RateDialogNoClickListener implements View.OnClickListener {
  private final Activity activity;

  public RateDialogNoClickListener(Activity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    activity.finish();
  }
}
