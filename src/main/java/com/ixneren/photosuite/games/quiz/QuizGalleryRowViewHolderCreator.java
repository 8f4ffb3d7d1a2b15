/*
 * Inflates layout R.layout.o against the grid's parent without attaching it, and wraps it in a
 * QuizGalleryRowViewHolder; QuizGalleryRowData registers this creator for row type 9.
 */
package com.ixneren.photosuite.games.quiz;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.ixneren.common.android.gallerygrid.RowViewHolder;
import com.ixneren.common.android.gallerygrid.RowViewHolderCreator;
import com.ixneren.photosuite.lib.R;

public class QuizGalleryRowViewHolderCreator extends RowViewHolderCreator {
	
	public QuizGalleryRowViewHolderCreator() {
		super();
	}

	@Override
	public RowViewHolder createViewHolder(ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		ViewGroup viewGroup = (ViewGroup)inflater.inflate(R.layout.o, parent, false);
		
		return new QuizGalleryRowViewHolder(viewGroup);
	}
}
