// Stand-in for Play Billing's PurchasesUpdatedListener: the Play Store's billing service can't run
// here. Gets the answer to a purchase.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
  void onPurchasesUpdated(BillingResult result, List<Purchase> purchases);
}
