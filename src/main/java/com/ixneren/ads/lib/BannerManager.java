/*
 * Wraps an activity's content and a banner AdView in one vertical LinearLayout and drives the
 * banner through the activity's lifecycle. setAdUnitId must come first, since create reads the
 * static id for every new banner. pause, resume and destroy forward to the AdView and, like hide,
 * do nothing when ads were off at create time.
 */
package com.ixneren.ads.lib;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.ixneren.common.AdsSettings;

/** The banner ads at the bottom of the app's screens. */
public class BannerManager {
  private static String adUnitId;

  /** Null while ads are disabled. */
  private AdView adView;

  public static void setAdUnitId(String adUnitId) {
    BannerManager.adUnitId = adUnitId;
  }

  /**
   * Puts a banner below the activity's content, which keeps the rest of the screen, and loads its
   * ad; called after setContentView. While ads are disabled it adds none.
   */
  public static BannerManager create(Activity activity) {
    BannerManager manager = new BannerManager();
    if (!AdsSettings.areAdsEnabled()) {
      return manager;
    }
    // Every child already in the content frame moves into the column, which is why setContentView
    // must come first; with none, the column holds only the banner.
    ViewGroup content = activity.findViewById(android.R.id.content);
    LinearLayout column = new LinearLayout(activity);
    column.setOrientation(LinearLayout.VERTICAL);
    while (content.getChildCount() > 0) {
      View child = content.getChildAt(0);
      // A view can have only one parent, so it leaves content before the column takes it.
      content.removeViewAt(0);
      // Height 0 with weight 1 gives the moved views all the height the wrap_content banner
      // leaves.
      column.addView(child,
          new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
    }
    manager.adView = new AdView(activity);
    manager.adView.setAdSize(AdSize.BANNER);
    manager.adView.setAdUnitId(adUnitId);
    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    params.gravity = Gravity.CENTER_HORIZONTAL;
    column.addView(manager.adView, params);
    content.addView(column);
    manager.adView.loadAd(new AdRequest.Builder().build());
    return manager;
  }

  /** Takes the banner off the screen, e.g. once a purchase removed the ads. */
  public void hide(Activity activity) {
    if (adView != null) {
      // Posted to the UI thread, so hide may be called from any thread.
      activity.runOnUiThread(() -> adView.setVisibility(View.GONE));
    }
  }

  public void pause() {
    if (adView != null) {
      adView.pause();
    }
  }

  public void resume() {
    if (adView != null) {
      adView.resume();
    }
  }

  public void destroy() {
    if (adView != null) {
      adView.destroy();
    }
  }
}
