// Stand-in for Play Billing's BillingFlowParams: the Play Store's billing service can't run here.
// The product that a purchase asks for.
package com.android.billingclient.api;

public class BillingFlowParams {
  final String sku;

  private BillingFlowParams(String sku) {
    this.sku = sku;
  }

  public static Builder newBuilder() {
    return new Builder();
  }

  public static class Builder {
    private String sku;

    public Builder setSku(String sku) {
      this.sku = sku;
      return this;
    }

    public BillingFlowParams build() {
      return new BillingFlowParams(sku);
    }
  }
}
