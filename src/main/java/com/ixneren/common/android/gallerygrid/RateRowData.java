/*
 * Registers its row type on class load and hands its listener to the holder on every bind.
 */
package com.ixneren.common.android.gallerygrid;

/** A row asking the user to rate the app; its three buttons report the rating to the listener. */
public class RateRowData extends RowData {

  // 2 is the row type of rate rows
  static {
    // Runs on class load, so a RateRowData must exist before RowTypes is asked for type 2.
    RowTypes.register(2, new RateRowViewHolderCreator());
  }

  public interface OnActionClickListener {
    enum Rating {
      BAD, NEUTRAL, GOOD
    }

    void onAction(Rating rating);
  }

  private final OnActionClickListener listener;

  public RateRowData(OnActionClickListener listener) {
    super(2);
    this.listener = listener;
  }

  /**
   * The holder must come from RateRowViewHolderCreator, or the cast fails.
   */
  @Override
  public void bind(RowViewHolder holder) {
    ((RateRowViewHolder) holder).setActionListener(listener);
  }
}
