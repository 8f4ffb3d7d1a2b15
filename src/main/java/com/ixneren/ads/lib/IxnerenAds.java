/*
 * Shows house-ad offers, either as a full-screen interstitial or as an offer wall, and tracks
 * whether an app offered through a click was later installed. initApp builds the one shared
 * instance that get() returns, and get() gives null until initApp has run. The packages offered
 * after clicks are kept as a serialized set in the default shared preferences. A background task
 * loads that set and, if it is not empty, registers this object as a package-added receiver. An
 * install is detected either by that broadcast or by calling wasIncentivizedDownloadInstalled, and
 * it is reported to analytics at most once per process run and never twice for the same package.
 */
package com.ixneren.ads.lib;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.ixneren.common.Proguard;
import com.ixneren.common.SerializationUtil;
import com.ixneren.common.android.AndroidUtil;
import com.ixneren.common.android.GoogleAnalytics;
import com.ixneren.common.android.Log;
import com.ixneren.common.android.RemoteConfigProviderFactory;

import java.util.List;
import java.util.Set;

public class IxnerenAds extends BroadcastReceiver implements Proguard.KeepMethods {

  /**
   * Set by initApp; callers of get(), OfferWallActivity among them, need initApp to have run
   * first.
   */
  private static IxnerenAds instance = null;

  public static IxnerenAds get() {
    return instance;
  }

  /**
   * Remote-config key for the throttle gap, in milliseconds, used by the deprecated maybeShow
   * methods; getRemoteConfigDefaultValues pairs it with its default.
   */
  public static final String RC_MIN_TIME_BETWEEN_DISPLAY = "ixnerenAds_minTimeBetweenDisplay";

  private AdsService adsService;
  /**
   * Loaded lazily through the synchronized getOfferedPackages, so the background task and callers
   * on the main thread share one set; trackInstallation adds to it in place.
   */
  private Set<String> offeredPackages;
  /**
   * Run by onReceive after a tracked package is installed, but only when it is non-null.
   */
  private Runnable installationCallback;

  public IxnerenAds(Context context) {
    adsService = new AdsService(context);

    // Loads offeredPackages in the background; trackInstallation and
    // wasIncentivizedDownloadInstalled load it themselves if they come first. The receiver is
    // registered only if some package was already tracked.
    new AsyncTask<Void, Void, Boolean>() {
      protected Boolean doInBackground(Void... args) {
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_LOWEST);
        // Runs at the lowest priority because it only reads preferences; its result decides
        // whether the receiver is registered.
        return !getOfferedPackages(context).isEmpty();
      }

      // onPostExecute runs on the main thread, so registration happens there, after the set has
      // been loaded.
      protected void onPostExecute(Boolean shouldRegister) {
        if (shouldRegister) {
          IntentFilter filter = new IntentFilter();
          filter.addAction(Intent.ACTION_PACKAGE_ADDED);
          // ACTION_PACKAGE_ADDED intents carry a package: URI, and a filter with no data scheme
          // would not match them.
          filter.addDataScheme("package");

          context.registerReceiver(IxnerenAds.this, filter);
        }
      }
    }.execute();
  }

  /**
   * Synchronized so that two threads cannot both find the field null and each deserialize and
   * assign their own set.
   */
  private synchronized Set<String> getOfferedPackages(Context context) {
    if (offeredPackages == null) {
      SharedPreferences sharedPreferences =
          PreferenceManager.getDefaultSharedPreferences(context);

      String offeredPackagesSt =
          sharedPreferences.getString("incentivized_download_offered", "");
      offeredPackages = SerializationUtil.deserializeStringSet(offeredPackagesSt);
    }
    return offeredPackages;
  }

  /**
   * Any failure in remote config falls back to the same value that getRemoteConfigDefaultValues
   * declares.
   */
  private static long getMinTimeBetweenDisplays() {
    try {
      return RemoteConfigProviderFactory.getInstance().getLong(RC_MIN_TIME_BETWEEN_DISPLAY);
    } catch (Throwable t) {
      Log.error("IxnerenAds", "Error getting config value: ", t);
      // 4 hours
      return 14400000L;
    }
  }

  /**
   * A flat key/value array: the key followed by its default as a string.
   */
  public static String[] getRemoteConfigDefaultValues() {
    return new String[] {
      RC_MIN_TIME_BETWEEN_DISPLAY, String.valueOf(14400000L)
    };
  }

  public static void initApp(Context context) {

    instance = new IxnerenAds(context);
  }

  /**
   * Each key stores the time of the last display in epoch milliseconds.
   */
  private static final String LAST_FS_SHOW_PREFERENCE_KEY = "last_fs_show";
  private static final String LAST_WALL_SHOW_PREFERENCE_KEY = "last_wall_show";
  /**
   * Static, so after one report no further package is reported in this process, even a different
   * one.
   */
  private static boolean installationReported = false;

  /**
   * A missing key reads as 0, so the first call always shows. Example: with a gap of 14400000, a
   * last show at 1000000 and now at 10000000, the difference of 9000000 is below the gap, so it
   * returns false. The timestamp is written only after startActivity and is committed
   * synchronously.
   */
  private static boolean maybeShow(
      Context context, String key, long minTimeBetweenDisplays, Class<?> cls) {
    long now = System.currentTimeMillis();
    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    long lastShow = sharedPreferences.getLong(key, 0);

    long timeFromLastShow = now - lastShow;
    if (timeFromLastShow >= minTimeBetweenDisplays) {
      Intent intent = new Intent(context, cls);
      // A context that is not an Activity, such as the application context, needs
      // FLAG_ACTIVITY_NEW_TASK to start an activity.
      if (!(context instanceof Activity)) {
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      }
      context.startActivity(intent);

      SharedPreferences.Editor editor = sharedPreferences.edit();
      editor.putLong(key, now);
      editor.commit();
      return true;
    }

    return false;
  }

  /**
   * The "reported_"+pkg key keeps a package from being reported again in later runs; the static
   * flag is set only when an event was actually sent.
   */
  private static void reportIncentivizedInstallation(Context context, String pkg) {
    if (installationReported) {
      return;
    }

    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    String sharedPrefsKey = "reported_" + pkg;
    if (!sharedPreferences.getBoolean(sharedPrefsKey, false)) {
      GoogleAnalytics.getInstance(context).reportEvent("IncentivizedOffer", "Installed", pkg, null);

      SharedPreferences.Editor editor = sharedPreferences.edit();
      editor.putBoolean(sharedPrefsKey, true);
      editor.commit();

      installationReported = true;
    }
  }

  /**
   * Package-private; OfferWallActivity uses it to get offer ids and offers.
   */
  AvailableAds getAvailableAds() {
    return adsService.getAvailableAds();
  }

  public List<Offer> getOffers() {
    return adsService.getAvailableAds().getOffers();
  }

  public boolean hasFullScreenOffer() {
    return adsService.getAvailableAds().hasFullScreenOffers();
  }

  public boolean hasOfferWall() {
    return adsService.getAvailableAds().hasOfferWall();
  }

  /**
   * @deprecated use {@link #showFullScreenOffer(Context, Runnable)} instead.
   */
  @Deprecated
  public boolean maybeShowFullScreenOffer(Context context) {
    // Checking first means no timestamp is recorded when there is nothing to show.
    if (!hasFullScreenOffer()) {
      return false;
    }

    return maybeShow(
        context,
        LAST_FS_SHOW_PREFERENCE_KEY,
        getMinTimeBetweenDisplays(),
        FullScreenOfferActivity.class);
  }

  /**
   * @deprecated use {@link #showOfferWall(Context, Runnable)} instead.
   */
  @Deprecated
  public boolean maybeShowOfferWall(Context context) {
    if (!hasOfferWall()) {
      return false;
    }

    return maybeShow(
        context,
        LAST_WALL_SHOW_PREFERENCE_KEY,
        getMinTimeBetweenDisplays(),
        OfferWallActivity.class);
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    // The only guard on the action; the filter registered in the constructor admits only
    // ACTION_PACKAGE_ADDED.
    Log.assertTrue(intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED));

    // For a package: URI, the scheme-specific part is the package name.
    String pkg = intent.getData().getSchemeSpecificPart();
    // Only packages recorded by trackInstallation report the install or trigger the callback.
    if (offeredPackages.contains(pkg)) {
      reportIncentivizedInstallation(context, pkg);
      if (installationCallback != null) {
        installationCallback.run();
      }
    }
  }

  /**
   * Same as {@link #showFullScreenOffer(Context)}, but will invoke provided runnable if the full
   * screen offer is clicked in this session.
   */
  public boolean showFullScreenOffer(Context context, Runnable runOnOfferClicked) {
    if (!hasFullScreenOffer()) {
      return false;
    }

    Intent intent = new Intent(context, FullScreenOfferActivity.class);
    if (!(context instanceof Activity)) {
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    // The callback is stored statically on the activity before it starts, so the new instance can
    // reach it; a later call replaces any pending callback.
    FullScreenOfferActivity.setClickCallback(runOnOfferClicked);
    context.startActivity(intent);
    return true;
  }

  /**
   * Shows the full screen interstitial offer is one is available. Does not do any throttling.
   *
   * @return true if an offer is available and was shown.
   */
  public boolean showFullScreenOffer(Context context) {
    return showFullScreenOffer(context, null);
  }

  /**
   * Same as {@link #showOfferWall(Context)}, but will invoke provided runnable if the offer wall
   * link is clicked in this session.
   */
  public boolean showOfferWall(Context context, Runnable runOnOfferClicked) {
    if (!hasOfferWall()) {
      return false;
    }

    Intent intent = new Intent(context, OfferWallActivity.class);
    if (!(context instanceof Activity)) {
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    OfferWallActivity.setClickCallback(runOnOfferClicked);
    context.startActivity(intent);
    return true;
  }

  /**
   * Shows the offer wall if one is available. Does not do any throttling.
   *
   * @return true if an offer is available and was shown.
   */
  public boolean showOfferWall(Context context) {
    return showOfferWall(context, null);
  }

  /**
   * Adds to the shared set and rewrites the whole set under the same key; since it is a Set,
   * adding a package twice stores it once.
   */
  void trackInstallation(Context context, String pkg) {
    getOfferedPackages(context).add(pkg);
    String offeredPackagesSt = SerializationUtil.serializeStringSet(offeredPackages);

    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    SharedPreferences.Editor editor = sharedPreferences.edit();
    editor.putString("incentivized_download_offered", offeredPackagesSt);
    editor.commit();
  }

  /** Tracks the install of the offer's app, the incentive its click gave; a link names none. */
  void trackInstallation(Context context, Offer offer) {
    String pkg = offer.getPackageName();
    if (pkg != null) {
      trackInstallation(context, pkg);
    }
  }

  /**
   * Stops at the first offered package that is installed, reports it (subject to the
   * once-per-process flag) and returns true; an empty set returns false.
   */
  public boolean wasIncentivizedDownloadInstalled(Context context) {
    for (String offeredPackage : getOfferedPackages(context)) {
      if (AndroidUtil.isPackageInstalled(context, offeredPackage)) {
        reportIncentivizedInstallation(context, offeredPackage);
        return true;
      }
    }

    return false;
  }
}
