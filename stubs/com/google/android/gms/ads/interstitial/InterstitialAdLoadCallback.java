// Stand-in for AdMob's InterstitialAdLoadCallback (Play services ads), an ad service that can't
// run here: told when an interstitial has loaded.
package com.google.android.gms.ads.interstitial;

public abstract class InterstitialAdLoadCallback {
  public void onAdLoaded(InterstitialAd ad) {
  }
}
