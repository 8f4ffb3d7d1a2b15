/*
 * Builds a row of a fixed number of equal-width cells, each holding an optional Item. Callers fill
 * columns with setItem and may set the spacing and a fixed height before the row is bound. bind
 * clears the holder's container, adds one view per column (the item's inflated layout, or a bare
 * View for an empty column), and sizes them all. Only then does it let each item fill its own
 * view. Item subclasses call super.bindView first, so click handling, image loading and extra
 * decorations build on each other; Image picks its source by a fixed priority among its fields.
 */
package com.ixneren.common.android.gallerygrid;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixneren.android.common.lib.R;
import com.ixneren.common.android.Colors;
import com.ixneren.common.android.image.ImageViewDownloader;

import java.io.File;
import java.net.URL;

public class ItemsRowData extends RowData {

    /**
     * Fixed at construction and used as the length of items, so valid columns run from 0 to
     * columnCount - 1.
     */
    private int columnCount;
    /**
     * Gap in pixels placed before every cell except the first.
     */
    private int spacing = 0;
    private Item[] items;
    /**
     * -1 means square cells whose height equals the computed cell width.
     */
    private int rowHeight = -1;
    /**
     * Views created by the latest bind, indexed by column; replaced on every bind.
     */
    private View[] rowViews;

    public ItemsRowData(int columnCount) {
        super(1);
        this.columnCount = columnCount;
        // The array starts all null, so columns never given an item show as empty placeholder
        // cells.
        this.items = new Item[columnCount];
    }

    /**
     * Subtracts the side padding twice and the gaps between columns, then splits the rest evenly.
     * For example, 1080 wide with side padding 16, 3 columns and spacing 8 gives (1080 - 32 - 16)
     * / 3 = 344. Integer division can leave up to columnCount - 1 pixels unused.
     */
    public static int computeItemWidth(Context context, int totalRowWidth, int columnCount , int spacing) {
        int side = RowViewHolderCreator.getRowSidePadding(context);
        return  (totalRowWidth - side * 2 - (columnCount -1) * spacing) / columnCount;
    }

    @Override
    public void bind(RowViewHolder rowViewHolder) {
        ItemsRowViewHolder itemsRowViewHolder = (ItemsRowViewHolder) rowViewHolder;
        ViewGroup viewContainer = itemsRowViewHolder.container;
        // A recycled holder still contains the previous row's cells; without this, cells would
        // pile up.
        viewContainer.removeAllViews();
        rowViews = new View[columnCount];
        // bind sizes cells from the width the holder reports, without subtracting side padding the
        // way computeItemWidth does.
        int rowWidth = rowViewHolder.getWidth();
        // For example, a width of 1000 with 4 columns and spacing 10 gives (1000 - 30) / 4 = 242,
        // since integer division drops the half pixel.
        int itemWidth = (rowWidth - ((columnCount-1) * spacing)) / columnCount;

        for (int i = 0; i < columnCount; i++) {
            Item item = items[i];
            View itemView;
            if (item == null) {
                // A bare View keeps the empty column's slot, so later cells stay in their
                // positions.
                itemView = new View(viewContainer.getContext());
            } else {
                // Passing the container with attachToRoot false gives the view container layout
                // params; addView below attaches it.
                itemView = LayoutInflater.from(viewContainer.getContext()).inflate(item.layoutResId, viewContainer, false);
            }
            rowViews[i] = itemView;
            viewContainer.addView(itemView);
            // The cast assumes the container is a LinearLayout. A bare View gets its default
            // params from addView.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) itemView.getLayoutParams();

            params.width = itemWidth;
            if (rowHeight == -1) {
                params.height = itemWidth;
            } else {
                params.height = rowHeight;
            }
            // Only cells after the first get a left margin, so the row spans n * itemWidth + (n -
            // 1) * spacing.
            params.setMargins(i == 0 ? 0 : spacing, 0, 0, 0);
        }

        // Items are bound in a second pass, after every cell is added and sized, so item code sees
        // the final layout params.
        for (int i = 0; i < columnCount; i++) {
            Item item = items[i];
            if (item != null) {
                item.bindView(rowViews[i]);
            }
        }
    }

    public void setSpacing(int spacing){
        this.spacing = spacing;
    }

    /**
     * The change shows only at the next bind; a column outside 0 to columnCount - 1 throws
     * ArrayIndexOutOfBoundsException.
     */
    public void setItem(int column, Item item) {
        items[column] = item;
    }

    /**
     * Passing -1 returns to square cells.
     */
    public void setRowHeight(int rowHeight) {
        this.rowHeight = rowHeight;
    }

    /**
     * An image loaded by id, with an optional label and corner icon; a null label or an icon id of
     * 0 hides that view.
     */
    public static class AnnotatedImage extends Image {
        private String label;
        private int iconResId;

        public AnnotatedImage(ImageViewDownloader downloader, long imageId, String label, int iconResId) {
            super(R.layout.grid_item_annotated_image, downloader, imageId);
            this.label = label;
            this.iconResId = iconResId;
        }

        @Override
        protected void bindView(View v) {

            super.bindView(v);
            TextView labelView = (TextView) v.findViewById(R.id.label);
            if (label != null) {
                labelView.setVisibility(View.VISIBLE);
                labelView.setText(label);
            } else {
                labelView.setVisibility(View.GONE);
            }
            ImageView iconView = (ImageView) v.findViewById(R.id.annotation_icon);
            if (iconResId != 0) {
                iconView.setVisibility(View.VISIBLE);
                iconView.setImageResource(iconResId);
            } else {
                iconView.setVisibility(View.GONE);
            }

        }
    }

    /**
     * A cell showing an icon, text, or both. An icon id of 0 or null text hides that part.
     */
    public static class Button extends Item {
        int iconResId = 0;
        String text = null;
        /**
         * When null, bind falls back to the default background colour from Colors for the view's
         * context.
         */
        Integer backgroundColor;

        public Button(int iconResId) {
            this(iconResId, null);
        }

        public Button(String text) {
            this(0, text);
        }

        public Button(int iconResId, String text) {
            super(R.layout.grid_item_button);
            this.iconResId = iconResId;
            this.text = text;
        }

        @Override
        protected void bindView(View v) {
            super.bindView(v);
            ImageView iconView = (ImageView) v.findViewById(R.id.icon);
            TextView textView = (TextView) v.findViewById(R.id.text);
            View backgroundView = v.findViewById(R.id.background);

            if (iconResId == 0) {
                iconView.setVisibility(View.GONE);
            } else {
                iconView.setImageResource(iconResId);
            }
            if (text == null) {
                textView.setVisibility(View.GONE);
            } else {
                textView.setText(text);
            }
            if (backgroundColor != null) {
                backgroundView.setBackgroundColor(backgroundColor);
            } else {
                backgroundView.setBackgroundColor(Colors.getDefaultBackgroundColor(v.getContext()));
            }
        }

    }

    /**
     * An image from a drawable resource with an optional title below it; null text hides the
     * title.
     */
    public static class ImageWithText extends Image {
        private String text;

        public ImageWithText(int resId, String text) {
            super(R.layout.grid_item_image_with_text, resId);
            this.text = text;
        }

        @Override
        protected void bindView(View v) {

            super.bindView(v);
            TextView textView = (TextView) v.findViewById(R.id.title);
            if (text == null) {
                textView.setVisibility(View.GONE);
            } else {
                textView.setText(text);
                textView.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * Base cell: the layout to inflate plus optional click and long-click listeners. Subclasses
     * override bindView and call super first so the listeners are always applied.
     */
    public static class Item {

        private int layoutResId;
        private View.OnClickListener clickListener = null;
        private View.OnLongClickListener longClickListener = null;
        public Item(int layoutResId) {
            this.layoutResId = layoutResId;
        }

        protected void bindView(View v) {
            v.setOnClickListener(clickListener);
            v.setOnLongClickListener(longClickListener);
            // setOnClickListener marks a view clickable even when given null, so this line makes
            // cells without a listener non-clickable again.
            v.setClickable(clickListener != null);
        }

        public void setClickListener(View.OnClickListener clickListener) {
            this.clickListener = clickListener;
        }

        public void setLongClickListener(View.OnLongClickListener longClickListener) {
            this.longClickListener = longClickListener;
        }

    }

    /**
     * Holds several possible image sources; bindView decides which one is used, in a fixed order.
     */
    public static class Image extends Item {

        private URL url;
        private Bitmap bitmap;
        private File file;
        private long imageId;
        private int resId;
        private int badgeResId;
        private ImageViewDownloader downloader;
        /**
         * Degrees applied with ImageView.setRotation on every bind.
         */
        private int rotation;

        public Image(ImageViewDownloader downloader, long imageId) {
            this(R.layout.grid_item_image, downloader, imageId);
        }

        protected Image(int layoutResId, ImageViewDownloader downloader, String path) {
            super(layoutResId);
            this.downloader = downloader;
            // The path is kept as a File and checked for existence only at bind time, so a missing
            // file falls through to the other sources.
            this.file = new File(path);
        }
        protected Image(int layoutResId, ImageViewDownloader downloader, long imageId) {
            super(layoutResId);
            this.downloader = downloader;
            this.imageId = imageId;
        }

        protected Image(int layoutResId, int resId) {
            super(layoutResId);
            this.resId = resId;
        }

        protected Image(int layoutResId, Bitmap bitmap) {
            super(layoutResId);
            this.bitmap = bitmap;
        }

        @Override
        protected void bindView(View v) {
            super.bindView(v);
            ImageView imageView = (ImageView) v.findViewById(R.id.image);
            // Source priority is: an existing file, then a non-zero imageId, then resId, then
            // bitmap, then url, else the placeholder. For example, an image built from a path
            // whose file has been deleted, with no other source set, shows the placeholder.
            if (file != null && file.exists()) {
                downloader.prepare();
                downloader.loadFromPath(file.getAbsolutePath(), imageView);
            } else if (imageId != 0) {
                downloader.loadById(imageId, imageView);
            } else if (resId != 0) {
                imageView.setImageResource(resId);
            } else if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
            } else if (this.url != null) {
                downloader.loadFromUrl(url.toExternalForm(), imageView);
            } else {
                imageView.setImageResource(R.drawable.image_placeholder);
            }
            imageView.setRotation(rotation);

            ImageView badgeView = (ImageView) v.findViewById(R.id.badge);
            // The badge view is optional in item layouts; a layout without R.id.badge skips this
            // block.
            if (badgeView != null) {
	            if (badgeResId == 0) {
	                badgeView.setVisibility(View.GONE);
	            } else {
	                badgeView.setVisibility(View.VISIBLE);
	                badgeView.setImageResource(badgeResId);
	            }
            }
        }
    }

    /**
     * An image from a file path or a bitmap, with a check mark whose visibility follows the
     * selected flag.
     */
    public static class SelectableImage extends Image {
        private boolean selected;
        /**
         * The mark from the latest bind, kept so setSelected can update the screen without a
         * rebind.
         */
        private View checkView;

        public SelectableImage(ImageViewDownloader downloader, String path, boolean selected) {
            super(R.layout.grid_item_selectable_image, downloader, path);
            this.selected = selected;
        }

        public SelectableImage(Bitmap bitmap, boolean selected) {
            super(R.layout.grid_item_selectable_image, bitmap);
            this.selected = selected;
        }

        @Override
        protected void bindView(View v) {
            super.bindView(v);
            checkView = v.findViewById(R.id.selection_mark);
            checkView.setVisibility(selected ? View.VISIBLE : View.GONE);
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
            // Before the first bind there is no view yet, and the flag is applied when bind runs.
            if (checkView != null) {
                checkView.setVisibility(selected ? View.VISIBLE : View.GONE);
            }
        }
    }

}
