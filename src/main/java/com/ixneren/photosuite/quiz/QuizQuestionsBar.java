/*
 * Draws a row of equally spaced circles, one per QuestionState, picking each colour by the state's
 * ordinal. setQuestions copies the array and requests a redraw, and onDraw works out spacing and
 * size from the view's current width and height.
 */
package com.ixneren.photosuite.quiz;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A quiz's progress: one round mark per question, side by side, grey when not reached, blue for
 * the current one, green when solved, red when answered wrong.
 */
public class QuizQuestionsBar extends View {
  /**
   * Indexed by QuestionState ordinal, so its order must follow INACTIVE, ACTIVE, SOLVED,
   * WRONG_ANSWER.
   */
  private static final int[] COLORS = {Color.LTGRAY, 0xFF2196F3, 0xFF4CAF50, 0xFFF44336};
  private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
  /**
   * Empty until setQuestions is called, so the bar draws nothing at first.
   */
  private QuestionState[] questions = new QuestionState[0];

  public QuizQuestionsBar(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void setQuestions(QuestionState[] questions) {
    // Cloned so that later changes the caller makes to its array don't show until setQuestions is
    // called again.
    this.questions = questions.clone();
    invalidate();
  }

  @Override
  protected void onDraw(Canvas canvas) {
    // Each question gets an equal slot, and the max keeps the divisor at least 1 when there are no
    // questions; width 400 with four questions gives slots of 100.
    float step = (float) getWidth() / Math.max(questions.length, 1);
    // The radius is 35% of the smaller of slot width and height, leaving a gap between marks: a
    // slot of 100 and a height of 60 give 21.
    float radius = Math.min(step, getHeight()) * 0.35f;
    for (int i = 0; i < questions.length; i++) {
      paint.setColor(COLORS[questions[i].ordinal()]);
      // Each mark is centred in its slot, at 50, 150, 250 and 350 for those slots, and vertically
      // in the middle.
      canvas.drawCircle(step * (i + 0.5f), getHeight() / 2f, radius, paint);
    }
  }
}
