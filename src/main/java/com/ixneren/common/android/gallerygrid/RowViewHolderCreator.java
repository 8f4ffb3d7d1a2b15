/*
 * Base for the per-type holder factories that RowTypes stores, plus the row padding they share.
 */
package com.ixneren.common.android.gallerygrid;

import android.content.Context;
import android.view.ViewGroup;

import com.ixneren.android.common.lib.R;

public abstract class RowViewHolderCreator {
  public abstract RowViewHolder createViewHolder(ViewGroup parent);

  /** The left and right padding of a row, in px. */
  public static int getRowSidePadding(Context context) {
    // Rounded to whole pixels.
    return context.getResources().getDimensionPixelSize(R.dimen.gallery_row_side_padding);
  }
}
