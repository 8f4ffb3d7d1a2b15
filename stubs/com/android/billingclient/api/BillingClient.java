// Stand-in for Play Billing's BillingClient: the Play Store's billing service can't run here. It
// answers unpaid: the user owns nothing and every purchase fails with BILLING_UNAVAILABLE. Only a
// test's own call makes a product paid, by adding it to paidProducts (the test clears it): the
// product is then owned and its purchase confirms. Each product asked for is recorded in
// productsAsked. Answers come on the main looper ANSWER_DELAY_MILLIS after the asking call, the
// store's round trip; a purchase is decided when its answer comes.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BillingClient {
  public static final Set<String> paidProducts = new HashSet<>();
  public static final List<String> productsAsked = new ArrayList<>();
  private static final long ANSWER_DELAY_MILLIS = 100;
  private final Handler handler = new Handler(Looper.getMainLooper());
  private final PurchasesUpdatedListener listener;

  public interface BillingResponseCode {
    int OK = 0;
    int BILLING_UNAVAILABLE = 3;
  }

  public interface ProductType {
    String INAPP = "inapp";
  }

  private BillingClient(PurchasesUpdatedListener listener) {
    this.listener = listener;
  }

  public static Builder newBuilder(Context context) {
    return new Builder();
  }

  public static class Builder {
    private PurchasesUpdatedListener listener;

    public Builder setListener(PurchasesUpdatedListener listener) {
      this.listener = listener;
      return this;
    }

    public BillingClient build() {
      return new BillingClient(listener);
    }
  }

  private static BillingResult ok() {
    return new BillingResult(BillingResponseCode.OK, "");
  }

  public void startConnection(BillingClientStateListener stateListener) {
    // Setup always succeeds and onBillingServiceDisconnected is never called, unlike Play Billing,
    // where the connection can fail or drop.
    handler.postDelayed(() -> stateListener.onBillingSetupFinished(ok()), ANSWER_DELAY_MILLIS);
  }

  /** Drops the answers not yet given. */
  public void endConnection() {
    handler.removeCallbacksAndMessages(null);
  }

  public void queryPurchasesAsync(String productType, PurchasesResponseListener responseListener) {
    List<Purchase> owned = new ArrayList<>();
    for (String product : paidProducts) {
      owned.add(new Purchase(Collections.singletonList(product)));
    }
    handler.postDelayed(() -> responseListener.onQueryPurchasesResponse(ok(), owned),
        ANSWER_DELAY_MILLIS);
  }

  public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
    productsAsked.add(params.sku);
    handler.postDelayed(() -> {
      if (paidProducts.contains(params.sku)) {
        listener.onPurchasesUpdated(ok(),
            Collections.singletonList(new Purchase(Collections.singletonList(params.sku))));
      } else {
        listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.BILLING_UNAVAILABLE,
            "Billing is unavailable here"), null);
      }
    }, ANSWER_DELAY_MILLIS);
    return ok();
  }
}
