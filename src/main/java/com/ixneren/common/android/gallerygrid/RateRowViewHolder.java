/*
 * Holds the rating prompt row. In the constructor it fills the prompt text with the app name and
 * wires the bad, neutral and good controls to report the matching Rating. The listener is read at
 * click time, so it can be set or replaced after construction, and clicks before any listener is
 * set do nothing.
 */
package com.ixneren.common.android.gallerygrid;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixneren.android.common.lib.R;

public class RateRowViewHolder extends RowViewHolder {

	private RateRowData.OnActionClickListener actionListener;

	public RateRowViewHolder(ViewGroup rowRootView) {
		super(rowRootView);

		// rate_prompt is a format string that takes the app name as its argument.
		String ratePromoText = rowRootView.getResources().getString(R.string.rate_prompt, rowRootView.getResources().getString(R.string.app_name));
		TextView promoteTextView = (TextView) rowRootView.findViewById(R.id.rate_prompt_text);
		promoteTextView.setText(ratePromoText);

		rowRootView.findViewById(R.id.rate_bad).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (actionListener != null) {
					actionListener.onAction(RateRowData.OnActionClickListener.Rating.BAD);
				}
			}
		});

		rowRootView.findViewById(R.id.rate_neutral).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (actionListener != null) {
					actionListener.onAction(RateRowData.OnActionClickListener.Rating.NEUTRAL);
				}
			}
		});

		rowRootView.findViewById(R.id.rate_good).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (actionListener != null) {
					actionListener.onAction(RateRowData.OnActionClickListener.Rating.GOOD);
				}
			}
		});


	}


	/**
	 * Replaces the previous listener, so a reused holder reports to whichever listener was set
	 * last.
	 */
	public void setActionListener(RateRowData.OnActionClickListener actionListener) {
		this.actionListener = actionListener;
	}

}
