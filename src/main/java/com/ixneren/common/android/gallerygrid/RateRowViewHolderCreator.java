/*
 * Builds holders for the rating row by inflating row_rate against the container without attaching
 * it. The result is wrapped in a RateRowViewHolder, which sets up the prompt text and click
 * handlers.
 */
package com.ixneren.common.android.gallerygrid;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixneren.android.common.lib.R;

public class RateRowViewHolderCreator extends RowViewHolderCreator {

	public RateRowViewHolderCreator() {
	}

	@Override
	public RowViewHolder createViewHolder(ViewGroup containerView) {
		View rowRootView = LayoutInflater.from(containerView.getContext()).inflate(R.layout.row_rate, containerView, false);
		return new RateRowViewHolder((ViewGroup) rowRootView);
	}

}
