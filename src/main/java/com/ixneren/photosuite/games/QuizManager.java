package com.ixneren.photosuite.games;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.ixneren.common.IoUtil;
import com.ixneren.common.android.AnalyticsFactory;
import com.ixneren.common.android.Log;
import com.ixneren.common.android.RemoteConfigProviderFactory;
import com.ixneren.content.packs.ContentPacksManager;
import com.ixneren.photosuite.games.quiz.model.Quiz;
import com.ixneren.photosuite.quiz.model.Quizzes;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URI;

/**
 * The quizzes the app offers: quiz/quizzes.json on the content server that ContentPacksManager
 * names, {"quizzes": [quiz, ...]}, read once per process.
 */
public class QuizManager {
  private static final String TAG = "QuizManager";
  private static final int TIMEOUT_MS = 10000;
  private static final String COMPLETED = "completed_";
  private static QuizManager instance;
  private final Context context;
  private final String quizUrl;
  private boolean initialized;
  private volatile Quizzes quizzes = new Quizzes();

  private QuizManager(Context context) {
    this.context = context;
    quizUrl = ContentPacksManager.getInstance().getServerUrl() + "quiz/";
  }

  /** One per Application, as there is one Application per process. */
  public static synchronized QuizManager getInstance(Context context) {
    if (instance == null || instance.context != context.getApplicationContext()) {
      instance = new QuizManager(context.getApplicationContext());
    }
    return instance;
  }

  public static String[] getRemoteConfigDefaults() {
    return new String[0];
  }

  /**
   * Runs off the main thread, once per process: loads the quizzes while "show_quizzes" is "true".
   * A failed download or a broken file leaves none.
   */
  public synchronized void initialize(Context context) {
    if (initialized) {
      return;
    }
    initialized = true;
    if (!"true".equals(RemoteConfigProviderFactory.getInstance().getString("show_quizzes"))) {
      return;
    }
    String url = resolveUrl("quizzes.json");
    try {
      ByteArrayOutputStream answer = new ByteArrayOutputStream();
      IoUtil.download(url, answer, TIMEOUT_MS);
      Quizzes loaded = new Gson().fromJson(answer.toString("UTF-8"), Quizzes.class);
      if (loaded == null || loaded.getQuizzes() == null) {
        throw new IOException("No quizzes in " + url);
      }
      quizzes = loaded;
    } catch (IOException | JsonParseException e) {
      Log.error(TAG, "Failed loading the quizzes", e);
    }
  }

  /** The quiz with the id, or null. */
  public Quiz getQuiz(String quizId) {
    for (Quiz quiz : quizzes.getQuizzes()) {
      if (quiz.getQuizId().equals(quizId)) {
        return quiz;
      }
    }
    return null;
  }

  public boolean hasQuiz(String quizId) {
    return quizzes.containsQuizId(quizId);
  }

  /** Listed and not completed. */
  public boolean isQuizActive(String quizId) {
    return hasQuiz(quizId) && !getPrefs().getBoolean(COMPLETED + quizId, false);
  }

  /** The first active quiz, or null. */
  public Quiz getActiveQuiz() {
    for (Quiz quiz : quizzes.getQuizzes()) {
      if (isQuizActive(quiz.getQuizId())) {
        return quiz;
      }
    }
    return null;
  }

  public boolean hasNextQuiz() {
    return getNextQuiz() != null;
  }

  /** The quiz to offer after one: the first active one, or null. */
  public Quiz getNextQuiz() {
    return getActiveQuiz();
  }

  public void reportQuizStarted(String quizId) {
    AnalyticsFactory.getInstance().logEvent("quizStarted", quizId);
  }

  public void reportQuestionAnswered(String quizId, int question) {
    AnalyticsFactory.getInstance().logEvent("quizQuestionAnswered", quizId + "/" + question);
  }

  public void reportShare(String quizId, String channel) {
    AnalyticsFactory.getInstance().logEvent("quizShared", quizId + "/" + channel);
  }

  /** The quiz is no longer active from now on. */
  public void reportQuizCompleted(String quizId) {
    AnalyticsFactory.getInstance().logEvent("quizCompleted", quizId);
    getPrefs().edit().putBoolean(COMPLETED + quizId, true).apply();
  }

  private SharedPreferences getPrefs() {
    return context.getSharedPreferences("quizzes", Context.MODE_PRIVATE);
  }

  /** A path resolved against the server's quiz/ folder; a full URL stays as it is. */
  public String resolveUrl(String url) {
    return URI.create(quizUrl).resolve(url).toString();
  }
}
