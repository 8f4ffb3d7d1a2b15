/*
 * Builds its screen in code from the first id in AvailableAds' full-screen list, so it must only
 * be started while hasFullScreenOffers holds and that id has an Offer with a fetched image;
 * otherwise get(0) or the offer lookup fails in onCreate.
 */
package com.ixneren.ads.lib;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;

/** Shows the full-screen offer's image; a tap opens the offer and runs the click callback once. */
public class FullScreenOfferActivity extends Activity {
  /**
   * Static, so it outlives the activity; it is cleared after use, so later taps or showings
   * neither run it nor call trackInstallation until it is set again.
   */
  private static Runnable clickCallback;

  public static void setClickCallback(Runnable clickCallback) {
    FullScreenOfferActivity.clickCallback = clickCallback;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    AvailableAds ads = IxnerenAds.get().getAvailableAds();
    final Offer offer = ads.getOfferById(ads.getFullScreenOfferIds().get(0));
    ImageView image = new ImageView(this);
    image.setScaleType(ImageView.ScaleType.FIT_CENTER);
    // decodeFile reads the local path AdsService stored, not a remote URL.
    image.setImageBitmap(BitmapFactory.decodeFile(offer.getFullScreenUrl()));
    image.setOnClickListener(v -> {
      startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(offer.getClickUrl())));
      if (clickCallback != null) {
        clickCallback.run();
        IxnerenAds.get().trackInstallation(FullScreenOfferActivity.this, offer);
        clickCallback = null;
      }
      finish();
    });
    setContentView(image);
  }
}
