/*
 * Holds one question's right answer as parsed data: its text, which Question compares and mixes in
 * with the wrong answers, and an image with the relative centre, scale and alpha the quiz screen
 * reads through the getters.
 */
package com.ixneren.photosuite.games.quiz.model;

/**
 * The right answer of a question: its text and the image that the quiz screen zooms into, at the
 * relative centre (centerX, centerY) by scale, drawn at alpha.
 */
public class CorrectAnswer {
  /**
   * Package-private and without a getter, so only classes of this package, such as Question, read
   * it.
   */
  String text;
  private String imageUrl;
  private float centerX;
  private float centerY;
  private float scale;
  private float alpha;

  public String getImageUrl() {
    return imageUrl;
  }

  public float getCenterX() {
    return centerX;
  }

  public float getCenterY() {
    return centerY;
  }

  public float getScale() {
    return scale;
  }

  public float getAlpha() {
    return alpha;
  }
}
