/*
 * Both interfaces declare nothing, so implementing one adds no methods to a class.
 */
package com.ixneren.common;

/** Markers for classes and members that the shrinker must keep. */
public class Proguard {
  public interface Keep {
  }

  public interface KeepMethods {
  }
}
