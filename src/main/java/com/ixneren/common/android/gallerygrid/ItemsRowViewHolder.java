/*
 * Holder for item rows that looks up the row's container once, when the holder is made, for
 * binding to fill.
 */
package com.ixneren.common.android.gallerygrid;

import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ixneren.android.common.lib.R;

public class ItemsRowViewHolder extends RowViewHolder {
  final LinearLayout container;

  public ItemsRowViewHolder(ViewGroup view) {
    super(view);
    container = view.findViewById(R.id.container);
  }
}
