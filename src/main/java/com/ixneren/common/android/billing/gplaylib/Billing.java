/*
 * Wraps the purchase list that Play Billing returns so that callers can ask about one product.
 */
package com.ixneren.common.android.billing.gplaylib;

import com.android.billingclient.api.Purchase;

import java.util.List;

/** Play Billing's answers as the app reads them. */
public class Billing {

  /** The purchases that the user owns. */
  public static class Purchases {
    private final List<Purchase> purchases;

    public Purchases(List<Purchase> purchases) {
      this.purchases = purchases;
    }

    public boolean contains(String product) {
      // A purchase may list several products, so each one's whole list is searched; an empty list
      // gives false.
      for (Purchase purchase : purchases) {
        if (purchase.getProducts().contains(product)) {
          return true;
        }
      }
      return false;
    }
  }
}
