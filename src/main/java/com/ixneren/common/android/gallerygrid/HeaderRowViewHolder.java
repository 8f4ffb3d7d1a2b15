/*
 * Holds a header row's title text and divider, looked up once in the constructor so binding code
 * can reach them through getters without calling findViewById again.
 */
package com.ixneren.common.android.gallerygrid;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixneren.android.common.lib.R;

public class HeaderRowViewHolder extends RowViewHolder {
    private TextView titleView;
    private View dividerView;

    public HeaderRowViewHolder(ViewGroup rowRootView) {
        super(rowRootView);
        titleView = (TextView) rowRootView.findViewById(R.id.title);
        dividerView = rowRootView.findViewById(R.id.divider);
    }

    public View getDividerView() {
        return dividerView;
    }

    public TextView getTitleView() {
        return titleView;
    }

}
