// Stand-in for Play Billing's BillingResult: the Play Store's billing service can't run here. The
// answer of a billing call: a response code (BillingClient.BillingResponseCode) and a message.
package com.android.billingclient.api;

public class BillingResult {
  private final int responseCode;
  private final String debugMessage;

  BillingResult(int responseCode, String debugMessage) {
    this.responseCode = responseCode;
    this.debugMessage = debugMessage;
  }

  public int getResponseCode() {
    return responseCode;
  }

  public String getDebugMessage() {
    return debugMessage;
  }
}
