// Stand-in for Play Billing's BillingClientStateListener: the Play Store's billing service can't
// run here. Gets the end of the connection's setup.
package com.android.billingclient.api;

public interface BillingClientStateListener {
  void onBillingSetupFinished(BillingResult result);

  void onBillingServiceDisconnected();
}
