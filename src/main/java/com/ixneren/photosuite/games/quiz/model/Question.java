/*
 * Describes one quiz question and builds its multiple-choice list: getRandomAnswers mixes the
 * correct text with a random pick of distinct wrong ones, and isCorrectAnswer checks a chosen text
 * against that same correct text.
 */
package com.ixneren.photosuite.games.quiz.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;

/** A question: {"imageUrl", "wrongAnswers": [text, ...], "correctAnswer": {..}}. */
public class Question {
  private String imageUrl;
  private List<String> wrongAnswers;
  private CorrectAnswer correctAnswer;

  public String getImageUrl() {
    return imageUrl;
  }

  public CorrectAnswer getCorrectAnswer() {
    return correctAnswer;
  }

  /**
   * count answers in random order: the correct one and count - 1 distinct wrong ones picked at
   * random (fewer when the question has fewer).
   */
  public String[] getRandomAnswers(int count) {
    // Copying through a LinkedHashSet drops repeated wrong answers, so the same text can't appear
    // twice among the choices.
    List<String> wrong = new ArrayList<String>(new LinkedHashSet<String>(wrongAnswers));
    // A wrong answer equal to the correct text is removed, so the correct text is offered exactly
    // once.
    wrong.remove(correctAnswer.text);
    Collections.shuffle(wrong);
    // Takes the first count - 1 of the shuffled list: with count 4 and two wrong answers, min(3,
    // 2) = 2 are kept and three answers return. count must be at least 1, since 0 gives an end
    // index of -1, which subList rejects.
    List<String> answers = new ArrayList<String>(wrong.subList(0, Math.min(count - 1, wrong.size())));
    answers.add(correctAnswer.text);
    // Shuffled again so the correct answer, appended last, lands at a random position.
    Collections.shuffle(answers);
    return answers.toArray(new String[0]);
  }

  /**
   * Compares the exact text, case included; a null answer gives false.
   */
  public boolean isCorrectAnswer(String answer) {
    return correctAnswer.text.equals(answer);
  }
}
