package com.ixneren.photosuite.games.diffgame;

public class DiffGameManager {
  /** None of its settings come from remote config in this app. */
  public static String[] getRemoteConfigDefaults() {
    return new String[0];
  }
}
