// Stand-in for the Facebook SDK's app invite dialog, a discontinued service that can't run here. It
// can always show, and shows nothing.
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.share.model.AppInviteContent;

public class AppInviteDialog {
  public static boolean canShow() {
    return true;
  }

  public static void show(Activity activity, AppInviteContent content) {
  }
}
