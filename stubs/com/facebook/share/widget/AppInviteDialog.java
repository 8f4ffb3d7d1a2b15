// Stand-in for the Facebook SDK's app invite dialog, a discontinued service that can't run here. It
// can always show and records the invites it was asked to show.
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.share.model.AppInviteContent;

import java.util.ArrayList;
import java.util.List;

public class AppInviteDialog {
  public static final List<AppInviteContent> shown = new ArrayList<>();

  public static boolean canShow() {
    return true;
  }

  public static void show(Activity activity, AppInviteContent content) {
    shown.add(content);
  }
}
