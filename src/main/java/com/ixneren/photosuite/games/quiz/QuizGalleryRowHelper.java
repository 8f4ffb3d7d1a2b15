/*
 * Builds the quiz card row for the gallery list and logs analytics about it. addRows keeps the
 * quiz it chose last time while QuizManager still reports it active, otherwise takes the current
 * active quiz. It then appends one QuizGalleryRowData for that quiz's first question, with
 * listeners that open QuizActivity. trackVisibility works on the assembled list: it clears every
 * row's bind listener, then adds listeners that log when the card row, and later the row after it,
 * is bound. Three flags keep each event to one log per helper instance.
 */
package com.ixneren.photosuite.games.quiz;

import android.app.Activity;
import android.view.View;

import com.ixneren.common.android.AnalyticsFactory;
import com.ixneren.common.android.gallerygrid.RowData;
import com.ixneren.photosuite.games.QuizManager;
import com.ixneren.photosuite.games.quiz.model.Quiz;
import com.ixneren.photosuite.lib.R;
import com.ixneren.photosuite.quiz.QuizActivity;

import java.util.List;

public class QuizGalleryRowHelper {
	
	private Activity activity;
	private Quiz quiz;
	
	private QuizGalleryRowData rowData;

	private boolean cardCreatedLogged = false;
	private boolean partiallyVisibleLogged = false;
	private boolean fullyVisibleLogged = false;
	
	public QuizGalleryRowHelper(Activity activity) {
		this.activity = activity;
	}
	
	/**
	 * With no active quiz nothing is added and rows is left unchanged.
	 */
	public void addRows(List<RowData> rows, int position, final int requestCode) {
		if (quiz != null) {
			if (!QuizManager.getInstance(activity).isQuizActive(quiz.getQuizId())) {
				//the quiz we have is finished or no longer active
				quiz = null;
			}
		}
		if (quiz==null) {
			quiz = QuizManager.getInstance(activity).getActiveQuiz();
		}
		if (quiz != null) {
			// The answers are drawn once here and shared by the card and both launch paths, so the
			// activity gets the same three the card showed.
			final String[] randomAnswers = quiz.getQuestions().get(0).getRandomAnswers(3);
			// The card's own quiz, as the field changes when the rows are added again.
			final String quizId = quiz.getQuizId();
			rowData = new QuizGalleryRowData(quiz, 0, randomAnswers);
			rowData.setPosition(position);
			
			rowData.setClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					AnalyticsFactory.getInstance().logEvent("playItemClicked", "quiz_gallery_card");
					// A tap on the card body passes -1 where an answer tap passes the button
					// index.
					QuizActivity.launch(activity, quizId, randomAnswers, -1, v.findViewById(R.id.W), requestCode);
				}
			});
			
			rowData.setAnswerClickListener(new QuizGalleryRowData.onAnswerClickListener() {

				@Override
				public void onAnswerClick(View sharedView, View buttonView, int buttonIndex, boolean isCorrectAnswer) {
					QuizActivity.launch(activity, quizId, randomAnswers, buttonIndex, sharedView.findViewById(R.id.W), requestCode);
				}
			});
			
			rows.add(rowData);
		}
	}

	
	public void trackVisibility(List<RowData> rows) {
		// Every listener left by an earlier call is removed first, so only the ones set below
		// remain.
		for (RowData row : rows) { //clearing old tracking
			row.setOnBindListener(null);
		}
		
		// the row after a quiz card is bound once the quiz card is fully visible
		boolean previousIsQuiz = false;
		// The first row never gets the fully visible listener, because previousIsQuiz starts
		// false.
		for (RowData row : rows) {
			if (previousIsQuiz && !fullyVisibleLogged) {
				// The flag is checked again inside the listener because it may fire after another
				// row's listener has already logged the event.
				row.setOnBindListener(new RowData.OnBindListener() {
					
					@Override
					public void onBind(View rowView) {
						if (!fullyVisibleLogged) {
							fullyVisibleLogged = true;
							AnalyticsFactory.getInstance().logEvent("quizGalleryCardFullyVisible");
						}
					}
				}); 
			}
			
			// If the row after a card is itself a quiz card, its partially visible listener
			// replaces the fully visible one set just above.
			if (row instanceof QuizGalleryRowData) {
				if (!cardCreatedLogged) {
					cardCreatedLogged = true;
					// Logged when the card is in the list passed here, before any bind.
					AnalyticsFactory.getInstance().logEvent("quizGalleryCardCreated");
				}
				if (!partiallyVisibleLogged) {
					row.setOnBindListener(new RowData.OnBindListener() {
						
						@Override
						public void onBind(View rowView) {
							if (!partiallyVisibleLogged) {
								partiallyVisibleLogged = true;
								AnalyticsFactory.getInstance().logEvent("quizGalleryCardPartiallyVisible");
							}
						}
					});
				}
				
				previousIsQuiz = true;
			} else {
				previousIsQuiz = false;
			}
		}
		
		
	}
	
}
