/*
 * Creates holders for row type 1 from the row_items layout.
 */
package com.ixneren.common.android.gallerygrid;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.ixneren.android.common.lib.R;

public class ItemsRowViewHolderCreator extends RowViewHolderCreator {
  @Override
  public RowViewHolder createViewHolder(ViewGroup parent) {
    // Inflated against the parent for its layout params but not attached; RecyclerView attaches
    // it.
    return new ItemsRowViewHolder((ViewGroup) LayoutInflater.from(parent.getContext())
        .inflate(R.layout.row_items, parent, false));
  }
}
