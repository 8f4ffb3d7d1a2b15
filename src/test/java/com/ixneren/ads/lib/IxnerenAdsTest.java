/*
 * Exercises IxnerenAds end to end against a local ContentServer that serves an offers feed and
 * images. It covers the offer wall list, the full-screen offer, malformed or missing feeds, the
 * wait between wall displays, and reporting an install of an offered package. Each test calls
 * startAds, which runs the background loading inline, then drives the started activities and reads
 * the tracked package from default shared preferences.
 */
package com.ixneren.ads.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.analytics.Tracker;
import com.ixneren.common.android.GoogleAnalytics;
import com.ixneren.content.packs.ContentPacksManager;
import com.ixneren.server.ContentServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class IxnerenAdsTest {
  /**
   * Two offers. ".photo", a short id that becomes com.ixneren.photo, is free and has an English
   * title overriding its plain one. org.some.app alone has a full-screen image and is the only
   * full-screen offer. The wall lists both, in this order.
   */
  private static final String FEED = "{\"offerwallName\": \"Our apps\","
      + " \"offerwallOfferIds\": [\".photo\", \"org.some.app\"],"
      + " \"fullScreenOfferIds\": [\"org.some.app\"], \"offers\": ["
      + "{\"id\": \".photo\", \"title\": \"Photo\", \"free\": true, \"image\": \"ads/icon.png\","
      + " \"localized\": {\"en\": {\"title\": \"Photo Editor\"}}},"
      + "{\"id\": \"org.some.app\", \"title\": \"Some app\", \"description\": \"Does some\","
      + " \"image\": \"ads/icon.png\", \"fullScreenImage\": \"ads/full.png\"}]}";

  private static ContentServer server;

  @BeforeClass
  public static void startServer() throws Exception {
    // In the served tree, ads/ holds the good feed and images and bad/ads/ a feed cut off after
    // its first bracket; there is no none/ folder, which gives the missing-feed case.
    File served = Files.createTempDirectory("served").toFile();
    new File(served, "ads").mkdirs();
    new File(served, "bad/ads").mkdirs();
    Files.write(new File(served, "ads/offers.json").toPath(), FEED.getBytes(StandardCharsets.UTF_8));
    Files.write(new File(served, "bad/ads/offers.json").toPath(), "{\"offers\": [".getBytes());
    for (String name : new String[] {"icon.png", "full.png"}) {
      // Both images reuse the launcher icon; the path is relative to the working directory, so the
      // tests must run from the module folder.
      Files.copy(Paths.get("src/main/res/drawable/ic_launcher.png"), new File(served, "ads/" + name).toPath());
    }
    server = ContentServer.start(served);
  }

  @AfterClass
  public static void stopServer() {
    server.stop();
  }

  /** A new IxnerenAds, as the app makes at start, with its background work done. */
  private static IxnerenAds startAds() {
    // AsyncTask background work runs inline, and idling the main looper then delivers its results,
    // so the object returned by IxnerenAds.get has finished loading.
    ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    IxnerenAds.initApp(RuntimeEnvironment.getApplication());
    ShadowLooper.idleMainLooper();
    return IxnerenAds.get();
  }

  private static Activity screen() {
    return Robolectric.buildActivity(Activity.class).setup().get();
  }

  private static String offered() {
    // Returns the tracked offered package, or an empty string when none is stored.
    return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
        .getString("incentivized_download_offered", "");
  }

  @Test
  public void offerWallListsOffersAndTapOpensStoreRunsCallbackOnceAndTracksPackage() {
    Activity activity = screen();
    AtomicInteger clicks = new AtomicInteger();
    // The callback overload returns true when the wall can show, and it starts OfferWallActivity
    // from the given activity.
    assertTrue(startAds().showOfferWall(activity, clicks::incrementAndGet));
    Intent started = shadowOf(activity).getNextStartedActivity();
    assertEquals(OfferWallActivity.class.getName(), started.getComponent().getClassName());

    OfferWallActivity wall = Robolectric.buildActivity(OfferWallActivity.class, started).setup().get();
    // The first row shows the English localized title rather than "Photo"; the second has no
    // localized entry and shows its plain title.
    String[] titles = {"Photo Editor", "Some app"};
    for (int i = 0; i < 2; i++) {
      View row = wall.getListAdapter().getView(i, null, wall.getListView());
      assertEquals(titles[i], ((TextView) row.findViewById(R.id.e)).getText().toString());
      assertEquals(i == 0, row.findViewById(R.id.i).getVisibility() == View.VISIBLE);
      assertNotNull(((ImageView) row.findViewById(R.id.d)).getDrawable());
    }
    // populateItems lays out the list's rows, so performItemClick has a view to click.
    shadowOf(wall.getListView()).populateItems();
    shadowOf(wall.getListView()).performItemClick(0);
    // A second tap on the same row, after which the callback count below stays at one.
    shadowOf(wall.getListView()).performItemClick(0);
    // The referrer names this app as source, offer_wall as medium and the row index as content,
    // URL-encoded: %3D is '=' and %26 is '&'.
    assertEquals("market://details?id=com.ixneren.photo&referrer=utm_source%3Dcom.ixneren.facechanger"
        + "%26utm_medium%3Doffer_wall%26utm_content%3D0",
        shadowOf(wall).getNextStartedActivity().getDataString());
    assertEquals(1, clicks.get());
    // The tapped offer's full package is stored for the later install check.
    assertEquals("com.ixneren.photo", offered());
  }

  @Test
  public void fullScreenOfferShowsImageAndTapOpensOfferRunsCallbackAndFinishes() {
    Activity activity = screen();
    AtomicInteger clicks = new AtomicInteger();
    // org.some.app is the only full-screen offer, so it is the one shown.
    assertTrue(startAds().showFullScreenOffer(activity, clicks::incrementAndGet));
    FullScreenOfferActivity offer = Robolectric.buildActivity(FullScreenOfferActivity.class,
        shadowOf(activity).getNextStartedActivity()).setup().get();
    ImageView image = (ImageView) shadowOf(offer).getContentView();
    assertNotNull(image.getDrawable());

    image.performClick();
    // A full-screen tap gets the plain store link, with no referrer.
    assertEquals("market://details?id=org.some.app",
        shadowOf(offer).getNextStartedActivity().getDataString());
    assertEquals(1, clicks.get());
    // The offer screen closes itself after the tap.
    assertTrue(offer.isFinishing());
    assertEquals("org.some.app", offered());
  }

  @Test
  public void noOffersWithMalformedOrMissingFeed() {
    Activity activity = screen();
    // bad/ serves a truncated feed and none/ serves nothing; both must leave IxnerenAds with no
    // offers.
    for (String url : new String[] {server.getUrl() + "bad/", server.getUrl() + "none/"}) {
      // The app's content server is one that serves a malformed feed, or none.
      ContentPacksManager.getInstance().init(activity, url, null, null);
      IxnerenAds ads = startAds();
      // The overloads without a callback report false and start no activity.
      assertFalse(ads.showOfferWall(activity));
      assertFalse(ads.showFullScreenOffer(activity));
      assertNull(shadowOf(activity).getNextStartedActivity());
    }
  }

  @Test
  public void maybeShowOfferWallWaitsTheMinimumTimeBetweenDisplays() {
    Activity activity = screen();
    IxnerenAds ads = startAds();
    // The first call shows the wall, and an immediate second call is refused.
    assertTrue(ads.maybeShowOfferWall(activity));
    assertFalse(ads.maybeShowOfferWall(activity));
    // Moving the last display back by 14400000 ms, four hours, is enough for the next call to show
    // the wall again.
    PreferenceManager.getDefaultSharedPreferences(activity).edit()
        .putLong("last_wall_show", System.currentTimeMillis() - 14400000L).commit();
    // A service or the application shows it too, in a new task.
    assertTrue(ads.maybeShowOfferWall(activity.getApplication()));
    // Started from a non-activity context, the wall's intent carries exactly
    // FLAG_ACTIVITY_NEW_TASK.
    assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK,
        shadowOf(activity.getApplication()).getNextStartedActivity().getFlags());
    assertNotNull(shadowOf(activity).getNextStartedActivity());
  }

  @Test
  public void installOfTrackedPackageIsReportedOnce() throws Exception {
    Context app = RuntimeEnvironment.getApplication();
    // Pretends that com.ixneren.photo was offered earlier.
    PreferenceManager.getDefaultSharedPreferences(app).edit()
        .putString("incentivized_download_offered", "com.ixneren.photo").commit();
    List<Runnable> backgroundWork = new ArrayList<>();
    // Background work is queued instead of run, so the state before loading finishes can be
    // observed.
    ShadowPausedAsyncTask.overrideExecutor(backgroundWork::add);
    IxnerenAds.initApp(app);
    IxnerenAds ads = IxnerenAds.get();
    // Asked before the stored packages are loaded in the background.
    assertFalse(ads.wasIncentivizedDownloadInstalled(app));
    // Running the queued work and idling the main looper complete the loading, after which
    // package-added broadcasts are handled.
    backgroundWork.forEach(Runnable::run);
    ShadowLooper.idleMainLooper();

    // The analytics tracker is read by reflection so that its recorded hits can be cleared and
    // counted.
    Field trackerField = GoogleAnalytics.class.getDeclaredField("tracker");
    trackerField.setAccessible(true);
    Tracker tracker = (Tracker) trackerField.get(GoogleAnalytics.getInstance(app));
    tracker.hits.clear();
    // The tracked package is announced twice and an untracked one once; only the first
    // announcement yields a hit.
    for (String pkg : new String[] {"com.ixneren.photo", "com.ixneren.photo", "org.other"}) {
      app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg)));
    }
    ShadowLooper.idleMainLooper();
    assertEquals(1, tracker.hits.size());
    Map<String, String> hit = tracker.hits.get(0);
    // The one hit is an event whose &ec, &ea and &el fields are the category IncentivizedOffer,
    // the action Installed and the package as label.
    assertEquals("IncentivizedOffer Installed com.ixneren.photo",
        hit.get("&ec") + " " + hit.get("&ea") + " " + hit.get("&el"));

    PackageInfo info = new PackageInfo();
    info.packageName = "com.ixneren.photo";
    // Once the package manager lists the package, the check reports true.
    shadowOf(app.getPackageManager()).installPackage(info);
    assertTrue(ads.wasIncentivizedDownloadInstalled(app));
  }
}
