/*
 * The activity owns one billing client for its lifetime: it is built and connected in onCreate and
 * closed in onDestroy. The activity registers itself as the client's purchase listener, so every
 * purchase update, from purchaseProduct or elsewhere, lands in onPurchasesUpdated. There it is
 * split into confirm and fail callbacks.
 */
package com.ixneren.common.android.billing.gplaylib;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.List;

/**
 * A screen that sells in-app products through Play Billing. Once created it queries the owned
 * purchases and calls onQueryInventoryFinished; purchaseProduct starts a purchase, answered by
 * onProductPurchaseConfirmed or onProductPurchaseFailed. Answers come on the main thread after the
 * asking call returns.
 */
public abstract class InAppPurchaseAppCompatActivity extends AppCompatActivity
    implements PurchasesUpdatedListener {
  /**
   * Set in onCreate, so purchaseProduct may only be called after it.
   */
  private BillingClient billingClient;

  public abstract void onQueryInventoryFinished(BillingResult result, Billing.Purchases purchases);

  public abstract void onProductPurchaseConfirmed(Purchase purchase);

  public abstract void onProductPurchaseFailed(BillingResult result);

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    billingClient = BillingClient.newBuilder(this).setListener(this).build();
    billingClient.startConnection(new BillingClientStateListener() {
      @Override
      public void onBillingSetupFinished(BillingResult result) {
        // Querying inside the setup callback makes the query wait for the connection; the query's
        // own result, not the setup's, is what onQueryInventoryFinished receives.
        billingClient.queryPurchasesAsync(BillingClient.ProductType.INAPP,
            (queryResult, purchases) ->
                onQueryInventoryFinished(queryResult, new Billing.Purchases(purchases)));
      }

      @Override
      public void onBillingServiceDisconnected() {
      }
    });
  }

  public void purchaseProduct(String product) {
    billingClient.launchBillingFlow(this, BillingFlowParams.newBuilder().setSku(product).build());
  }

  @Override
  public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
    // An OK code with an empty list reports nothing; any other code, such as the user cancelling,
    // reports exactly one failure.
    if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
      for (Purchase purchase : purchases) {
        onProductPurchaseConfirmed(purchase);
      }
    } else {
      onProductPurchaseFailed(result);
    }
  }

  @Override
  protected void onDestroy() {
    // Ended before the activity finishes being destroyed, so the client holds no listener past the
    // activity's life.
    billingClient.endConnection();
    super.onDestroy();
  }
}
