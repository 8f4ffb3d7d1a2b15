/*
 * List screen for the offer wall, built from the offer ids in the shared IxnerenAds instance's
 * available ads, with each row resolved to its Offer and drawn with a locally decoded image.
 * Tapping a row shows a modal loading dialog and opens the offer's click URL with referrer
 * parameters appended. If a callback was set through setClickCallback, the tap also runs it once
 * and records the offer's package for install tracking. That callback is static state shared with
 * IxnerenAds.showOfferWall, and it is cleared after use, on cancel, or when there are no offers.
 * Analytics events are sent for the screen, for every listed offer and for each click.
 */
package com.ixneren.ads.lib;

import android.app.Dialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixneren.common.android.AndroidUtil;
import com.ixneren.common.android.CommonAnalyticsConstants;
import com.ixneren.common.android.GoogleAnalytics;
import com.ixneren.common.android.HandledExceptionLoggerFactory;
import com.ixneren.common.android.Log;

import java.util.List;

public class OfferWallActivity extends ListActivity {

  private AvailableAds availableAds;
  private GoogleAnalytics analytics;
  private String offerWallName;
  private Dialog loadingDialog;

  /**
   * Static so it carries over from the caller to the new activity instance; at most one is pending
   * at a time.
   */
  private static Runnable clickCallback = null;

  private class OfferWallListAdapter extends ArrayAdapter<String> {

    public OfferWallListAdapter(Context context, int layoutRes, List<String> objects) {
      super(context, layoutRes, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

      // A recycled row is reused, and only a null convertView is inflated.
      if (convertView == null) {
        LayoutInflater inflater =
            (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        convertView = inflater.inflate(R.layout.f, null);
      }

      String offerId = getItem(position);
      Offer offer = availableAds.getOfferById(offerId);
      Log.assertTrue(
          offer != null,
          "could not find offer for offerId: " + offerId + " ads: " + availableAds);

      TextView title = convertView.findViewById(R.id.e);
      TextView description = convertView.findViewById(R.id.c);
      TextView free = convertView.findViewById(R.id.i);
      ImageView image = convertView.findViewById(R.id.d);

      String imageUrl = offer.getImageUrl();
      // imageUrl is treated as a local file path; when decodeFile returns null, the image is left
      // as it was and the failure is logged rather than thrown.
      Bitmap bitmap = BitmapFactory.decodeFile(imageUrl);
      if (bitmap != null) {
        image.setImageBitmap(bitmap);
      } else {
        HandledExceptionLoggerFactory.getLogger().logException(new IllegalStateException("Couldn't load image from [" + imageUrl +"] for offerId: " + offerId));
      }

      title.setText(offer.getTitle());
      description.setText(offer.getDescription());
      // INVISIBLE rather than GONE keeps the row's spacing the same whether or not the offer is
      // free.
      free.setVisibility(offer.isFree() ? View.VISIBLE : View.INVISIBLE);

      ((ListView) parent).setCacheColorHint(0x585858);

      return convertView;
    }
  }

  private void dismissDialog() {
    if (loadingDialog != null) {
      loadingDialog.dismiss();
      loadingDialog = null;
    }
  }

  public static void setClickCallback(Runnable clickCallback) {
    OfferWallActivity.clickCallback = clickCallback;
  }

  /**
   * Cancelling the dialog, for example with back, ends the activity with RESULT_CANCELED and drops
   * any pending callback.
   */
  private void showDialog() {
    LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

    loadingDialog = new Dialog(this, R.style.a);
    loadingDialog.setContentView(inflater.inflate(R.layout.g, null));
    loadingDialog.setOnCancelListener(
        new DialogInterface.OnCancelListener() {

          @Override
          public void onCancel(DialogInterface dialog) {
            setResult(RESULT_CANCELED);
            clickCallback = null;
            finish();
          }
        });
    loadingDialog.show();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.e);

    analytics = GoogleAnalytics.getInstance(this);
    analytics.reportScreen("OfferWallActivity");

    // Needs IxnerenAds.initApp to have run, or get() is null here.
    availableAds = IxnerenAds.get().getAvailableAds();
    List<String> offerIds = availableAds.getOfferwallOfferIds();
    if (offerIds == null || offerIds.isEmpty()) {
      // This shouldn't happen: IxnerenAds only starts this activity when there are offers.
      Log.e("OfferWallActivity", "We don't call this avtivity if we have not offers.");
      finish();
      clickCallback = null;
      return;
    }

    OfferWallListAdapter adapter = new OfferWallListAdapter(this, R.layout.f, offerIds);
    // Every id is reported as shown when the screen is created, not when its row scrolls into
    // view.
    for (String offerId : offerIds) {
      analytics.reportEvent("Offer", "Shown", offerId, null);
    }

    setListAdapter(adapter);

    offerWallName = availableAds.getOfferwallName();
    analytics.reportEvent("OfferWall", "Shown", offerWallName, null);
  }

  @Override
  protected void onListItemClick(ListView l, View v, int position, long id) {
    showDialog();
    // The position indexes the same list the adapter was built from.
    String offerId = availableAds.getOfferwallOfferIds().get(position);
    Offer offer = availableAds.getOfferById(offerId);

    String referrer =
        AdsService.getReferrerParams(
            CommonAnalyticsConstants.ReferrerSource.OFFER_WALL,
            AndroidUtil.getPackageName(this),
            position);
    String urlWithIref = offer.getClickUrl() + referrer;
    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(urlWithIref)));

    // Install tracking happens only on this path, when a callback was set; clearing the callback
    // makes it one-shot.
    if (clickCallback != null) {
      clickCallback.run();
      IxnerenAds.get().trackInstallation(this, offer);
      clickCallback = null;
    }
    analytics.reportEvent("Offer", "Clicked", offer.getId(), null);
    analytics.reportEvent("Offer", "ClickedPosition", "Position_" + position, null);
    analytics.reportEvent("OfferWall", "Clicked", offerWallName, null);
  }

  @Override
  public void onPause() {
    super.onPause();
    dismissDialog();
  }
}
