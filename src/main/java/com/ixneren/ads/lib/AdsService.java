/*
 * Builds an AvailableAds from the server's offer feed on an AsyncTask started by the constructor.
 * load downloads the JSON into the app's files folder, parses it with Gson into Feed, copies each
 * FeedOffer into an Offer and downloads every image it names. Until that task ends, and for good
 * when it fails, getAvailableAds returns the empty AvailableAds the field starts with; on success
 * the whole object is swapped in on the main thread.
 */
package com.ixneren.ads.lib;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.ixneren.common.IoUtil;
import com.ixneren.common.android.CommonAnalyticsConstants;
import com.ixneren.common.android.Log;
import com.ixneren.content.packs.ContentPacksManager;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.List;
import java.util.Map;

/**
 * Keeps the offers the app can show. They come from the feed "ads/offers.json" on the content
 * server that ContentPacksManager names, loaded off the main thread; the offers' images are
 * fetched into app storage and the offers hold their local paths. With a missing or bad feed
 * there are no offers.
 */
public class AdsService {
  private static final String TAG = "AdsService";

  /**
   * Volatile and replaced whole rather than filled in place, so a reader on any thread sees either
   * the empty start value or a fully built feed.
   */
  private volatile AvailableAds availableAds = new AvailableAds();

  /** The feed as the server gives it. Image paths are relative to the server. */
  private static class Feed {
    String offerwallName;
    List<String> offerwallOfferIds;
    List<String> fullScreenOfferIds;
    List<FeedOffer> offers;
  }

  private static class FeedOffer {
    String id;
    String title;
    String description;
    boolean free;
    String image;
    String fullScreenImage;
    /** By language. */
    Map<String, FeedText> localized;
  }

  private static class FeedText {
    String title;
    String description;
    String fullScreenImage;
  }

  public AdsService(Context context) {
    // The URL and folder are read here, on the calling thread, and only these final values go to
    // the task.
    final String serverUrl = ContentPacksManager.getInstance().getServerUrl();
    final File imagesDir = new File(context.getFilesDir(), "ads");
    new AsyncTask<Void, Void, AvailableAds>() {
      protected AvailableAds doInBackground(Void... args) {
        try {
          return load(serverUrl, imagesDir);
        } catch (IOException | RuntimeException e) {
          Log.error(TAG, "No offers: the feed failed", e);
          return null;
        }
      }

      protected void onPostExecute(AvailableAds loaded) {
        if (loaded != null) {
          availableAds = loaded;
        }
      }
    }.execute();
  }

  public AvailableAds getAvailableAds() {
    return availableAds;
  }

  private static AvailableAds load(String serverUrl, File imagesDir) throws IOException {
    imagesDir.mkdirs();
    File feedFile = new File(imagesDir, "offers.json");
    // serverUrl is joined with no separator, so it must end with '/'.
    IoUtil.download(serverUrl + "ads/offers.json", feedFile);
    Feed feed;
    try (Reader reader = new FileReader(feedFile)) {
      feed = new Gson().fromJson(reader, Feed.class);
    }
    AvailableAds ads = new AvailableAds();
    ads.setOfferwallName(feed.offerwallName);
    ads.getOfferwallOfferIds().addAll(feed.offerwallOfferIds);
    ads.getFullScreenOfferIds().addAll(feed.fullScreenOfferIds);
    // Offers keep the feed's order; the default title, description and images are set first, then
    // each language entry adds only the fields it carries.
    for (FeedOffer item : feed.offers) {
      Offer offer = new Offer(item.id);
      offer.setTitle(item.title);
      offer.setDescription(item.description);
      offer.setFree(item.free);
      offer.setImageUrl(fetchImage(serverUrl, item.image, imagesDir));
      offer.setFullScreenUrl(fetchImage(serverUrl, item.fullScreenImage, imagesDir));
      if (item.localized != null) {
        for (Map.Entry<String, FeedText> entry : item.localized.entrySet()) {
          FeedText text = entry.getValue();
          if (text.title != null) {
            offer.setTitle(entry.getKey(), text.title);
          }
          if (text.description != null) {
            offer.setDescription(entry.getKey(), text.description);
          }
          if (text.fullScreenImage != null) {
            offer.setFullScreenUrl(entry.getKey(),
                fetchImage(serverUrl, text.fullScreenImage, imagesDir));
          }
        }
      }
      ads.getOffers().add(offer);
    }
    return ads;
  }

  /** Fetches the image at the server path into the folder; its local path, null for none. */
  private static String fetchImage(String serverUrl, String path, File imagesDir)
      throws IOException {
    if (path == null) {
      return null;
    }
    // Slashes become underscores so every image lands flat in the folder: "img/a.png" is fetched
    // from serverUrl + "img/a.png" and saved as "img_a.png", overwriting a file of that name.
    File file = new File(imagesDir, path.replace('/', '_'));
    IoUtil.download(serverUrl + path, file);
    return file.getPath();
  }

  /** The referrer part of an offer's store URL: who sent the user, from where and which row. */
  public static String getReferrerParams(CommonAnalyticsConstants.ReferrerSource source,
      String appPackage, int position) {
    // With appPackage "com.example.app", a source whose getValue() is "v" and position 2, this
    // gives "&referrer=utm_source%3Dcom.example.app%26utm_medium%3Dv%26utm_content%3D2"; %3D and
    // %26 are the encoded '=' and '&', so the three fields stay inside the one referrer parameter.
    return "&referrer=utm_source%3D" + appPackage + "%26utm_medium%3D" + source.getValue()
        + "%26utm_content%3D" + position;
  }
}
