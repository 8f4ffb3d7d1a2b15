/*
 * A vertical RecyclerView that shows a list of RowData entries, one row per entry. The inner
 * adapter owns the list and uses each row's RowTypes view type, so onCreateViewHolder can map the
 * type back to the matching holder creator. On bind, the row first fills its holder; then the row
 * view takes this view's top and bottom padding and the row's own top margin, and finally the
 * row's bind listener runs. setRow and setRows both replace the whole list and refresh everything.
 */
package com.ixneren.common.android.gallerygrid;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows content in the form of grids
 */
public class ContentGridView extends RecyclerView {

    /**
     * The one adapter for this view; setRow and setRows change its list in place rather than
     * swapping adapters.
     */
    private RowsAdapter adapter = new RowsAdapter();

    public ContentGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        configureLayout(context);
    }

    private void configureLayout(Context context) {
        // LinearLayoutManager defaults to vertical, so rows stack top to bottom.
        setLayoutManager(new LinearLayoutManager(context));
        setAdapter(adapter);
    }

    /**
     * Replace the content with a different row
     */
    public void setRow(RowData rowData) {
        // Clearing first leaves exactly the one given row. A full notifyDataSetChanged is needed
        // because the list changed without item-level notifications.
        adapter.rows.clear();
        adapter.rows.add(rowData);
        adapter.notifyDataSetChanged();
    }

    /**
     * Replace the content with a different list of rows
     */
    public void setRows(List<RowData> rowDatas) {
        adapter.replaceRows(rowDatas);
    }

    public class RowsAdapter extends RecyclerView.Adapter<RowViewHolder> {
        /**
         * Backing list for the adapter; both public setters replace its whole contents.
         */
        private List<RowData> rows = new ArrayList<>();

        @Override
        public int getItemCount() {
            return rows.size();
        }


        @Override
        public int getItemViewType(int position) {
            // Each RowTypes value gets its own view type, so RecyclerView only recycles holders
            // between rows of the same type.
            RowTypes rowType = rows.get(position).getRowType();
            return rowType.getViewType();
        }


        @Override
        public void onBindViewHolder(RowViewHolder holder, int position) {
            RowData rowData = rows.get(position);
            rowData.bind(holder);

            View view = holder.itemView;
            // getPaddingTop and getPaddingBottom resolve to the enclosing ContentGridView, so
            // every row takes the grid's vertical padding but keeps its own left and right
            // padding.
            view.setPadding(view.getPaddingLeft(), getPaddingTop(), view.getPaddingRight(), getPaddingBottom());
            // The cast relies on RecyclerView giving its children RecyclerView.LayoutParams.
            RecyclerView.LayoutParams rowLayoutParams = (LayoutParams) view.getLayoutParams();
            // Only the top margin comes from the row data. It is set on every bind, so a recycled
            // holder drops the previous row's margin.
            rowLayoutParams.setMargins(rowLayoutParams.leftMargin, rowData.getTopMargin(), rowLayoutParams.rightMargin, rowLayoutParams.bottomMargin);
            // The listener runs last, after the row's bind and the padding and margin changes, so
            // it sees the final view.
            RowData.OnBindListener bindListener = rowData.getOnBindListener();
            if (bindListener != null) {
                bindListener.onBind(holder.itemView);
            }
        }


        @Override
        public RowViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Reverses getItemViewType: the view type leads back to the RowTypes value, and its
            // creator inflates the holder.
            return RowTypes.fromViewType(viewType).getCreator().createViewHolder(parent);
        }


        public void replaceRows(List<RowData> rowDatas) {
            rows.clear();
            // addAll copies the element references, so later edits to the caller's list do not
            // reach the grid; a null list throws.
            rows.addAll(rowDatas);
            notifyDataSetChanged();
        }
    }


}
