/*
 * Shared singleton that gives the Facebook client a fresh array containing only the "user_photos"
 * permission on each call.
 */
package com.ixneren.facechanger.lib;

import com.ixneren.facebook.FacebookClientAppConfig;

public class FacebookConfig implements FacebookClientAppConfig {
  private static FacebookConfig instance = new FacebookConfig();
  public static FacebookConfig getInstance() {
    return instance;
  }
  
  @Override
  public String[] getPermissions() {
    return new String[]{"user_photos"};
  }
}
