package com.ixneren.facechanger.lib;

import android.content.Context;
import android.content.Intent;

import com.ixneren.common.android.Log;
import com.ixneren.photosuite.GlobalBroadcastReceiver;
import com.ixneren.photosuite.PhotosuitePrefs;

public class FaceChangerGlobalBroadcastReceiver extends GlobalBroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {
    Log.l("FaceChangerGlobalBroadcastReceiver", "Called with: " + intent.getAction());
    // Install referrer broadcasts are handled here and never reach the superclass. Everything
    // after "ixnerenLink=" up to the end is stored, e.g. "a=1&ixnerenLink=b" stores "b".
    if (intent.getAction().equals("com.android.vending.INSTALL_REFERRER")) {
     String referrer = intent.getStringExtra("referrer");
     int ixnerenLinkIndex = referrer.indexOf("ixnerenLink=");
     if (ixnerenLinkIndex >= 0) {
       String ixnerenLinkString = referrer.substring(ixnerenLinkIndex + "ixnerenLink=".length());
       PhotosuitePrefs.getInstance(context).setIxnerenLink(ixnerenLinkString);
       PhotosuitePrefs.getInstance(context).save(context);
     }
    } else {
      super.onReceive(context, intent);
    }
  }
}
