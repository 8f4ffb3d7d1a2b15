/*
 * Grid cell that shows a native ad in the layout passed to the superclass. Until an ad arrives it
 * shows either placeholder text and an image or a light-grey background. As with the row, bindView
 * and setNativeAd may come in either order, and whichever sees both the views and the ad binds
 * them.
 */
package com.ixneren.ads.lib;

import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.nativead.NativeAdView;
import com.ixneren.common.android.Log;
import com.ixneren.common.android.gallerygrid.ItemsRowData;

public class NativeAdRowItem extends ItemsRowData.Item {

  private NativeAd nativeAd;

  private ImageView imageView;
  private TextView titleView;
  private TextView callToActionView;
  private FrameLayout backgroundView;
  private NativeAdView nativeAdView;

  private boolean showPlaceholder = false;
  private int placeholderImageResId;

  public NativeAdRowItem() {
    super(R.layout.h);
  }

  /**
   * Needs the views that bindView found. It registers the headline, image and call-to-action views
   * before setNativeAd, then clears the grey waiting background.
   */
  private void bindNativeAd() {
    Log.trace();
    titleView.setText(nativeAd.getTitle());
    callToActionView.setText(nativeAd.getCallToAction());
    if (nativeAd.getImage() != null) {
      imageView.setImageDrawable(nativeAd.getImage().getDrawable());
    }

    nativeAdView.setHeadlineView(titleView);
    nativeAdView.setImageView(imageView);
    nativeAdView.setCallToActionView(callToActionView);
    nativeAdView.setNativeAd(nativeAd.getAd());

    backgroundView.setBackgroundColor(Color.TRANSPARENT);
  }

  /**
   * Fills in fixed strings and placeholderImageResId instead of ad content.
   */
  private void bindPlaceholder() {
    Log.trace();
    titleView.setText(R.string.b);
    callToActionView.setText(R.string.a);
    imageView.setImageResource(placeholderImageResId);
    backgroundView.setBackgroundColor(Color.TRANSPARENT);
  }

  @Override
  protected void bindView(View view) {
    super.bindView(view);

    nativeAdView = view.findViewById(R.id.l);
    imageView = view.findViewById(R.id.k);
    titleView = view.findViewById(R.id.b);
    callToActionView = view.findViewById(R.id.a);
    backgroundView = view.findViewById(R.id.l);

    // Three states: ad bound, placeholder shown, or light grey while waiting for an ad.
    if (nativeAd != null) {
      bindNativeAd();
    } else if (showPlaceholder) {
      bindPlaceholder();
    } else {
      backgroundView.setBackgroundColor(Color.LTGRAY);
    }
  }

  /**
   * A non-null imageView means bindView has already run, so binding can happen now.
   */
  public void setNativeAd(NativeAd nativeAd) {
    this.nativeAd = nativeAd;
    if (imageView != null) {
      bindNativeAd();
    }
  }
}
