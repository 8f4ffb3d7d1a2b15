// Stand-in for AdMob's InterstitialAd (Play services ads), an ad service that can't run here.
// Every load answers loaded; the ads loaded are kept in `loaded`, and each records the activity it
// was shown over.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;

import java.util.ArrayList;
import java.util.List;

public class InterstitialAd {
  public static final List<InterstitialAd> loaded = new ArrayList<>();
  public final String adUnitId;
  public Activity shownOver;

  private InterstitialAd(String adUnitId) {
    this.adUnitId = adUnitId;
  }

  /**
   * Answers loaded at once, inside this call; AdMob loads later and can report failure.
   */
  public static void load(Context context, String adUnitId, AdRequest request,
      InterstitialAdLoadCallback callback) {
    InterstitialAd ad = new InterstitialAd(adUnitId);
    loaded.add(ad);
    callback.onAdLoaded(ad);
  }

  public void show(Activity activity) {
    shownOver = activity;
  }
}
