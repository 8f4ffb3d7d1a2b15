package com.ixneren.facechanger.lib;

import android.content.Intent;
import android.view.View;

/**
 * Buy on the "get more things" screen: the app sells remove-ads only, and its purchase runs in
 * SettingsActivity, which OPEN_IAP makes start it by itself. Nothing is paid yet, so it closes
 * with the cancelled result that BuyActivity set.
 */
class BuyClickListener implements View.OnClickListener {
  private final BuyActivity activity;

  BuyClickListener(BuyActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    activity.startActivity(new Intent(activity, SettingsActivity.class).putExtra("OPEN_IAP", true));
    activity.finish();
  }
}
