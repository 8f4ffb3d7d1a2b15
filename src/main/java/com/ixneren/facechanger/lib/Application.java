/*
 * Sets up the app process. It keeps a static instance, then onCreate configures analytics, crash
 * reporting, remote config defaults, ads, content packs, notifications, background jobs, in-app
 * purchase keys and a device-based user id. The face-database process returns right after the
 * database check and gets none of this setup. Other code reads the static state set here
 * (instance, flavor, mainProcess) through static getters, and flavor stays null until initialize
 * is called.
 */
package com.ixneren.facechanger.lib;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.Process;

import androidx.multidex.MultiDex;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixneren.ads.InterstitialOnLaunch;
import com.ixneren.ads.NativeAdsIds;
import com.ixneren.ads.lib.BannerManager;
import com.ixneren.ads.lib.IxnerenAds;
import com.ixneren.common.AdsSettings;
import com.ixneren.common.Callbacks;
import com.ixneren.common.android.AnalyticsFactory;
import com.ixneren.common.android.AndroidUtil;
import com.ixneren.common.android.DeviceId;
import com.ixneren.common.android.HandledExceptionLoggerFactory;
import com.ixneren.common.android.IxnerenApplication;
import com.ixneren.common.android.billing.IapKeysProvider;
import com.ixneren.common.android.billing.IapKeysProviderFactory;
import com.ixneren.common.android.experiments.ExperimentUtil;
import com.ixneren.common.android.notifications.NotificationCancellerProvider;
import com.ixneren.content.packs.ContentPacksManager;
import com.ixneren.facechanger.R;
import com.ixneren.facedetection.FaceDatabase;
import com.ixneren.photosuite.ads.DocListAdsHelper;
import com.ixneren.photosuite.drawer.PhotoSuiteDrawer;
import com.ixneren.photosuite.games.QuizManager;
import com.ixneren.photosuite.games.diffgame.DiffGameManager;
import com.ixneren.photosuite.jobs.PeriodicTaskService;
import com.ixneren.photosuite.jobs.PhotosuiteNotificationManager;
import com.ixneren.textpicker.DynamicFontCatalog;

import java.util.concurrent.Callable;

/**
 * The central object that is persisted during the life time of the app.
 */
public class Application extends android.app.Application {
  @SuppressWarnings("unused")
  private static final String TAG = Application.class.getSimpleName();

  private static Application instance;
  /**
   * Starts as true and is reassigned only in onCreate after the face-database return, so in that
   * process it stays true.
   */
  private static boolean mainProcess = true;

  private static Flavor flavor;

  /** Sets the build's flavor. */
  public static void initialize() {
    flavor = Flavor.FACE_CHANGER;
  }

  public static Flavor getFlavor() {
    return flavor;
  }

  public static Application getInstance() {
    return instance;
  }

  @Override
  protected void attachBaseContext(Context base) {
    super.attachBaseContext(base);
    // MultiDex has to be installed before any class from the secondary dex files loads, so it runs
    // this early.
    MultiDex.install(this);
  }

  public boolean isMainProcess() {
    return mainProcess;
  }

  @Override
  public void onCreate() {
    // Set before anything else so that getInstance works for code run during the rest of startup.
    instance = this;

    super.onCreate();
    // Checked before any setup runs. Only a database that already exists at this point is loaded
    // further down.
    final boolean doesFaceDbExist = FaceDatabase.exists(this);

    // The face database process needs none of the rest
    if (AndroidUtil.isFaceDbProcess(this)) {
      return;
    }

    IxnerenApplication.Features.Builder appBuilder = new IxnerenApplication.Features.Builder();
    appBuilder.setAnalyticsKey(this, "YOUR_ANALYTICS_KEY");
    appBuilder.enableCrashReporting(this);
    appBuilder.setGoogleAnalytics(this, "UA-00000000-0", 10);
      appBuilder.setAdMobAppId("ca-app-pub-0000000000000000~0000000000");
    // Key and value pairs, followed by each module's own defaults. The banner limit works out to
    // 2*24*60*60*1000 = 172800000 ms, which is two days.
    appBuilder.setRemoteConfigDefaults(new String[]{
                        "cmBannerMaxShowDurationMs", String.valueOf(2*24*60*60*1000L),
                        "native_ad_in_doc_list", "true",
                        "show_quizzes", "true",
                        "fcTermsUrl", "https://docs.google.com/document/d/TERMS_DOCUMENT_ID/edit",
                        "min_docs_to_show_native_ad_in_doc_list", "1"
                },
                QuizManager.getRemoteConfigDefaults(),
                DiffGameManager.getRemoteConfigDefaults(),
                IxnerenAds.getRemoteConfigDefaultValues(),
                PhotoSuiteDrawer.getRemoteConfigDefaults(),
                DocListAdsHelper.getRemoteConfigDefaults(),
                ExperimentUtil.getRemoteConfigDefaults(),
                InterstitialOnLaunch.getRemoteConfigDefaults());
    IxnerenApplication.init(this, appBuilder.build());

    // AdsSettings.disableAds is called at every start for users who have rated.
    if (Prefs.getInstance(this).hasRated()) {
      AdsSettings.disableAds();
    }

    BannerManager.setAdUnitId("ca-app-pub-0000000000000000/0000000001");
    NativeAdsIds.setId(NativeAdsIds.Slot.FB_EXTENSIONS_LIST, "000000000000000_0000000000000001");
    NativeAdsIds.setId(NativeAdsIds.Slot.FB_QUIZ_ACTIVITY, "000000000000000_0000000000000002");

    // Assigned here, after the early return taken by the face-database process.
    mainProcess = AndroidUtil.isMainProcess(this);
    final Assets assets = Assets.getInstance(this);
    final ContentPacksManager contentPacksManager = ContentPacksManager.getInstance();
    // The content server's address; the "content.server.url" property points it elsewhere.
    contentPacksManager.init(this, System.getProperty("content.server.url", "https://content.example/"),
        Files.getPacksPath(this), assets);
    // The ads' offers come from the content server, so they start once it is known.
    IxnerenAds.initApp(this);
    NotificationCancellerProvider.setCanceller(PhotosuiteNotificationManager.getInstance());
    // The channel the app's notifications are posted to.
    if (Build.VERSION.SDK_INT >= 26) {
      getSystemService(NotificationManager.class).createNotificationChannel(new NotificationChannel(
          "default", getString(R.string.notification_channel_name), NotificationManager.IMPORTANCE_DEFAULT));
    }

    // Only the UI process reloads assets and reinstalls fonts, and it does this on a separate
    // thread at background priority instead of the main thread.
    if (AndroidUtil.isUiProcess(this)) {
      new Thread("Assets::Reload") {
        @Override
        public void run() {
          Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
          assets.reload(getApplicationContext());
          DynamicFontCatalog.installPreviouslyInstalledDynamicFonts(getApplicationContext());
        }
      }.start();
    }

    PeriodicTaskService.start(this, PeriodicTaskService.Run.ON_SCHEDULE);

    FaceChanger2NotificationPromo.schedule(this);

    // Relies on the existence check made at the start of onCreate.
    if (doesFaceDbExist) {
      FaceDatabase.load(this);
    }

    // Bundles the remove-ads product id, its key, the package name and a notice, then registers
    // them through IapKeysProviderFactory for billing code to fetch.
    final IapKeysProvider iapKeysProvider = new IapKeysProvider(
        "com.ixneren.facechanger.remove_ads",
        "ILBlWUB87ScmGSShmbsBlsmUqHPOIHulqmfKjXR6/2yjP3bdvgZ0kmDcmSbgIr7q9gMY/UpMyu4HOdQijYSvU4MdJ3UI7lGvilEi56IWQvBCN7Ko/LwHWOXYnPXOCHkJzv5MxVrdHhWUnbVVHYcihtrTzD0Xcn35Q9YDRe60lDRAypeUk5SG/EivqlmJczKd2LbDpUB8NUXXyVjX9mudqz7zH+MXl6AvKaqbfEb6DUE5qzqttwd9vsgEh8VKG05Uqe6JJfMXuclMMYNle1lZpsxtVYr2jdltfCxa6cAvIJlJRXe6zXidqHAnjfpsbpALdwcORFjk6vZISKeA06Nh0Ioyq7Fwk3aH9IvR9F332IZ7j+UtL0yl2OWU5oIJml6e0dmjZmfULJgg6MGijWznHIIK8dB58oXrgc3qrkOI/OMmP4+NXOp3FBeGi90LEDb2yo6FVz4BYK/ncsiu6uEVB+DYylFQi34Lb3zQYtoLEOeOn7fYvQCIXsbaGBEuDOR3oS35kO1QTd0H3a6/GHtl6oYQFzS5XMrq2qzIvkHhecmObCyox3jnHYV+8VMo93YlUIy2q5/mY5s/zsYBCeofag==",
        AndroidUtil.getPackageName(this),
        "(C) All rights reserved."
    );

    IapKeysProviderFactory.setProvider(iapKeysProvider);

    // The callable reports whether at least one drawing exists. Any failure while counting is
    // logged and treated as no drawings.
    InterstitialOnLaunch.init(this, "ca-app-pub-0000000000000000/0000000002", 3, new Callable<Boolean>() {
        @Override
        public Boolean call() {
            try {
                return Files.getDrawingCount(Application.this) > 0;
            } catch (Throwable th) {
                HandledExceptionLoggerFactory.getLogger().logException(th);
                return Boolean.FALSE;
            }
        }
    });

    // Use the device id as the Firebase user id
    DeviceId.get(this, new Callbacks.Callback<String>() {
      @Override
      public void onResult(String id) {
        FirebaseAnalytics.getInstance(Application.this).setUserId(id);
        // Also set it as the user id of our own analytics
        AnalyticsFactory.getInstance().setUserId(id);
      }
    });
  }
}
