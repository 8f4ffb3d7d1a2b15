/*
 * Base holder for grid rows that can size its content from the screen alone.
 */
package com.ixneren.common.android.gallerygrid;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public class RowViewHolder extends RecyclerView.ViewHolder {
  public RowViewHolder(ViewGroup view) {
    super(view);
  }

  /** The width a row's content gets: the screen's, less the row's side padding. Known before layout. */
  public int getWidth() {
    int screenWidth = itemView.getResources().getDisplayMetrics().widthPixels;
    // A 1080 px screen with 16 px padding gives 1048.
    return screenWidth - 2 * RowViewHolderCreator.getRowSidePadding(itemView.getContext());
  }
}
