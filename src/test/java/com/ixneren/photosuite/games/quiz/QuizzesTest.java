/*
 * Tests how quizzes are loaded, how their images are cached and how the main screen's quiz cards
 * behave, against a ContentServer that serves a temporary folder. serveQuizzes writes
 * quiz/quizzes.json and six blank PNGs once per class. served, serveQuizzes, stopServer, waitFor
 * and loadedManager are public and static so QuizActivityTest can reuse the same setup. Several
 * tests block AndroidUtil.runInBackground with a latch, which holds back the image loads until the
 * screen's first state has been checked.
 */
package com.ixneren.photosuite.games.quiz;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.content.ContextWrapper;
import android.view.View;
import android.widget.TextView;

import com.ixneren.common.android.AndroidUtil;
import com.ixneren.common.android.IxnerenApplication;
import com.ixneren.common.android.gallerygrid.ContentGridView;
import com.ixneren.facechanger.lib.MainActivity;
import com.ixneren.facechanger.lib.StartProgram;
import com.ixneren.photosuite.games.QuizManager;
import com.ixneren.photosuite.games.quiz.model.Question;
import com.ixneren.photosuite.games.quiz.model.Quiz;
import com.ixneren.photosuite.lib.R;
import com.ixneren.server.ContentServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class QuizzesTest {
  /**
   * Written with single quotes; serveQuizzes turns every ' into " before saving, so no text may
   * contain an apostrophe. In animals, the cat question lists Dog twice as a wrong answer. All
   * three cities questions use paris.png, with Paris, Rome and Oslo correct in turn. The ghosts
   * image "missing" is never written, so its loads fail.
   */
  private static final String QUIZZES = "{'quizzes':["
      + "{'quizId':'animals','title':{'en':'Animals','de':'Tiere'},'questions':["
      + question("cat", "Cat", "Dog", "Cow", "Dog") + "," + question("cow", "Cow", "Pig", "Horse") + "]},"
      + "{'quizId':'cities','title':{'en':'Cities'},'questions':[" + question("paris", "Paris", "Rome", "Oslo")
      + "," + question("paris", "Rome", "Paris", "Oslo") + "," + question("paris", "Oslo", "Rome", "Paris") + "]},"
      + "{'quizId':'ghosts','title':{'en':'Ghosts'},'questions':[" + question("missing", "C", "A", "B") + "]}]}";
  public static File served;
  private static ContentServer server;

  /** A question of the image NAME.png whose correct answer's image is NAME_in.png. */
  private static String question(String image, String answer, String... wrong) {
    // For example, question("cow", "Cow", "Pig", "Horse") gives imageUrl cow.png, wrongAnswers Pig
    // and Horse, and a correct answer Cow whose imageUrl is cow_in.png. centerX, centerY, scale
    // and alpha are the same for every question.
    return "{'imageUrl':'" + image + ".png','wrongAnswers':['" + String.join("','", wrong)
        + "'],'correctAnswer':{'text':'" + answer + "','imageUrl':'" + image
        + "_in.png','centerX':0.5,'centerY':0.4,'scale':3,'alpha':0.8}}";
  }

  /** Serves quiz/quizzes.json (animals of two questions, cities of three, ghosts without images) and its images. */
  @BeforeClass
  public static void serveQuizzes() throws IOException {
    // Public so QuizActivityTest can add and remove files in its quiz folder.
    served = Files.createTempDirectory("served").toFile();
    File quiz = new File(served, "quiz");
    quiz.mkdirs();
    Files.write(new File(quiz, "quizzes.json").toPath(),
        QUIZZES.replace('\'', '"').getBytes(StandardCharsets.UTF_8));
    // missing.png and missing_in.png are left out on purpose, for the ghosts quiz.
    for (String name : new String[] {"cat", "cat_in", "cow", "cow_in", "paris", "paris_in"}) {
      // Blank 8x6 RGB images; the cache test later compares their bytes with the cached copies.
      ImageIO.write(new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB), "png", new File(quiz, name + ".png"));
    }
    server = ContentServer.start(served);
  }

  @AfterClass
  public static void stopServer() {
    server.stop();
  }

  /** Idles the main looper until the condition holds (10 s at most). */
  public static void waitFor(BooleanSupplier condition) throws InterruptedException {
    // Checks the condition before each sleep, so it returns at once when the condition already
    // holds. The final assertTrue fails the test if 10 s pass without it.
    for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean() && System.currentTimeMillis() < end; ) {
      Thread.sleep(20);
      ShadowLooper.idleMainLooper();
    }
    assertTrue(condition.getAsBoolean());
  }

  /** The app's quiz manager, quizzes loaded. */
  public static QuizManager loadedManager() {
    Context app = RuntimeEnvironment.getApplication();
    // The manager held for the application context; after StartProgram.launch, the app's splash
    // has filled this same manager, as splashLoadsTheServedQuizzes checks.
    QuizManager manager = QuizManager.getInstance(app);
    manager.initialize(app);
    return manager;
  }

  /** A quiz manager of its own, as in a new process. */
  private static QuizManager newManager() {
    // The wrapper returns itself as the application context, which is what gives getInstance a
    // manager separate from the app's.
    return QuizManager.getInstance(new ContextWrapper(RuntimeEnvironment.getApplication()) {
      @Override
      public Context getApplicationContext() {
        return this;
      }
    });
  }

  @Test
  public void splashLoadsTheServedQuizzes() throws Exception {
    StartProgram.launch();

    QuizManager manager = QuizManager.getInstance(RuntimeEnvironment.getApplication());
    // animals, the first quiz in the file, is the active one.
    assertEquals("animals", manager.getActiveQuiz().getQuizId());
    assertEquals("Cities", manager.getQuiz("cities").getTitle().getCurrentLocaleString());
    // ghosts counts as active even though its images are missing.
    assertTrue(manager.isQuizActive("ghosts"));
    assertNull(manager.getQuiz("dinosaurs"));
    // A relative URL resolves under quiz/ on the server; an absolute URL comes back unchanged.
    assertEquals(server.getUrl() + "quiz/img/a.png", manager.resolveUrl("img/a.png"));
    assertEquals("https://cdn.example/a.png", manager.resolveUrl("https://cdn.example/a.png"));
  }

  @Test
  public void missingBrokenOrSwitchedOffQuizFileLeavesNoQuiz() throws Exception {
    File quizzes = new File(served, "quiz/quizzes.json");
    // Kept so the file can be restored in finally for later tests, even if an assertion fails.
    byte[] original = Files.readAllBytes(quizzes.toPath());
    try {
      quizzes.delete();
      // With no file, the app still reaches MainActivity, just with no active quiz.
      assertTrue(StartProgram.launch() instanceof MainActivity);
      assertNull(QuizManager.getInstance(RuntimeEnvironment.getApplication()).getActiveQuiz());

      // Truncated JSON: a manager initialized from it must end up with no active quiz rather than
      // throwing.
      Files.write(quizzes.toPath(), "{\"quizzes\":[{".getBytes());
      QuizManager broken = newManager();
      broken.initialize(RuntimeEnvironment.getApplication());
      assertNull(broken.getActiveQuiz());
    } finally {
      Files.write(quizzes.toPath(), original);
    }
    // Sets the remote config default show_quizzes to false; a new manager then loads no active
    // quiz even though the restored file is valid.
    IxnerenApplication.init(RuntimeEnvironment.getApplication(), new IxnerenApplication.Features.Builder()
        .setRemoteConfigDefaults(new String[] {"show_quizzes", "false"}).build());
    QuizManager off = newManager();
    off.initialize(RuntimeEnvironment.getApplication());
    assertNull(off.getActiveQuiz());
  }

  @Test
  public void questionsShuffleDistinctAnswersAndTitlesFallBackToEnglish() {
    Quiz animals = loadedManager().getQuiz("animals");
    Question question = animals.getQuestions().get(0);
    // Ten draws, so a shuffle that sometimes repeats or drops an answer is caught. Each draw must
    // be the three distinct texts, even though Dog is listed twice in the file.
    for (int i = 0; i < 10; i++) {
      assertEquals(new HashSet<>(Arrays.asList("Cat", "Dog", "Cow")),
          new HashSet<>(Arrays.asList(question.getRandomAnswers(3))));
    }
    assertEquals(2, question.getRandomAnswers(2).length);
    // With only two answers asked for, the correct one must still be among them.
    assertTrue(Arrays.asList(question.getRandomAnswers(2)).contains("Cat"));
    assertTrue(question.isCorrectAnswer("Cat"));
    assertFalse(question.isCorrectAnswer("Dog"));
    // Locale.setDefault changes the whole JVM, so the old default is put back in finally.
    Locale locale = Locale.getDefault();
    try {
      Locale.setDefault(Locale.GERMAN);
      assertEquals("Tiere", animals.getTitle().getCurrentLocaleString());
      Locale.setDefault(Locale.FRENCH);
      // The file has no French title, so the English one is used.
      assertEquals("Animals", animals.getTitle().getCurrentLocaleString());
    } finally {
      Locale.setDefault(locale);
    }
  }

  @Test
  public void loadAllImagesCachesBothImagesAndReportsFailedUrls() throws Exception {
    QuizManager manager = loadedManager();
    QuizImageLoader loader = new QuizImageLoader(RuntimeEnvironment.getApplication());
    final List<String> paths = new ArrayList<>();
    QuizImageLoader.OnImageLoadListener listener = new QuizImageLoader.OnImageLoadListener() {
      @Override
      public void onImagesLoaded(String filePath, String innerFilePath) {
        paths.add(filePath);
        paths.add(innerFilePath);
      }

      @Override
      public void onImagesFailed(List<String> failedUrls) {
        paths.addAll(failedUrls);
      }
    };
    File cat = new File(served, "quiz/cat.png");
    File quizCache = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "quiz");
    loader.loadAllImages(manager.getQuiz("animals"), 0, listener);
    // A successful load adds two paths in one call: the question image, then the correct answer's
    // image.
    waitFor(() -> paths.size() == 2);
    assertArrayEquals(Files.readAllBytes(cat.toPath()), Files.readAllBytes(new File(paths.get(0)).toPath()));
    assertArrayEquals(Files.readAllBytes(new File(served, "quiz/cat_in.png").toPath()),
        Files.readAllBytes(new File(paths.get(1)).toPath()));
    // The cache holds exactly those two files.
    assertEquals(2, quizCache.list().length);

    // Cached: the server's copy is no longer needed.
    File away = new File(served, "cat.png.away");
    // Renaming cat.png away makes the server unable to supply it, so the second load can only
    // succeed from the cache and must report the same two paths.
    assertTrue(cat.renameTo(away));
    try {
      loader.loadAllImages(manager.getQuiz("animals"), 0, listener);
      waitFor(() -> paths.size() == 4);
      assertEquals(paths.subList(0, 2), paths.subList(2, 4));
    } finally {
      away.renameTo(cat);
    }

    // For ghosts, onImagesFailed receives both resolved URLs: the question image first, then the
    // answer image.
    loader.loadAllImages(manager.getQuiz("ghosts"), 0, listener);
    waitFor(() -> paths.size() == 6);
    assertEquals(Arrays.asList(manager.resolveUrl("missing.png"), manager.resolveUrl("missing_in.png")),
        paths.subList(4, 6));
    // Failed loads add nothing to the cache.
    assertEquals(2, quizCache.list().length);
  }

  @Test
  @GraphicsMode(GraphicsMode.Mode.NATIVE)
  public void cardEnablesAnswersOnceItsImageLoadsAndHandsOnAnswerTaps() throws Exception {
    QuizManager manager = loadedManager();
    // The loads wait behind this in the background queue until the answers were seen off.
    CountDownLatch answersSeen = new CountDownLatch(1);
    AndroidUtil.runInBackground(() -> {
      try {
        answersSeen.await();
      } catch (InterruptedException e) {
        // Rethrown unchecked because a Runnable cannot throw InterruptedException.
        throw new IllegalStateException(e);
      }
    });
    MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
    final String[] answers = {"Dog", "Cat", "Cow"};
    // The answers in display order; index 1, Cat, is the correct one for the cat question.
    QuizGalleryRowData card = new QuizGalleryRowData(manager.getQuiz("animals"), 0, answers);
    final List<Object> taps = new ArrayList<>();
    // Each tap records the answer index and whether it was correct.
    card.setAnswerClickListener((sharedView, buttonView, index, correct) -> {
      taps.add(index);
      taps.add(correct);
    });
    QuizGalleryRowData ghostCard = new QuizGalleryRowData(manager.getQuiz("ghosts"), 0, new String[] {"A", "B", "C"});
    ContentGridView grid = main.findViewById(com.ixneren.android.common.lib.R.id.grid);
    grid.setRows(Arrays.asList(card, ghostCard));
    // Rows are bound once the looper idles, and layOut then gives the grid its children at the
    // test screen size.
    ShadowLooper.idleMainLooper();
    StartProgram.layOut(main.getWindow().getDecorView());
    final View cardView = grid.getChildAt(0);
    View ghostView = grid.getChildAt(1);

    // R.id.Y on the first card shows the quiz title. R.id.T stays disabled while the latch holds
    // the image load back.
    assertEquals("Animals", ((TextView) cardView.findViewById(R.id.Y)).getText().toString());
    assertFalse(cardView.findViewById(R.id.T).isEnabled());
    answersSeen.countDown();
    // Releasing the latch lets the load finish, after which R.id.T becomes enabled.
    waitFor(() -> cardView.findViewById(R.id.T).isEnabled());
    // R.id.T carries answers[1], Cat, and R.id.U carries answers[2], Cow, so the two taps record 1
    // and true, then 2 and false.
    assertEquals("Cat", ((TextView) cardView.findViewById(R.id.T)).getText().toString());
    cardView.findViewById(R.id.T).performClick();
    cardView.findViewById(R.id.U).performClick();
    assertEquals(Arrays.asList(1, true, 2, false), taps);

    // The downloads run one after another: this runs after the failed one.
    AtomicBoolean loadsDone = new AtomicBoolean();
    AndroidUtil.runInBackground(() -> loadsDone.set(true));
    waitFor(loadsDone::get);
    // Delivers what the failed load posted to the main thread.
    ShadowLooper.idleMainLooper();
    // After its load failed, the ghosts card's R.id.S stays disabled.
    assertFalse(ghostView.findViewById(R.id.S).isEnabled());
    // Its image shows the failure.
    View ghostImage = ghostView.findViewById(R.id.W);
    // Uses the view's laid-out size; createBitmap throws if either size is zero.
    Bitmap shown = Bitmap.createBitmap(ghostImage.getWidth(), ghostImage.getHeight(), Bitmap.Config.ARGB_8888);
    ghostImage.draw(new Canvas(shown));
    assertEquals(Color.LTGRAY, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
  }
}
