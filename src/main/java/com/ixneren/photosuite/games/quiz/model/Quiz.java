/*
 * Holds one quiz as parsed from quizzes.json: its id, a title keyed by language that
 * LocalizedString resolves for the device, and its list of questions.
 */
package com.ixneren.photosuite.games.quiz.model;

import java.util.List;

/** A quiz of quizzes.json: {"quizId", "title": {language: text}, "questions": [question, ...]}. */
public class Quiz {
  private String quizId;
  private LocalizedString title;
  private List<Question> questions;

  public String getQuizId() {
    return quizId;
  }

  public LocalizedString getTitle() {
    return title;
  }

  public List<Question> getQuestions() {
    return questions;
  }
}
