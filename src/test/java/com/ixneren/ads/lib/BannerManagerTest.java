/*
 * Checks, under Robolectric, that BannerManager.create puts an ad banner below a screen's content
 * and leaves the screen alone once ads are disabled.
 */
package com.ixneren.ads.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;
import com.ixneren.common.AdsSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class BannerManagerTest {

  /**
   * The single plain View set as content is what the test later looks for, to see whether create
   * wrapped it.
   */
  private static Activity screen() {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    activity.setContentView(new View(activity));
    return activity;
  }

  @Test
  public void createAddsBannerBelowContentAndNoneWhileAdsDisabled() throws Exception {
    Activity activity = screen();
    View page = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    BannerManager.create(activity);
    // After create, the page sits first in a new parent, with the banner second.
    ViewGroup column = (ViewGroup) page.getParent();
    assertSame(page, column.getChildAt(0));
    // Exactly one ad request has been recorded on the banner.
    assertEquals(1, ((AdView) column.getChildAt(1)).requests.size());

    // The flag is reached by reflection only to set it back to true in the finally block, so later
    // tests run with ads on.
    Field enabled = AdsSettings.class.getDeclaredField("adsEnabled");
    enabled.setAccessible(true);
    AdsSettings.disableAds();
    try {
      activity = screen();
      BannerManager.create(activity);
      ViewGroup content = activity.findViewById(android.R.id.content);
      assertEquals(1, content.getChildCount());
      // With ads off, the content still holds just the original plain View, unwrapped.
      assertEquals(View.class, content.getChildAt(0).getClass());
    } finally {
      enabled.set(null, true);
    }
  }
}
