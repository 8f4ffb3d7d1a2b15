/*
 * Tests when an interstitial ad appears at app launch. Each launch reruns Application.onCreate and
 * then opens a plain Activity. InterstitialAd.loaded records each ad: the screen it was shown over
 * and its ad unit id. An ad appears on the third launch only if a drawing has been saved and ads
 * are enabled.
 */
package com.ixneren.facechanger.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Environment;

import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.ixneren.common.AdsSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class LaunchInterstitialTest {
  @Before
  public void setUp() {
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    // AsyncTasks run inline on the calling thread, so work started at launch has finished before
    // the assertions.
    ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    // The list is static, so it is emptied to keep ads from earlier tests out.
    InterstitialAd.loaded.clear();
  }

  /** The app starts again (Robolectric's start was the first launch), then opens a screen. */
  private static Activity launch() {
    // Calling onCreate again counts as one more launch. Two calls to launch() therefore reach the
    // third launch.
    RuntimeEnvironment.getApplication().onCreate();
    ShadowLooper.idleMainLooper();
    return Robolectric.buildActivity(Activity.class).setup().get();
  }

  private static void saveDrawing() {
    Files.saveDrawing(RuntimeEnvironment.getApplication(), "1",
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
  }

  @Test
  public void shownOverTheScreenOnTheThirdLaunchWithASavedDrawing() {
    saveDrawing();
    launch();
    assertTrue(InterstitialAd.loaded.isEmpty());
    Activity screen = launch();
    assertEquals(1, InterstitialAd.loaded.size());
    assertSame(screen, InterstitialAd.loaded.get(0).shownOver);
    assertEquals("ca-app-pub-0000000000000000/0000000002", InterstitialAd.loaded.get(0).adUnitId);
  }

  @Test
  public void notShownWithoutDrawingOrWithAdsDisabled() throws Exception {
    launch();
    launch();
    saveDrawing();
    AdsSettings.disableAds();
    try {
      launch();
    } finally {
      // The flag is static, so it is set back to true in finally; otherwise disableAds would carry
      // over into later tests.
      Field enabled = AdsSettings.class.getDeclaredField("adsEnabled");
      enabled.setAccessible(true);
      enabled.set(null, true);
    }
    assertTrue(InterstitialAd.loaded.isEmpty());
  }
}
