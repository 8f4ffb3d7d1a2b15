/*
 * Builds holders for the remove-ads promotion row by inflating row_remove_ads_promotion without
 * attaching it. The result is wrapped in a plain RowViewHolder, so no child views are looked up in
 * advance.
 */
package com.ixneren.common.android.gallerygrid;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixneren.android.common.lib.R;

public class RemoveAdsPromotionAppRowViewHolderCreator extends RowViewHolderCreator {

		public RemoveAdsPromotionAppRowViewHolderCreator() {
		}

		@Override
		public RowViewHolder createViewHolder(ViewGroup containerView) {
			View rowRootView = LayoutInflater.from(containerView.getContext()).inflate(R.layout.row_remove_ads_promotion, containerView, false);
			return new RowViewHolder((ViewGroup) rowRootView);
		}

	}
