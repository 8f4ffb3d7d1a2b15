package com.ixneren.facechanger.lib;

/** The app's builds; this one is FACE_CHANGER. */
public enum Flavor {
  CHANGE_MY_FACE,
  FACE_CHANGER
}
