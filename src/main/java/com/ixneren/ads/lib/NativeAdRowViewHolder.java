/*
 * Holds the inflated native-ad row layout for the grid; it adds nothing to RowViewHolder.
 */
package com.ixneren.ads.lib;

import android.view.ViewGroup;

import com.ixneren.common.android.gallerygrid.RowViewHolder;

public class NativeAdRowViewHolder extends RowViewHolder {
  public NativeAdRowViewHolder(ViewGroup view) {
    super(view);
  }
}
