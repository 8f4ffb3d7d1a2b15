/*
 * Hands out the one RemoteConfigProvider shared by the whole process.
 */
package com.ixneren.common.android;

public class RemoteConfigProviderFactory {
  private static final RemoteConfigProvider provider = new RemoteConfigProvider();

  public static RemoteConfigProvider getInstance() {
    return provider;
  }
}
