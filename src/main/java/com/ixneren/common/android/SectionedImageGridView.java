/*
 * Flattens a list of images into ListView rows: a header, then for each run of equal section names
 * a name row followed by image rows of up to columns images. Each row is stored as three ints, and
 * the inner adapter turns them into views through the caller's ViewAdapter, reusing image tiles in
 * place. A change of columns or images rebuilds the rows.
 */
package com.ixneren.common.android;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A scrolling list of images grouped by section: the header view, then each section's name view
 * followed by its images in rows of as many square tiles as fit the preferred size. The adapter
 * makes the views; image positions index the list given to setImages, and a section's name view
 * gets the position of its first image.
 */
public class SectionedImageGridView extends ListView {
  public interface WithSection {
    String getSectionName();
  }

  public interface ViewAdapter {
    View getImageView(int position, View convertView, View parent);

    View getHeaderView(View parent);

    View getSectionNameView(int position, View convertView);
  }

  public interface OnImageClickListener {
    void onImageClick(WithSection item, View view);

    void onSectionNameClick(WithSection item);
  }

  private static final int ROW_HEADER = 0;
  private static final int ROW_SECTION_NAME = 1;
  private static final int ROW_IMAGES = 2;

  private ViewAdapter viewAdapter;
  private OnImageClickListener onImageClickListener;
  private int preferredImageSize = 100;
  private int columns = 1;
  /**
   * Sections are runs of equal names in list order, so a name that appears again after another
   * section starts a second section.
   */
  private List<? extends WithSection> images = Collections.emptyList();
  /** Each row as {type, position of its first image, image count}. */
  private final List<int[]> rows = new ArrayList<>();

  private final BaseAdapter rowAdapter = new BaseAdapter() {
    @Override
    public int getCount() {
      // No rows are shown until a ViewAdapter is set, since getView depends on it.
      return viewAdapter == null ? 0 : rows.size();
    }

    @Override
    public Object getItem(int index) {
      return rows.get(index);
    }

    @Override
    public long getItemId(int index) {
      return index;
    }

    @Override
    public int getViewTypeCount() {
      // One view type per ROW_ constant, so ListView hands each row a convertView of its own kind.
      return 3;
    }

    @Override
    public int getItemViewType(int index) {
      return rows.get(index)[0];
    }

    @Override
    public View getView(int index, View convertView, ViewGroup parent) {
      int[] row = rows.get(index);
      if (row[0] == ROW_HEADER) {
        return viewAdapter.getHeaderView(parent);
      }
      final WithSection first = images.get(row[1]);
      if (row[0] == ROW_SECTION_NAME) {
        View view = viewAdapter.getSectionNameView(row[1], convertView);
        // The listener is read at tap time, so it must be set before the first tap but may come
        // after the rows are built.
        view.setOnClickListener(v -> onImageClickListener.onSectionNameClick(first));
        return view;
      }
      return getImagesRow(row[1], row[2], (LinearLayout) convertView);
    }
  };

  public SectionedImageGridView(Context context, AttributeSet attrs) {
    super(context, attrs);
    setDivider(null);
    setAdapter(rowAdapter);
  }

  private View getImagesRow(int first, int count, LinearLayout row) {
    if (row == null) {
      row = new LinearLayout(getContext());
    }
    // Each tile gets an equal share of the width; 1000 px over 3 columns gives 333 px squares, the
    // remaining pixel left empty.
    int tileSize = (getWidth() - getPaddingLeft() - getPaddingRight()) / columns;
    for (int column = 0; column < columns; column++) {
      View old = column < row.getChildCount() ? row.getChildAt(column) : null;
      // Slots past the image count, in a short last row, hide an old tile but keep it so column
      // positions stay for reuse.
      if (column >= count) {
        if (old != null) {
          old.setVisibility(View.INVISIBLE);
        }
        continue;
      }
      final int position = first + column;
      View view = viewAdapter.getImageView(position, old, row);
      // When the ViewAdapter returns a new view instead of the old one, the new view takes the old
      // one's column.
      if (view != old) {
        if (old != null) {
          row.removeViewAt(column);
        }
        row.addView(view, column);
      }
      view.setLayoutParams(new LinearLayout.LayoutParams(tileSize, tileSize));
      view.setVisibility(View.VISIBLE);
      // position is fixed per binding, so a click reports the image this tile showed when it was
      // last bound.
      view.setOnClickListener(v -> onImageClickListener.onImageClick(images.get(position), v));
    }
    return row;
  }

  public void setViewAdapter(ViewAdapter viewAdapter) {
    this.viewAdapter = viewAdapter;
    rowAdapter.notifyDataSetChanged();
  }

  public void setOnImageClickListener(OnImageClickListener listener) {
    this.onImageClickListener = listener;
  }

  public void setPreferredImageSize(int size) {
    this.preferredImageSize = size;
    updateColumns();
  }

  public void setImages(List<? extends WithSection> images) {
    this.images = images;
    buildRows();
  }

  /** The sections in the order they show. */
  public List<String> getSectionNames() {
    List<String> names = new ArrayList<>();
    for (int[] row : rows) {
      if (row[0] == ROW_SECTION_NAME) {
        names.add(images.get(row[1]).getSectionName());
      }
    }
    return names;
  }

  /** Scrolls so that the section's name row is at the top. */
  public void scrollToSection(String sectionName) {
    for (int i = 0; i < rows.size(); i++) {
      int[] row = rows.get(i);
      if (row[0] == ROW_SECTION_NAME && images.get(row[1]).getSectionName().equals(sectionName)) {
        // Only the first section with that name is reached.
        setSelection(i);
        return;
      }
    }
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    // The width is known only after layout, so the column count is worked out again on every size
    // change.
    updateColumns();
  }

  private void updateColumns() {
    int width = getWidth() - getPaddingLeft() - getPaddingRight();
    // 720 px usable with size 100 gives 7 columns; a width below the size, or a size of 0 or less,
    // still gives at least 1.
    int newColumns = Math.max(1, width / Math.max(1, preferredImageSize));
    // Rows are rebuilt only when the column count actually changes.
    if (newColumns != columns) {
      columns = newColumns;
      buildRows();
    }
  }

  private void buildRows() {
    rows.clear();
    rows.add(new int[] {ROW_HEADER, 0, 0});
    String section = null;
    // Starting at columns forces a new image row for the first image.
    int inRow = columns;
    for (int i = 0; i < images.size(); i++) {
      String name = images.get(i).getSectionName();
      if (!name.equals(section)) {
        section = name;
        rows.add(new int[] {ROW_SECTION_NAME, i, 0});
        // A new section also forces a new image row, so its images never share a row with the
        // previous section's.
        inRow = columns;
      }
      if (inRow == columns) {
        rows.add(new int[] {ROW_IMAGES, i, 0});
        inRow = 0;
      }
      // Each image raises the count of the last row, always an image row here. With 3 columns and
      // sections A of four images and B of one: header, A name, {images, 0, 3}, {images, 3, 1}, B
      // name, {images, 4, 1}.
      rows.get(rows.size() - 1)[2]++;
      inRow++;
    }
    rowAdapter.notifyDataSetChanged();
  }
}
