// Stand-in for the Facebook SDK's LoginManager, a sign-in service that can't run here. It holds no
// account of its own: a test puts in the user id that signs in (account); with none, the login is
// cancelled. It records the permissions asked and answers the registered callback on the main
// looper.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class LoginManager {
  private static final LoginManager instance = new LoginManager();
  public static String account;
  public final List<String> permissionsAsked = new ArrayList<>();
  private FacebookCallback<LoginResult> callback;

  public static LoginManager getInstance() {
    return instance;
  }

  /**
   * The CallbackManager is ignored, so the answer comes straight to this callback rather than
   * through onActivityResult as in the SDK.
   */
  public void registerCallback(CallbackManager manager, FacebookCallback<LoginResult> callback) {
    this.callback = callback;
  }

  public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
    permissionsAsked.addAll(permissions);
    new Handler(Looper.getMainLooper()).post(() -> {
      if (account == null) {
        callback.onCancel();
      } else {
        AccessToken.setCurrentAccessToken(new AccessToken(account));
        callback.onSuccess(new LoginResult());
      }
    });
  }

  public void logOut() {
    AccessToken.setCurrentAccessToken(null);
  }
}
