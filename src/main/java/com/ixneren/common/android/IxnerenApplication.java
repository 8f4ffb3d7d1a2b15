/*
 * Collects the services an app wants in a Features.Builder and starts them in init, each step
 * running only when the builder asked for it. init loads config defaults into the shared
 * RemoteConfigProvider, turns on crash reporting in the handled-exception logger, starts
 * analytics, stores Google Analytics settings for its later singleton, and initialises ads.
 */
package com.ixneren.common.android;

import android.app.Application;
import android.content.Context;

import com.google.android.gms.ads.MobileAds;

import java.util.ArrayList;
import java.util.List;

/** Sets up the app-wide services an app asks for: analytics, crash reports, config and ads. */
public class IxnerenApplication {

  public static class Features {
    /**
     * Features only wraps the builder, so changes made to the builder after build are still seen
     * by init.
     */
    private final Builder builder;

    private Features(Builder builder) {
      this.builder = builder;
    }

    public static class Builder {
      private String analyticsKey;
      private boolean crashReporting;
      private String googleAnalyticsId;
      private int googleAnalyticsDispatchSeconds;
      private String adMobAppId;
      private final List<String[]> remoteConfigDefaults = new ArrayList<>();

      public Builder setAnalyticsKey(Context context, String key) {
        analyticsKey = key;
        return this;
      }

      public Builder enableCrashReporting(Context context) {
        crashReporting = true;
        return this;
      }

      public Builder setGoogleAnalytics(Context context, String trackingId, int dispatchSeconds) {
        googleAnalyticsId = trackingId;
        googleAnalyticsDispatchSeconds = dispatchSeconds;
        return this;
      }

      public Builder setAdMobAppId(String appId) {
        adMobAppId = appId;
        return this;
      }

      /** Each array holds pairs of key and value. */
      public Builder setRemoteConfigDefaults(String[]... defaults) {
        for (String[] pairs : defaults) {
          remoteConfigDefaults.add(pairs);
        }
        return this;
      }

      public Features build() {
        return new Features(this);
      }
    }
  }

  public static void init(Application app, Features features) {
    Features.Builder builder = features.builder;
    // Arrays are applied in the order given, so a later array's value wins for a repeated key.
    for (String[] pairs : builder.remoteConfigDefaults) {
      RemoteConfigProviderFactory.getInstance().setDefaults(pairs);
    }
    if (builder.crashReporting) {
      HandledExceptionLoggerFactory.enableCrashReporting();
    }
    if (builder.analyticsKey != null) {
      AnalyticsFactory.getInstance().init(app);
    }
    // This only stores the id and period; the tracker is made on the first
    // GoogleAnalytics.getInstance, which must come after init.
    if (builder.googleAnalyticsId != null) {
      GoogleAnalytics.setUp(builder.googleAnalyticsId, builder.googleAnalyticsDispatchSeconds);
    }
    if (builder.adMobAppId != null) {
      MobileAds.initialize(app);
    }
  }
}
