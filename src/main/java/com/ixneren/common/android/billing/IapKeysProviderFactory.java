/*
 * Holds one process-wide provider; getInstance returns null until setProvider has been called.
 */
package com.ixneren.common.android.billing;

public class IapKeysProviderFactory {
  private static IapKeysProvider provider;

  public static void setProvider(IapKeysProvider provider) {
    IapKeysProviderFactory.provider = provider;
  }

  public static IapKeysProvider getInstance() {
    return provider;
  }
}
