/*
 * Drives QuizActivity and the main screen's quiz cards through whole plays, using the server and
 * quiz file that QuizzesTest sets up once per class. Tests start QuizActivity with the extra qid
 * and optionally sa. They treat the third answer view becoming visible as the sign that the
 * question's image arrived, then tap and advance the main looper's clock. Progress is read back
 * from the bundle onSaveInstanceState fills: "qs" holds the current question index and "as" a
 * string of one letter per question. Tests also read answerViews, quizImage, quiz and shareImage
 * directly, so these fields must stay reachable from this package.
 */
package com.ixneren.photosuite.quiz;

import static com.ixneren.photosuite.games.quiz.QuizzesTest.loadedManager;
import static com.ixneren.photosuite.games.quiz.QuizzesTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.facebook.applinks.AppLinkData;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixneren.common.android.AndroidUtil;
import com.ixneren.common.android.gallerygrid.ContentGridView;
import com.ixneren.facechanger.lib.MainActivity;
import com.ixneren.facechanger.lib.StartProgram;
import com.ixneren.photosuite.R;
import com.ixneren.photosuite.games.QuizManager;
import com.ixneren.photosuite.games.quiz.QuizDeepLinkHelper;
import com.ixneren.photosuite.games.quiz.QuizzesTest;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class QuizActivityTest {
  @BeforeClass
  public static void serveQuizzes() throws IOException {
    QuizzesTest.serveQuizzes();
  }

  @AfterClass
  public static void stopServer() {
    QuizzesTest.stopServer();
  }

  private static void idle(int ms) {
    // idleFor advances the main looper's clock by ms and runs whatever falls due in that time;
    // idle(0) runs only what is due now.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
  }

  private static ActivityController<QuizActivity> start(String quizId, int answer) {
    // Loads the quizzes first, so the activity can find the quiz named in qid.
    loadedManager();
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), QuizActivity.class).putExtra("qid", quizId);
    // A negative answer leaves the sa extra out entirely.
    if (answer >= 0) {
      intent.putExtra("sa", answer);
    }
    return Robolectric.buildActivity(QuizActivity.class, intent).setup();
  }

  private static void waitForAnswers(QuizActivity quiz) throws InterruptedException {
    // answerViews must hold at least three views; waitFor fails after 10 s if the third never
    // becomes visible.
    waitFor(() -> quiz.answerViews[2].getVisibility() == View.VISIBLE);
  }

  /** Waits for the question's image, taps a right or wrong answer and waits for what comes next. */
  private static void answer(QuizActivity quiz, boolean right) throws InterruptedException {
    waitForAnswers(quiz);
    for (TextView view : quiz.answerViews) {
      // Taps the first answer view whose correctness matches right. The question comes from the
      // saved qs index, so the choice follows the activity's own position.
      if (quiz.quiz.getQuestions().get(currentQuestion(quiz)).isCorrectAnswer(view.getText().toString()) == right) {
        view.performClick();
        break;
      }
    }
    // One second of looper time for whatever follows the tap.
    idle(1000);
  }

  private static Bundle saved(QuizActivity quiz) {
    Bundle state = new Bundle();
    quiz.onSaveInstanceState(state);
    return state;
  }

  private static int currentQuestion(QuizActivity quiz) {
    // getInt gives 0 when qs is missing.
    return saved(quiz).getInt("qs");
  }

  private static String text(QuizActivity quiz, int id) {
    return ((TextView) quiz.findViewById(id)).getText().toString();
  }

  private static List<String> texts(TextView[] views) {
    List<String> texts = new ArrayList<>();
    for (TextView view : views) {
      texts.add(view.getText().toString());
    }
    return texts;
  }

  @Test
  public void mainScreenCardAnswerTapStartsQuizThatReplaysItOnceAndEndsOnScore() throws Exception {
    QuizManager manager = loadedManager();
    List<String> events = FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication()).events;
    int tracked = events.size();
    ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup().visible();
    MainActivity main = controller.get();
    ContentGridView grid = main.findViewById(com.ixneren.android.common.lib.R.id.grid);
    for (int i = 0; i < 2; i++) {
      // Shown again, the rows are built and tracked anew; each event is logged once.
      controller.pause().resume();
      idle(0);
      StartProgram.layOut(main.getWindow().getDecorView());
    }
    // Keeps only the three card events, in order; across three showings, each must be logged
    // exactly once.
    List<String> logged = new ArrayList<>(events.subList(tracked, events.size()));
    logged.retainAll(List.of("quizGalleryCardCreated", "quizGalleryCardPartiallyVisible", "quizGalleryCardFullyVisible"));
    assertEquals(List.of("quizGalleryCardCreated", "quizGalleryCardPartiallyVisible", "quizGalleryCardFullyVisible"), logged);

    View card = grid.getChildAt(0);
    waitFor(() -> card.findViewById(com.ixneren.photosuite.lib.R.id.S).isEnabled());
    // Starts from R.id.S and switches to R.id.T or R.id.U when its text is the correct answer, so
    // right ends on the correct view, or on S when neither T nor U is correct.
    View right = card.findViewById(com.ixneren.photosuite.lib.R.id.S);
    for (int id : new int[] {com.ixneren.photosuite.lib.R.id.T, com.ixneren.photosuite.lib.R.id.U}) {
      if (manager.getQuiz("animals").getQuestions().get(0).isCorrectAnswer(((TextView) card.findViewById(id)).getText().toString())) {
        right = card.findViewById(id);
      }
    }
    right.performClick();
    Intent started = shadowOf(main).getNextStartedActivity();
    assertEquals(QuizActivity.class.getName(), started.getComponent().getClassName());
    assertEquals("animals", started.getStringExtra("qid"));
    int answerIndex = started.getIntExtra("sa", -1);
    // The sa extra indexes the ans array and must point at the tapped text.
    assertEquals(((TextView) right).getText().toString(), started.getStringArrayExtra("ans")[answerIndex]);

    // Pauses the main screen, as it would be while the quiz is shown over it.
    controller.pause();
    QuizActivity quiz = Robolectric.buildActivity(QuizActivity.class, started).setup().get();
    waitForAnswers(quiz);
    assertTrue(quiz.quizImage.getBitmap() != null);
    // The quiz shows the answers in the order the card passed in ans.
    assertEquals(List.of(started.getStringArrayExtra("ans")), texts(quiz.answerViews));
    idle(1200);
    // After 1200 ms of looper time the state string reads "sa".
    assertEquals("sa", saved(quiz).getString("as"));
    // One wrong answer on the second question gives 1 of 2, which scores as "Not bad!".
    answer(quiz, false);
    assertEquals(View.VISIBLE, quiz.findViewById(R.id.after_quiz).getVisibility());
    assertEquals("Your score: 1/2", text(quiz, R.id.score));
    assertEquals("Not bad!", text(quiz, R.id.score_description));

    // Back on the main screen, the finished quiz's card gives way to the next one.
    controller.resume();
    idle(0);
    StartProgram.layOut(main.getWindow().getDecorView());
    // The first card on the main screen is now the cities quiz.
    assertEquals("Cities", ((TextView) grid.getChildAt(0).findViewById(com.ixneren.photosuite.lib.R.id.Y)).getText().toString());
  }

  @Test
  public void appLinkOpensItsQuizAndDeferredLinkIsTakenOncePerInstall() {
    String link = QuizDeepLinkHelper.buildDeepLink(RuntimeEnvironment.getApplication(), loadedManager().getQuiz("cities"));
    // Gives the next MainActivity a deferred link to the cities quiz.
    AppLinkData.deferredTargetUri = Uri.parse(link);
    try {
      for (int i = 0; i < 2; i++) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent started = shadowOf(main).getNextStartedActivity();
        // Only the first main screen follows the deferred link; the second starts nothing.
        assertEquals(i == 0 ? "cities" : null, started == null ? null : started.getStringExtra("qid"));
      }
    } finally {
      AppLinkData.deferredTargetUri = null;
    }
    Bundle appLinkData = new Bundle();
    // A parameter without a value is passed over.
    appLinkData.putString("target_url", link.replace("quizId=cities", "ref&quizId=animals"));
    MainActivity main = Robolectric.buildActivity(MainActivity.class,
        new Intent().putExtra("al_applink_data", appLinkData)).setup().get();
    Intent started = shadowOf(main).getNextStartedActivity();
    assertEquals("animals", started.getStringExtra("qid"));
    // A link carries no sa extra.
    assertNull(started.getExtras().get("sa"));
    // QuizActivity must start from such an intent without a tapped answer.
    Robolectric.buildActivity(QuizActivity.class, started).setup();
  }

  @Test
  public void shareRowOpensShareDialogOfAnImageFileAndBackClosesItFirst() throws Exception {
    ComponentName app = new ComponentName("com.example.messenger", "com.example.messenger.Share");
    shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(app);
    IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
    filter.addDataType("image/*");
    shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(app, filter);
    QuizActivity quiz = start("cities", -1).get();
    for (int i = 0; i < 3; i++) {
      answer(quiz, true);
    }
    for (int i = 0; i < 2; i++) {
      if (i == 1) {
        // Without a rendered share image: the first question's downloaded image.
        quiz.shareImage = null;
      }
      quiz.findViewById(R.id.general_share_layout).performClick();
      // Item 0 of the dialog leads to the registered activity.
      shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
      Intent shared = shadowOf(quiz).getNextStartedActivity();
      assertEquals(app, shared.getComponent());
      // The stream URI must point to an existing file in both cases.
      assertTrue(new File(((Uri) shared.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).isFile());
    }
    quiz.findViewById(R.id.general_share_layout).performClick();
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    assertTrue(dialog.isShowing());
    // The first back press only closes the dialog; the second finishes the activity.
    quiz.onBackPressed();
    assertFalse(dialog.isShowing());
    assertFalse(quiz.isFinishing());
    quiz.onBackPressed();
    assertTrue(quiz.isFinishing());
  }

  @Test
  public void replayBeforeTheImageCountsNothing() throws Exception {
    CountDownLatch replayed = new CountDownLatch(1);
    AndroidUtil.runInBackground(() -> {
      try {
        replayed.await();
      } catch (InterruptedException e) {
        throw new IllegalStateException(e);
      }
    });
    // Starts animals with sa=0 while the latch keeps the image load waiting; the latch is released
    // after 1200 ms of looper time.
    QuizActivity quiz = start("animals", 0).get();
    idle(1200);
    replayed.countDown();
    waitForAnswers(quiz);
    idle(1200);
    // The state string reads "ai", unlike the "sa" seen when the image arrived first.
    assertEquals("ai", saved(quiz).getString("as"));
  }

  @Test
  public void unknownQuizFinishesAndFailedImageKeepsAnswersOffUntilATapRetries() throws Exception {
    // An unknown quiz id finishes the activity right away.
    assertTrue(start("dinosaurs", -1).get().isFinishing());

    QuizActivity quiz = start("ghosts", 0).get();
    // The failed download reaches the screen from the background: only then does a tap retry.
    waitFor(quiz.quizImage::isClickable);
    idle(1200);
    // Tapping an answer while the image has failed leaves the state "a" and hides that answer
    // view.
    quiz.answerViews[0].performClick();
    assertEquals("a", saved(quiz).getString("as"));
    assertEquals(View.INVISIBLE, quiz.answerViews[0].getVisibility());
    File served = new File(QuizzesTest.served, "quiz");
    // Copies of cat.png under the missing names let the retry succeed; they are deleted in
    // finally.
    Files.copy(new File(served, "cat.png").toPath(), new File(served, "missing.png").toPath());
    Files.copy(new File(served, "cat.png").toPath(), new File(served, "missing_in.png").toPath());
    try {
      // Tapping the image retries the download.
      quiz.quizImage.performClick();
      answer(quiz, true);
      // One right answer out of one.
      assertEquals("Your score: 1/1", text(quiz, R.id.score));
    } finally {
      new File(served, "missing.png").delete();
      new File(served, "missing_in.png").delete();
    }
  }

  @Test
  public void scoreBandsBadgeAndRetryFromQuestionOne() throws Exception {
    QuizActivity quiz = start("cities", -1).get();
    // Scores of 2, 3, 1 and 0 out of 3 map to the four descriptions in order, and only the perfect
    // play shows the badge.
    boolean[][] plays = {{true, true, false}, {true, true, true}, {false, true, false}, {false, false, false}};
    String[] descriptions = {"Great job!", "Perfect!", "Not bad!", "Better luck next time!"};
    for (int play = 0; play < plays.length; play++) {
      if (play > 0) {
        // Retry hides the results and resets the state string to "aii".
        quiz.findViewById(R.id.quiz_retry).performClick();
        assertEquals(View.GONE, quiz.findViewById(R.id.after_quiz).getVisibility());
        assertEquals("aii", saved(quiz).getString("as"));
      }
      for (boolean right : plays[play]) {
        answer(quiz, right);
      }
      assertEquals(descriptions[play], text(quiz, R.id.score_description));
      assertEquals(play == 1 ? View.VISIBLE : View.GONE, quiz.findViewById(R.id.score_badge).getVisibility());
    }
  }

  @Test
  public void recreationKeepsQuestionStatesAndAnswers() throws Exception {
    ActivityController<QuizActivity> controller = start("animals", -1);
    answer(controller.get(), true);
    waitForAnswers(controller.get());
    List<String> answers = texts(controller.get().answerViews);
    // After recreation the question index (1), the state string and the answer texts are
    // unchanged.
    controller.recreate();
    Bundle state = saved(controller.get());
    assertEquals(1, state.getInt("qs"));
    assertEquals("sa", state.getString("as"));
    assertEquals(answers, texts(controller.get().answerViews));
  }

  @Test
  public void completedQuizGivesWayToTheNextWhoseTeaserAnswerStartsIt() throws Exception {
    QuizActivity quiz = start("animals", -1).get();
    answer(quiz, true);
    answer(quiz, true);
    QuizManager manager = QuizManager.getInstance(quiz);
    // Once animals is completed it is no longer active, and cities becomes the active quiz.
    assertEquals("cities", manager.getActiveQuiz().getQuizId());
    assertFalse(manager.isQuizActive("animals"));

    View next = quiz.findViewById(R.id.next_quiz);
    assertEquals(View.VISIBLE, next.getVisibility());
    assertEquals("Cities", ((TextView) next.findViewById(R.id.quiz_title)).getText().toString());
    // The teaser's answers are tapped only after its image has loaded.
    waitFor(() -> ((com.ixneren.photosuite.games.quiz.QuizImageView) next.findViewById(R.id.quiz_image)).getBitmap() != null);
    String tapped = ((TextView) next.findViewById(R.id.quiz_answer_1)).getText().toString();
    next.findViewById(R.id.quiz_answer_1).performClick();
    waitForAnswers(quiz);
    assertEquals("cities", quiz.quiz.getQuizId());
    // The text tapped on the teaser's R.id.quiz_answer_1 reappears in answerViews[1] of the cities
    // quiz.
    assertEquals(tapped, quiz.answerViews[1].getText().toString());
    idle(1200);
    Bundle state = saved(quiz);
    // The first letter depends on whether the tapped teaser answer was correct: "sai" if so, "wai"
    // if not.
    assertEquals(quiz.quiz.getQuestions().get(0).isCorrectAnswer(tapped) ? "sai" : "wai", state.getString("as"));
  }
}
