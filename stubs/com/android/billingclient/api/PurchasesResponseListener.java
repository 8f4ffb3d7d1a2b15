// Stand-in for Play Billing's PurchasesResponseListener: the Play Store's billing service can't
// run here. Gets the purchases that the user owns.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesResponseListener {
  void onQueryPurchasesResponse(BillingResult result, List<Purchase> purchases);
}
