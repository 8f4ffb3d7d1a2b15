/*
 * Lists the states a quiz question moves through, each with a one-character code that fromCode
 * maps back when state is restored.
 */
package com.ixneren.photosuite.quiz;

/** Where a question of a quiz stands; its code is one character, for saved state. */
public enum QuestionState {
  /**
   * Declaration order matters: QuizQuestionsBar picks each mark's colour by ordinal, so reordering
   * changes the colours, and a fifth constant would index past its four colours.
   */
  INACTIVE('i'),
  ACTIVE('a'),
  SOLVED('s'),
  WRONG_ANSWER('w');

  private final char code;

  QuestionState(char code) {
    this.code = code;
  }

  public char getCode() {
    return code;
  }

  /** The state of the code, or null. */
  public static QuestionState fromCode(char code) {
    // A linear scan of the four constants: 'w' yields WRONG_ANSWER, while a character no constant
    // has falls through to null.
    for (QuestionState state : values()) {
      if (state.code == code) {
        return state;
      }
    }
    return null;
  }
}
