package com.ixneren.facebook;

/** What an app asks of Facebook when its user logs in. */
public interface FacebookClientAppConfig {
  /** The read permissions asked at login. */
  String[] getPermissions();
}
