package com.ixneren.facechanger.lib;

import android.widget.CompoundButton;

/** Saves whether new extension packs are notified. */
class NotificationsToggleListener implements CompoundButton.OnCheckedChangeListener {
  private final NewExtensionPackActivity activity;

  NotificationsToggleListener(NewExtensionPackActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    activity.settings.notificationsEnabled = isChecked;
    activity.settings.save();
  }
}
