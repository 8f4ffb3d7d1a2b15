package com.ixneren.common.android.gallerygrid;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixneren.android.common.lib.R;

/**
 * Holds the icon, title and subtitle views, looked up once when the holder is created.
 */
public class PromotedAppRowViewHolder extends RowViewHolder {

	private ImageView iconView;
	private TextView subtitleView;
	private TextView titleView;

	/**
	 * The root must come from a layout that has the icon, app_title and app_subtitle ids; any that
	 * are missing come back as null.
	 */
	public PromotedAppRowViewHolder(ViewGroup rowRootView) {
		super(rowRootView);
		iconView = (ImageView) rowRootView.findViewById(R.id.icon);
		titleView = (TextView) rowRootView.findViewById(R.id.app_title);
		subtitleView = (TextView) rowRootView.findViewById(R.id.app_subtitle);
	}

	/**
	 * Returns the view able to show the subtitle.
	 */
	public TextView getSubtitleView() {
		return subtitleView;
	}

	/**
	 * Returns the view able to show the icon.
	 */
	public ImageView getIconView() {
		return iconView;
	}

	/**
	 * Returns the view able to show the title.
	 */
	public TextView getTitleView() {
		return titleView;
	}

}
