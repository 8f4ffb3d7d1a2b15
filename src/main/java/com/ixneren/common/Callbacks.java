/*
 * Holds Callback, a one-method interface that receives a single result of type T.
 */
package com.ixneren.common;

public class Callbacks {
  public interface Callback<T> {
    void onResult(T result);
  }
}
