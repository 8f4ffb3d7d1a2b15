/*
 * Creates holders for promoted-app rows. It inflates row_promoted_app against the container
 * without attaching it, leaving attachment to RecyclerView, and wraps it in a
 * PromotedAppRowViewHolder.
 */
package com.ixneren.common.android.gallerygrid;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixneren.android.common.lib.R;

public class PromotedAppRowViewHolderCreator extends RowViewHolderCreator {

		public PromotedAppRowViewHolderCreator() {
		}

		@Override
		public RowViewHolder createViewHolder(ViewGroup containerView) {
			View rowRootView = LayoutInflater.from(containerView.getContext()).inflate(R.layout.row_promoted_app, containerView, false);
			return new PromotedAppRowViewHolder((ViewGroup) rowRootView);
		}

	}
