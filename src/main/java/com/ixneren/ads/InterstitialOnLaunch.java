/*
 * Counts app launches in the default shared preferences and, once the count reaches minLaunches
 * while ads are enabled, shows one interstitial over whichever activity is in front. init stores
 * its arguments in static fields, bumps the counter, registers a FrontActivity with the
 * Application to follow resumed activities, then asks shouldShow on a background thread. Back on
 * the main thread, a no unregisters the tracker and a yes starts the ad load, whose result is
 * handed to FrontActivity to show when an activity is resumed.
 */
package com.ixneren.ads;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.ixneren.common.AdsSettings;

import java.util.concurrent.Callable;

/**
 * The full-screen ad shown when the app is launched: from the minLaunches-th launch on, while ads
 * are enabled and shouldShow agrees, one interstitial is loaded and shown over the activity in
 * front.
 */
public class InterstitialOnLaunch {
  /**
   * Preference key of the launch counter; every init adds one to it, including calls that go on to
   * show nothing.
   */
  private static final String LAUNCHES_PREFERENCE_KEY = "interstitial_on_launch_launches";

  private static String adUnitId;
  private static int minLaunches;
  private static Callable<Boolean> shouldShow;

  public static String[] getRemoteConfigDefaults() {
    return new String[0];
  }

  /**
   * Called once per app start, which it counts as a launch. shouldShow tells, off the main thread,
   * whether this user is to see the ad.
   */
  public static void init(Context context, String adUnitId, int minLaunches,
      Callable<Boolean> shouldShow) {
    InterstitialOnLaunch.adUnitId = adUnitId;
    InterstitialOnLaunch.minLaunches = minLaunches;
    InterstitialOnLaunch.shouldShow = shouldShow;

    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
    // A missing key counts as 0, so the first init stores 1; with minLaunches 3, the first two
    // inits return below and the third goes on.
    int launches = preferences.getInt(LAUNCHES_PREFERENCE_KEY, 0) + 1;
    preferences.edit().putInt(LAUNCHES_PREFERENCE_KEY, launches).apply();
    if (launches < minLaunches || !AdsSettings.areAdsEnabled()) {
      return;
    }
    // Registered before the background check, so an activity resumed while the check and the load
    // run is already known when the ad arrives.
    final FrontActivity front = new FrontActivity();
    final Application application = (Application) context.getApplicationContext();
    application.registerActivityLifecycleCallbacks(front);
    new AsyncTask<Void, Void, Boolean>() {
      protected Boolean doInBackground(Void... args) {
        try {
          return shouldShow.call();
        } catch (Exception e) {
          // A check that throws counts as a no.
          return false;
        }
      }

      protected void onPostExecute(Boolean show) {
        if (!show) {
          application.unregisterActivityLifecycleCallbacks(front);
          return;
        }
        InterstitialAd.load(application, adUnitId, new AdRequest.Builder().build(),
            new InterstitialAdLoadCallback() {
              @Override
              public void onAdLoaded(InterstitialAd ad) {
                // The ad may arrive before or after an activity is resumed; showIfReady handles
                // either order.
                front.show(ad);
              }
            });
      }
    }.execute();
  }

  /** Keeps the activity in front, and shows the loaded ad over it once there is one. */
  private static class FrontActivity implements Application.ActivityLifecycleCallbacks {
    /**
     * The activity last resumed and not yet paused, or null.
     */
    private Activity resumed;
    private InterstitialAd ad;

    void show(InterstitialAd ad) {
      this.ad = ad;
      showIfReady();
    }

    /**
     * Needs both an ad and a resumed activity, so whichever comes second triggers the show;
     * clearing the ad and unregistering keep it to one showing.
     */
    private void showIfReady() {
      if (ad != null && resumed != null) {
        ad.show(resumed);
        ad = null;
        resumed.getApplication().unregisterActivityLifecycleCallbacks(this);
      }
    }

    @Override
    public void onActivityResumed(Activity activity) {
      resumed = activity;
      showIfReady();
    }

    @Override
    public void onActivityPaused(Activity activity) {
      // Only the held activity is cleared, so a pause for another activity leaves the resumed one
      // in place.
      if (resumed == activity) {
        resumed = null;
      }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
  }
}
