// Stand-in for the Facebook SDK's AccessToken, a sign-in service that can't run here: the token of
// the account that the stand-in LoginManager signed in, if any.
package com.facebook;

public class AccessToken {
  private static AccessToken current;
  public final String userId;

  public AccessToken(String userId) {
    this.userId = userId;
  }

  public static AccessToken getCurrentAccessToken() {
    return current;
  }

  public static void setCurrentAccessToken(AccessToken token) {
    current = token;
  }
}
