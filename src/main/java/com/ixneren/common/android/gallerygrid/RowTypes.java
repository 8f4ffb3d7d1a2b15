/*
 * A static registry from view type number to its entry; registering a number again replaces its
 * entry.
 */
package com.ixneren.common.android.gallerygrid;

import android.util.SparseArray;

/** The registered kinds of row, each with the creator of its view holders. */
public class RowTypes {
  /**
   * SparseArray is not thread-safe, so every access goes through the synchronized methods.
   */
  private static final SparseArray<RowTypes> types = new SparseArray<>();

  static {
    // Item rows are type 1; rate rows register type 2 themselves.
    register(1, new ItemsRowViewHolderCreator());
  }

  private final int viewType;
  private final RowViewHolderCreator creator;

  private RowTypes(int viewType, RowViewHolderCreator creator) {
    this.viewType = viewType;
    this.creator = creator;
  }

  public static synchronized void register(int viewType, RowViewHolderCreator creator) {
    types.put(viewType, new RowTypes(viewType, creator));
  }

  public static synchronized RowTypes fromViewType(int viewType) {
    return types.get(viewType);
  }

  public int getViewType() {
    return viewType;
  }

  public RowViewHolderCreator getCreator() {
    return creator;
  }
}
