// Stand-in for Google Play services App Invites, a discontinued service that can't run here. The
// invite intent it builds carries what it was given as extras (title, message, deepLink,
// callToAction); the invite screen's answer holds the sent ids as the extra "ids".
package com.google.android.gms.appinvite;

import android.content.Intent;
import android.net.Uri;

public class AppInviteInvitation {
  public static final String ACTION = "com.google.android.gms.appinvite.ACTION_APP_INVITE";

  public static String[] getInvitationIds(int resultCode, Intent data) {
    String[] ids = data == null ? null : data.getStringArrayExtra("ids");
    return ids == null ? new String[0] : ids;
  }

  public static class IntentBuilder {
    private final Intent intent = new Intent(ACTION);

    public IntentBuilder(CharSequence title) {
      intent.putExtra("title", title);
    }

    public IntentBuilder setMessage(CharSequence message) {
      intent.putExtra("message", message);
      return this;
    }

    public IntentBuilder setDeepLink(Uri deepLink) {
      intent.putExtra("deepLink", deepLink);
      return this;
    }

    public IntentBuilder setCallToActionText(CharSequence text) {
      intent.putExtra("callToAction", text);
      return this;
    }

    public Intent build() {
      return intent;
    }
  }
}
