/*
 * Holds the values given at construction unchanged; only the remove-ads product id has a getter,
 * read by whoever fetches the provider from IapKeysProviderFactory.
 */
package com.ixneren.common.android.billing;

/** The in-app purchase settings of the app: its products, store key, identifier and notice. */
public class IapKeysProvider {
  private final String removeAdsSku;
  private final String key;
  private final String appId;
  private final String notice;

  public IapKeysProvider(String removeAdsSku, String key, String appId, String notice) {
    this.removeAdsSku = removeAdsSku;
    this.key = key;
    this.appId = appId;
    this.notice = notice;
  }

  public String getRemoveAdsSku() {
    return removeAdsSku;
  }
}
