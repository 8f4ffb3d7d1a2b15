// Stand-in for Play Billing's Purchase: the Play Store's billing service can't run here. A
// purchase of the products it names.
package com.android.billingclient.api;

import java.util.List;

public class Purchase {
  private final List<String> products;

  Purchase(List<String> products) {
    this.products = products;
  }

  public List<String> getProducts() {
    return products;
  }
}
