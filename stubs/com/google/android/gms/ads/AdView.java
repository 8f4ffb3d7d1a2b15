// Stand-in for AdMob's banner AdView (Play services ads), an ad service that can't run here. It
// shows an empty grey strip of its ad size and records the ad requests it gets.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class AdView extends FrameLayout {
  public final List<AdRequest> requests = new ArrayList<>();

  public AdView(Context context) {
    super(context);
    setBackgroundColor(Color.LTGRAY);
  }

  public void setAdSize(AdSize adSize) {
    float density = getResources().getDisplayMetrics().density;
    setMinimumWidth((int) (adSize.width * density));
    setMinimumHeight((int) (adSize.height * density));
  }

  /**
   * Ignored here.
   */
  public void setAdUnitId(String adUnitId) {
  }

  /**
   * Records the request; AdMob's view would fetch an ad.
   */
  public void loadAd(AdRequest request) {
    requests.add(request);
  }

  public void pause() {
  }

  public void resume() {
  }

  public void destroy() {
  }
}
