package com.ixneren.photosuite.games;

import android.content.Context;

/** The quizzes the app offers. */
public class QuizManager {
  private static QuizManager instance;
  private final Context context;
  private boolean initialized;

  private QuizManager(Context context) {
    this.context = context;
  }

  public static synchronized QuizManager getInstance(Context context) {
    if (instance == null) {
      instance = new QuizManager(context.getApplicationContext());
    }
    return instance;
  }

  public static String[] getRemoteConfigDefaults() {
    return new String[0];
  }

  /** Runs off the main thread, once per process. */
  public synchronized void initialize(Context context) {
    initialized = true;
  }
}
