package com.ixneren.common.android.gallerygrid;

import android.view.View;

/** One row of a ContentGridView: its type and how it fills its holder's views. */
public abstract class RowData {
  public interface OnBindListener {
    void onBind(View rowView);
  }

  private final int rowType;
  private OnBindListener onBindListener;

  protected RowData(int rowType) {
    this.rowType = rowType;
  }

  public abstract void bind(RowViewHolder holder);

  public RowTypes getRowType() {
    return RowTypes.fromViewType(rowType);
  }

  /** Space above the row, in px. */
  public int getTopMargin() {
    return 0;
  }

  public OnBindListener getOnBindListener() {
    return onBindListener;
  }
}
