/*
 * Presents one quiz question as a gallery grid card with the quiz title, the question image and
 * three answer buttons. The static block registers row type 9 with
 * QuizGalleryRowViewHolderCreator, and the constructor passes the same 9 to RowData, which pairs
 * this data with that holder. bind fills the holder, leaves the buttons disabled and starts an
 * image download. The download callbacks post to the main thread and enable the buttons on success
 * or keep them disabled on failure. A tap on the card goes to the plain click listener, while a
 * tap on a button is checked against the question and reported through onAnswerClickListener.
 */
package com.ixneren.photosuite.games.quiz;

import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.ixneren.common.android.UnitsHelper;
import com.ixneren.common.android.gallerygrid.RowData;
import com.ixneren.common.android.gallerygrid.RowTypes;
import com.ixneren.common.android.gallerygrid.RowViewHolder;
import com.ixneren.photosuite.games.quiz.model.Question;
import com.ixneren.photosuite.games.quiz.model.Quiz;

import java.util.List;

public class QuizGalleryRowData extends RowData {

	/**
	 * The holder from the latest bind; download callbacks from an earlier bind are dropped once
	 * this row has been bound to a different holder.
	 */
	private QuizGalleryRowViewHolder boundViewHolder;
	private Quiz quiz;
	private int questionIndex;
	/**
	 * Shown on the buttons in order; bind reads indexes 0 to 2, so at least three answers are
	 * needed.
	 */
	private String[] randomAnswers;
	private onAnswerClickListener answerClickListener;
	private View.OnClickListener clickListener;

	static {
		// Runs when the class is first loaded, before any instance exists, so type 9 is registered
		// by the time a row of this class is created.
		RowTypes.register(9, new QuizGalleryRowViewHolderCreator());
	}
	
	public interface onAnswerClickListener {
		/**
		 * Called when an answer button is clicked.
		 * 
		 * @param sharedView the card view containing the image view
		 * @param buttonView the button view that triggered this event
		 * @param buttonIndex the index of the clicked button (0-2)
		 * @param isCorrectAnswer flag indicating whether the selected answer is the correct one.
		 */
		void onAnswerClick(View sharedView, View buttonView, int buttonIndex, boolean isCorrectAnswer);
	}
	
	public QuizGalleryRowData(Quiz quiz, int questionIndex, String[] randomAnswers) {
		super(9);
		this.quiz = quiz;
		this.questionIndex = questionIndex;
		this.randomAnswers = randomAnswers;
	}

	/**
	 * The button starts disabled and is enabled only after a successful image load, so no answer
	 * can be picked before the picture is set.
	 */
	private void bindAnswerButton(final View cardView, TextView answerButton, final int indexOfAnswer) {
		answerButton.setText(randomAnswers[indexOfAnswer]);
		answerButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onAnswerClicked(cardView, v, indexOfAnswer);
			}
		});
		answerButton.setEnabled(false);
	}
	
	/**
	 * Correctness comes from passing the button's text to the question's isCorrectAnswer; with no
	 * listener set, a tap does nothing.
	 */
	private void onAnswerClicked(View cardView, View buttonView, int indexOfAnswer) {
		if (answerClickListener != null){
			Question currentQuestion = quiz.getQuestions().get(questionIndex);
			boolean isCorrectAnswer = currentQuestion.isCorrectAnswer(randomAnswers[indexOfAnswer]);
			answerClickListener.onAnswerClick(cardView, buttonView, indexOfAnswer, isCorrectAnswer);
		}
	}

	@Override
	public void bind(RowViewHolder holder) {
		final QuizGalleryRowViewHolder viewHolder = (QuizGalleryRowViewHolder) holder;
		boundViewHolder = viewHolder;
		final View cardView = viewHolder.itemView;
		
		// setOnClickListener(null) does not clear clickability by itself, so the explicit call
		// keeps a reused view from staying clickable.
		cardView.setClickable(clickListener != null);
		cardView.setOnClickListener(clickListener);
		
		viewHolder.getTitleView().setText(quiz.getTitle().getCurrentLocaleString());
		bindAnswerButton(cardView, viewHolder.getAnswerView1(), 0);
		bindAnswerButton(cardView, viewHolder.getAnswerView2(), 1);
		bindAnswerButton(cardView, viewHolder.getAnswerView3(), 2);
		
		// The answers area is 48dp when every answer is shorter than 18 characters and 56dp
		// otherwise; answers of lengths 5, 12 and 20 give a longest of 20, so 56dp.
		int maxStrLength = 0;

		for (int i=0; i<randomAnswers.length; i++) {
			maxStrLength = Math.max(maxStrLength, randomAnswers[i].length());
		}
		int containerHeightDp = 56;
		int longAnswerLength = 18;
		if (maxStrLength<longAnswerLength) {
			containerHeightDp = 48;
		}

		viewHolder.setContainerHeight((int) UnitsHelper.dpToPx(cardView.getContext(), containerHeightDp));

		final QuizImageView imageView = viewHolder.getImageView();

		// Each bind makes a new loader and starts its own download of the question image and the
		// correct answer's image.
		new QuizImageLoader(imageView.getContext()).loadAllImages(quiz, questionIndex, new QuizImageLoader.OnImageLoadListener() {

			@Override
			public void onImagesLoaded(final String path, final String innerPath) {
				// Guards against a slow download from an earlier bind writing into a holder now
				// showing other data.
				if (boundViewHolder==viewHolder) {
					// View changes are posted to the main looper instead of running on the
					// callback's thread.
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							imageView.setBitmap(BitmapFactory.decodeFile(path));
							viewHolder.getAnswerView1().setEnabled(true);
							viewHolder.getAnswerView2().setEnabled(true);
							viewHolder.getAnswerView3().setEnabled(true);
						}
					});
				}
			}

			@Override
			public void onImagesFailed(List<String> failedUrls) {
				if (boundViewHolder==viewHolder) {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// On failure the image view is told about it and all three buttons are
							// disabled again.
							imageView.setBitmapLoadFailed(true);
							viewHolder.getAnswerView1().setEnabled(false);
							viewHolder.getAnswerView2().setEnabled(false);
							viewHolder.getAnswerView3().setEnabled(false);
						}
					});
				}
			}
		});
		

	}

	public void setAnswerClickListener(onAnswerClickListener answerClickListener) {
		this.answerClickListener = answerClickListener;
	}

	public void setClickListener(View.OnClickListener clickListener) {
		this.clickListener = clickListener;
	}
	
	/**
	 * Makes a new Handler on the main looper for each call; the runnable runs later on the UI
	 * thread, even when called from it.
	 */
	private void runOnUiThread(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}
}
