/*
 * Holds the views of one quiz card, looked up by id once from the inflated layout so that bind can
 * reach them without searching again. The getters are package-private and are read by
 * QuizGalleryRowData. setContainerHeight changes the answers container's layout height in place.
 */
package com.ixneren.photosuite.games.quiz;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixneren.common.android.gallerygrid.RowViewHolder;
import com.ixneren.photosuite.lib.R;

public class QuizGalleryRowViewHolder extends RowViewHolder {

	private TextView titleView;

	private QuizImageView imageView;

	private TextView answerView1;
	private TextView answerView2;
	private TextView answerView3;
	
	private View answersContainer;

	public QuizGalleryRowViewHolder(ViewGroup viewGroup) {
		super(viewGroup);
		titleView = viewGroup.findViewById(R.id.Y);
		imageView = viewGroup.findViewById(R.id.W);
		answersContainer = viewGroup.findViewById(R.id.V);

		answerView1 = viewGroup.findViewById(R.id.S);
		answerView2 = viewGroup.findViewById(R.id.T);
		answerView3 = viewGroup.findViewById(R.id.U);
	}
	

	TextView getAnswerView1() {
		return answerView1;
	}
	
	TextView getAnswerView2() {
		return answerView2;
	}
	
	TextView getAnswerView3() {
		return answerView3;
	}
	
	QuizImageView getImageView() {
		return imageView;
	}

	TextView getTitleView() {
		return titleView;
	}
	
	void setContainerHeight(int height) {
		ViewGroup.LayoutParams lp = answersContainer.getLayoutParams();
		lp.height = height;
		// Without this, the changed height would not be measured until some other layout pass.
		answersContainer.requestLayout();
	}
	
	
}
