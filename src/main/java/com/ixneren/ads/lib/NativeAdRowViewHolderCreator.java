/*
 * Builds view holders for native-ad rows by inflating the row layout with the parent's context,
 * without attaching it to the parent, and casting the root to ViewGroup for the holder.
 */
package com.ixneren.ads.lib;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.ixneren.common.android.gallerygrid.RowViewHolder;
import com.ixneren.common.android.gallerygrid.RowViewHolderCreator;

public class NativeAdRowViewHolderCreator extends RowViewHolderCreator {

  @Override
  public RowViewHolder createViewHolder(ViewGroup parent) {
    return new NativeAdRowViewHolder(
        (ViewGroup) LayoutInflater.from(parent.getContext()).inflate(R.layout.c, parent, false));
  }
}
