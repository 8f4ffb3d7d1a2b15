/*
 * Gallery-grid row that shows one native ad, with its row type tied to
 * NativeAdRowViewHolderCreator by the static registration. Binding the views and receiving the ad
 * can happen in either order. bindViewHolder caches the views and binds if the ad is already set,
 * while setNativeAd binds at once if the views are cached. The content layout stays hidden until
 * an ad is bound, and the listener hears onAdShown after each bind.
 */
package com.ixneren.ads.lib;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.ixneren.common.android.gallerygrid.RowData;
import com.ixneren.common.android.gallerygrid.RowTypes;
import com.ixneren.common.android.gallerygrid.RowViewHolder;

import java.util.Locale;

public class NativeAdRowData extends RowData {

  // 7 is the row type of native ad rows
  static {
    RowTypes.register(7, new NativeAdRowViewHolderCreator());
  }

  /**
   * Optional; when it is null, binding still happens but nobody is told.
   */
  private NativeAdViewListener listener;

  public interface NativeAdViewListener {
    void onAdShown();
  }

  private NativeAd nativeAd;

  /**
   * Cached by bindViewHolder for bindAdViews; imageView being non-null is how setNativeAd tells
   * that binding has happened.
   */
  private LinearLayout contentLayout;
  private LinearLayout adLayout;
  private ImageView imageView;
  private TextView headlineView;
  private TextView bodyView;
  private MediaView mediaView;
  private Button callToActionButton;

  public NativeAdRowData(NativeAdViewListener listener) {
    super(7);
    this.listener = listener;
  }

  @Override
  public void bindViewHolder(RowViewHolder viewHolder) {
    LinearLayout adContainer = viewHolder.getView().findViewById(R.id.p);
    contentLayout = viewHolder.getView().findViewById(R.id.t);
    contentLayout.setVisibility(View.GONE);

    // Clearing first keeps a recycled holder from stacking a second ad layout on rebind.
    adContainer.removeAllViews();

    // The inflated layout holds the NativeAdView that gets bound to the ad.
    LayoutInflater layoutInflater = LayoutInflater.from(adContainer.getContext());
    // Inflated with attachToRoot false and then added explicitly, so the cast applies to the
    // inflated root itself.
    adLayout = (LinearLayout) layoutInflater.inflate(R.layout.a, adContainer, false);
    adContainer.addView(adLayout);

    imageView = adLayout.findViewById(R.id.q);
    headlineView = adLayout.findViewById(R.id.s);
    bodyView = adLayout.findViewById(R.id.n);
    mediaView = adLayout.findViewById(R.id.r);
    callToActionButton = adLayout.findViewById(R.id.o);

    if (nativeAd != null) {
      bindAdViews();
    }
  }

  /**
   * Needs both bindViewHolder and a non-null nativeAd. Each asset view is registered with the
   * NativeAdView before setNativeAd, so the ad's clicks and assets attach to them.
   */
  private void bindAdViews() {
    NativeAdView adView = adLayout.findViewById(R.id.m);

    adView.setHeadlineView(headlineView);
    adView.setBodyView(bodyView);
    adView.setImageView(imageView);
    adView.setMediaView(mediaView);
    adView.setCallToActionView(callToActionButton);

    adView.setNativeAd(nativeAd.getAd());

    callToActionButton.setText(nativeAd.getCallToAction());
    headlineView.setText(nativeAd.getTitle());
    bodyView.setText(nativeAd.getBody());

    // The call to action ends up upper-cased in the default locale when present, and the button is
    // hidden when it is null.
    String callToAction = nativeAd.getCallToAction();
    if (callToAction != null) {
      callToActionButton.setVisibility(View.VISIBLE);
      callToActionButton.setText(callToAction.toUpperCase(Locale.getDefault()));
    } else {
      callToActionButton.setVisibility(View.GONE);
    }

    // The image is optional; without one, whatever drawable the view already held stays.
    if (nativeAd.getImage() != null) {
      imageView.setImageDrawable(nativeAd.getImage().getDrawable());
    }

    mediaView.setMediaContent(nativeAd.getMediaContent());
    contentLayout.setVisibility(View.VISIBLE);

    if (listener != null) {
      listener.onAdShown();
    }
  }

  /**
   * Binds immediately only if bindViewHolder has already cached the views; otherwise the next
   * bindViewHolder does it.
   */
  public void setNativeAd(NativeAd nativeAd) {
    this.nativeAd = nativeAd;
    if (imageView != null) {
      bindAdViews();
    }
  }
}
