package com.ixneren.facechanger.lib;

import android.view.View;

/** Cancel on the "get more things" screen: closes it, and the result stays RESULT_CANCELED. */
class BuyCancelClickListener implements View.OnClickListener {
  private final BuyActivity activity;

  BuyCancelClickListener(BuyActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    activity.finish();
  }
}
