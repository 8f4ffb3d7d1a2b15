/*
 * Base of grid rows: keeps the row type number, an optional bind listener and a position, and
 * leaves filling the holder to subclasses.
 */
package com.ixneren.common.android.gallerygrid;

import android.view.View;

/** One row of a ContentGridView: its type and how it fills its holder's views. */
public abstract class RowData {
  public interface OnBindListener {
    void onBind(View rowView);
  }

  private final int rowType;
  private OnBindListener onBindListener;
  private int position;

  protected RowData(int rowType) {
    this.rowType = rowType;
  }

  public abstract void bind(RowViewHolder holder);

  public RowTypes getRowType() {
    // Looked up in the registry on each call; gives null for a type that was never registered.
    return RowTypes.fromViewType(rowType);
  }

  /** Space above the row, in px. */
  public int getTopMargin() {
    // Subclasses override this for spacing.
    return 0;
  }

  /** Where the row's owner put it in its rows. */
  public void setPosition(int position) {
    this.position = position;
  }

  /** Called each time the row is bound, with the row's view. */
  public void setOnBindListener(OnBindListener onBindListener) {
    this.onBindListener = onBindListener;
  }

  public OnBindListener getOnBindListener() {
    return onBindListener;
  }
}
