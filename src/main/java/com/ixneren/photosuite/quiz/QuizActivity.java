/*
 * Runs one picture quiz at a time: each question shows an image and three shuffled answer buttons,
 * a tap scores the answer, zooms the image toward the correct answer's region and moves on after a
 * delay, and after the last question a score panel with share buttons and a preview of another
 * quiz slides in. Question progress lives in questionStates, solvedCount, currentQuestion and
 * answers, which onSaveInstanceState writes and onCreate reads back after the views are rebuilt.
 * Images arrive through QuizImageLoader callbacks, which turn the answer buttons back on, while
 * two worker threads decode the zoom overlay and render the shareable picture into fields read
 * later on the UI thread. Tapping an answer on the next-quiz preview swaps that quiz in, restarts
 * it and replays the tap.
 */
package com.ixneren.photosuite.quiz;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityOptionsCompat;

import com.facebook.share.model.AppInviteContent;
import com.facebook.share.widget.AppInviteDialog;
import com.google.android.gms.appinvite.AppInviteInvitation;
import com.ixneren.common.android.AndroidUtil;
import com.ixneren.common.android.AnalyticsFactory;
import com.ixneren.common.android.BitmapHelper;
import com.ixneren.common.android.HandledExceptionLoggerFactory;
import com.ixneren.common.android.HorizontalAlignment;
import com.ixneren.common.android.Log;
import com.ixneren.common.android.MultipleUrlsDownloader;
import com.ixneren.common.android.ShareDialog;
import com.ixneren.common.android.ShareType;
import com.ixneren.common.android.TextDrawUtil;
import com.ixneren.common.android.VerticalAlignment;
import com.ixneren.common.android.audio.SoundPlayer;
import com.ixneren.photosuite.R;
import com.ixneren.photosuite.games.QuizManager;
import com.ixneren.photosuite.games.quiz.QuizDeepLinkHelper;
import com.ixneren.photosuite.games.quiz.QuizImageLoader;
import com.ixneren.photosuite.games.quiz.QuizImageView;
import com.ixneren.photosuite.games.quiz.model.CorrectAnswer;
import com.ixneren.photosuite.games.quiz.model.Question;
import com.ixneren.photosuite.games.quiz.model.Quiz;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * answerViews, nextAnswerViews and the answers arrays are index-aligned with three entries each,
 * so an answer index i names both a button and the text it shows.
 */
public class QuizActivity extends AppCompatActivity {
    public static final String TAG = QuizActivity.class.getSimpleName();

    /**
     * Intent extra keys, read in onCreate only when there is no saved state; the selected-answer
     * extra is optional, and when it is absent the default -1 means there is no tap to replay.
     */
    private static final String EXTRA_QUIZ_ID = "qid";
    private static final String EXTRA_ANSWERS = "ans";
    private static final String EXTRA_SELECTED_ANSWER = "sa";

    /**
     * Saved-state keys; STATE_END records whether the score panel was showing, so onCreate can
     * call showScore again after recreation.
     */
    private static final String STATE_QUESTION_STATES = "as";
    private static final String STATE_QUESTION = "qs";
    private static final String STATE_QUIZ_ID = "qz";
    private static final String STATE_NEXT_QUIZ_ID = "nid";
    private static final String STATE_ANSWERS = "ans";
    private static final String STATE_END = "end";


    /**
     * The quiz being played; showNextQuiz replaces it with nextQuiz, and every report to
     * QuizManager uses its id.
     */
    Quiz quiz;
    /**
     * Quiz offered on the score panel; kept across recreation via STATE_NEXT_QUIZ_ID and cleared
     * once it becomes the current quiz.
     */
    private Quiz nextQuiz;
    /**
     * Index into quiz.getQuestions() of the question on screen, set by showQuestion and read by
     * answerSelected and advanceToNextQuestion.
     */
    private int currentQuestion = 0;
    View quizView;
    private ScrollView afterQuizView;
    private QuizQuestionsBar questionsBar;
    QuizImageView quizImage;
    private TextView quizTitle;
    TextView[] answerViews = new TextView[3];
    /**
     * Texts shown on answerViews in the same order; answerSelected checks answers[index] against
     * the question, so this array must match the button texts.
     */
    private String[] answers;
    private TextView[] nextAnswerViews = new TextView[3];
    private String[] nextAnswers;

    /**
     * One state per question, reset to INACTIVE on each start and handed to questionsBar; saved as
     * one code character per entry.
     */
    private QuestionState[] questionStates;
    /**
     * Number of SOLVED questions for the score; reset by startQuiz and recounted from the saved
     * states on restore.
     */
    private int solvedCount;

    /**
     * Checked by answerSelected; false while the image loads, after a load failure and between a
     * tap and the next question, so a double tap is scored only once.
     */
    boolean answersEnabled = true;
    /**
     * Created on the activity's thread; the delayed answer replays and question advances run
     * through it on that thread.
     */
    Handler handler = new Handler();
    private int answerBackground;

    /**
     * Correct-answer overlay decoded on a worker thread; null until decoding ends, and passed to
     * animateZoom as it stands at tap time.
     */
    Bitmap loadedBitmap;

    private QuizImageLoader imageLoader;

    private SoundPlayer sounds;

    private Toolbar toolbar;

    QuizImageView nextQuizImage;
    private TextView nextQuizTitle;

    private ShareDialog shareDialog;
    /**
     * Composite picture from renderShareImage; null until the first render ends, after which
     * shareWith writes it out instead of the raw question image.
     */
    Bitmap shareImage;

    /**
     * Starts the quiz for a result. answers are the texts the caller already shows, and an
     * answerIndex of zero or more is a tap to replay once the screen is up; with a non-null
     * imageView on Jelly Bean or later, that view becomes a shared-element transition named
     * quizImage.
     */
    public static void launch(Activity fromActivity, String quizId, String[] answers, int answerIndex,
                              View imageView, int requestCode) {
        Intent intent = new Intent(fromActivity, QuizActivity.class);
        intent.putExtra(EXTRA_QUIZ_ID, quizId);
        intent.putExtra(EXTRA_ANSWERS, answers);

        // A negative index leaves the extra out, so onCreate falls back to -1.
        if (answerIndex >= 0) {
            intent.putExtra(EXTRA_SELECTED_ANSWER, answerIndex);
        }

        if (imageView != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(fromActivity, imageView, "quizImage");
            fromActivity.startActivityForResult(intent, requestCode, options.toBundle());
        } else {
            fromActivity.startActivityForResult(intent, requestCode);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.photosuite_quiz_activity);
        // Loads the three clips so that playSound can refer to them by their raw resource ids.
        sounds = new SoundPlayer(this, new int[] {
                R.raw.quiz_complete,
                R.raw.quiz_correct,
                R.raw.quiz_wrong
        }, 1);

        boolean end = false;
        int answerSelected = -1;
        String quizId = null;
        String nextQuizId = null;
        String[] answers = null;
        String states = null;

        Bundle extras = getIntent().getExtras();

        // Saved state takes priority over the launching intent, so a recreated activity resumes
        // where it was; answerSelected stays -1 in that branch, so the launch tap is not replayed.
        if (savedInstanceState != null) {
            quizId = savedInstanceState.getString(STATE_QUIZ_ID);
            nextQuizId = savedInstanceState.getString(STATE_NEXT_QUIZ_ID);
            currentQuestion = savedInstanceState.getInt(STATE_QUESTION);
            answers = savedInstanceState.getStringArray(STATE_ANSWERS);
            states = savedInstanceState.getString(STATE_QUESTION_STATES);
            end = savedInstanceState.getBoolean(STATE_END);
        } else if (extras != null) {
            quizId = extras.getString(EXTRA_QUIZ_ID);
            answers = extras.getStringArray(EXTRA_ANSWERS);
            answerSelected = extras.getInt(EXTRA_SELECTED_ANSWER, -1);
        }

        // quizId is still null when neither source supplied one; whatever QuizManager returns
        // decides, and a null quiz ends the activity.
        quiz = QuizManager.getInstance(this).getQuiz(quizId);

        // finish() does not stop onCreate, so the return is what keeps the view setup below from
        // running without a quiz.
        if (quiz == null) {
            String msg = "No such quiz: "+quizId;
            Log.e(TAG, msg);
            finish();
            HandledExceptionLoggerFactory.getLogger().logException(new IllegalArgumentException(msg));
            return;
        }


        // hasQuiz is checked first, so a saved next-quiz id that no longer resolves leaves
        // nextQuiz null and showScore can pick another one.
        if (nextQuizId != null && QuizManager.getInstance(this).hasQuiz(nextQuizId)) {
            nextQuiz = QuizManager.getInstance(this).getQuiz(nextQuizId);
        }

        imageLoader = new QuizImageLoader(this);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Kept so that showQuestion can restore the plain background after a button was coloured
        // correct or wrong.
        answerBackground = R.drawable.photosuite_background_quiz_answer;

        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        quizView = findViewById(R.id.quiz);
        afterQuizView = findViewById(R.id.after_quiz);
        questionsBar = findViewById(R.id.questions_bar);

        View mainQuiz = findViewById(R.id.main_quiz);
        quizImage = mainQuiz.findViewById(R.id.quiz_image);
        quizTitle = mainQuiz.findViewById(R.id.quiz_title);

        answerViews[0] = mainQuiz.findViewById(R.id.quiz_answer_0);
        answerViews[1] = mainQuiz.findViewById(R.id.quiz_answer_1);
        answerViews[2] = mainQuiz.findViewById(R.id.quiz_answer_2);
        for (int i = 0; i < answerViews.length; i++) {
            answerViews[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onAnswerViewClick(v);
                }
            });
        }

        findViewById(R.id.quiz_retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsFactory.getInstance().logEvent("quizRetryClick", quiz.getQuizId());
                retryQuiz();
            }
        });


        setupShareButtons();

        // startQuiz rebuilds questionStates as INACTIVE and draws new random answers for
        // currentQuestion, so the saved answers and states must be applied after it; the reverse
        // order would overwrite them.
        startQuiz(currentQuestion, null);

        // Restored or launched texts replace the freshly shuffled ones, so the buttons show what
        // the user saw before, such as the list the launching screen was tapped on.
        if (answers != null && answers.length > 0) {
            this.answers = answers;
            showAnswerTexts();
        }

        // Each character decodes one question in order; the string cannot be longer than the
        // number of questions, because questionStates was sized from the quiz, and the saved code
        // overwrites the ACTIVE mark that showQuestion just set.
        if (states != null) {
            solvedCount = 0;
            for (int i = 0; i < states.length(); i++) {
                questionStates[i] = QuestionState.fromCode(states.charAt(i));
                if (questionStates[i] == QuestionState.SOLVED) {
                    solvedCount++;
                }
            }
        }

        // Restores the score panel if it was showing; this path does not report a completion
        // again.
        if (end) {
            showScore();
        }

        // this.answers is always set here, either by showQuestion or by the restored array. The
        // tap is replayed 300 ms later, but answerSelected ignores it while answersEnabled is
        // false, so the replay is dropped if the image has not loaded by then.
        if (answerSelected >= 0 && answerSelected < this.answers.length) {
            final int selectedAnswer = answerSelected;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    answerSelected(selectedAnswer);
                }
            }, 300);
        }
    }

    /**
     * Wires the share targets on the score panel: a preferred messaging app, a Google Play
     * services invitation, a Facebook invite and a generic share dialog. Each optional row is
     * hidden when its app lookup fails.
     */
    private void setupShareButtons() {
        final PackageManager pm = getPackageManager();

        View preferredShareAppLayout = findViewById(R.id.preferred_share_app_layout);
        final ApplicationInfo preferredAppInfo = findPreferredShareApp();
        if (preferredAppInfo == null) {
            preferredShareAppLayout.setVisibility(View.GONE);
        } else {
            ImageView iconView = preferredShareAppLayout.findViewById(R.id.app_icon_preferred_share_app);
            TextView labelView = preferredShareAppLayout.findViewById(R.id.app_label_preferred_share_app);

            iconView.setImageDrawable(preferredAppInfo.loadIcon(pm));
            labelView.setText(preferredAppInfo.loadLabel(pm));
            preferredShareAppLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareWith(preferredAppInfo);
                }
            });
        }


        View googleInviteLayout = findViewById(R.id.google_invite_layout);
        // The Google invite row is hidden for one fixed application package, whatever apps are
        // installed.
        if (getPackageName().equals("com.ixneren.facechanger")) {
            googleInviteLayout.setVisibility(View.GONE);
        } else {

            try {
                // This lookup only supplies the row's icon and label; a NameNotFoundException
                // hides the row instead.
                ApplicationInfo gmailInfo = getPackageManager().getApplicationInfo("com.google.android.gm", 0);

                ImageView iconView = findViewById(R.id.google_invite_icon);
                iconView.setImageDrawable(gmailInfo.loadIcon(pm));

                TextView labelView = findViewById(R.id.google_invite_name);
                labelView.setText(gmailInfo.loadLabel(pm));

                googleInviteLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sendGmsAppInvite();
                    }
                });
            } catch (PackageManager.NameNotFoundException nfe) {
                googleInviteLayout.setVisibility(View.GONE);

            }
        }


        View fbInviteLayout = findViewById(R.id.fb_invite_layout);
        try {
            // Same pattern as the Google row: the installed app gives the icon and label, and a
            // missing package hides the row.
            ApplicationInfo fbInfo = getPackageManager().getApplicationInfo("com.facebook.katana", 0);

            ImageView iconView = findViewById(R.id.fb_share_icon);
            iconView.setImageDrawable(fbInfo.loadIcon(pm));

            TextView labelView = findViewById(R.id.fb_share_name);
            labelView.setText(fbInfo.loadLabel(pm));

            fbInviteLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendFbAppInvite();
                }
            });
        } catch (PackageManager.NameNotFoundException nfe) {
            fbInviteLayout.setVisibility(View.GONE);
        }

        // null tells shareWith to open the chooser dialog instead of targeting one package.
        findViewById(R.id.general_share_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareWith(null);
            }
        });


    }

    /**
     * Shares one image plus a store link that carries the quiz id as referrer. With an appInfo the
     * share intent is pinned to that package; with null a ShareDialog opens and is kept so that
     * Back can close it. Both paths report the share target to QuizManager.
     */
    private void shareWith(ApplicationInfo appInfo) {

        ArrayList<Uri> shareUris = new ArrayList<>();
        // %3D is the percent-encoded '=', so the referrer value reads as a key followed by the
        // quiz id appended at the end.
        String facebookPageShareUrl = "https://play.google.com/store/apps/details?id=com.ixneren.facechanger&referrer=ixnerenLink%3D" + quiz.getQuizId();

        String shareDialogTitle = getString(R.string.action_share);

        // shareImage is built on a background thread. Until it exists, or if writing it fails, the
        // first question's downloaded image file is shared instead. The JPEG at quality 90
        // overwrites the same cache file on each share.
        if (shareImage == null) {
            shareUris.add(Uri.fromFile(getFirstQuestionImageFile()));
        } else {
            File shareImageFile = new File(getExternalCacheDir(), "quizShare.jpg");
            try {
                FileOutputStream out = new FileOutputStream(shareImageFile);
                shareImage.compress(Bitmap.CompressFormat.JPEG, 90, out);
                out.close();
                shareUris.add(Uri.fromFile(shareImageFile));
            } catch (IOException e) {
                shareUris.add(Uri.fromFile(getFirstQuestionImageFile()));
            }
        }

        // setPackage limits the share intent to that single app, so no chooser is shown.
        if (appInfo != null) {
            Intent sendIntent = AndroidUtil.createShareImagesIntent(this, shareUris, facebookPageShareUrl);
            sendIntent.setPackage(appInfo.packageName);
            startActivity(sendIntent);

            QuizManager.getInstance(this).reportShare(quiz.getQuizId(), appInfo.packageName);
        } else {
            shareDialog = ShareDialog.show(this, null, shareUris, shareDialogTitle, facebookPageShareUrl, ShareType.PHOTO);
            QuizManager.getInstance(this).reportShare(quiz.getQuizId(), "dialog");
        }

    }


    /** The first question's image in QuizImageLoader's cache. */
    private File getFirstQuestionImageFile() {
        // The question URL is resolved through QuizManager first because getFilePathForUrl derives
        // the cache file name from the full URL, inside the quiz folder under getExternalCacheDir.
        String url = QuizManager.getInstance(this).resolveUrl(quiz.getQuestions().get(0).getImageUrl());
        return new File(MultipleUrlsDownloader.getFilePathForUrl(new File(getExternalCacheDir(), "quiz").getPath(), url));
    }

    /**
     * Returns the first installed app from a fixed list of two packages, checked in list order, or
     * null when neither is installed; the return inside the try ends the loop on the first hit.
     */
    private ApplicationInfo findPreferredShareApp() {
        PackageManager pm = getPackageManager();
        String[] options = new String[] {"com.whatsapp", "com.tencent.mm"};
        for (String option : options) {
            try {
                return pm.getApplicationInfo(option, 0);
            } catch (PackageManager.NameNotFoundException nfe) {
                // Not installed, try the next one
            }
        }

        return null;
    }

    @Override
    protected void onStart() {
        super.onStart();
        AnalyticsFactory.getInstance().onActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        AnalyticsFactory.getInstance().onActivityStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // sounds is created before the quiz lookup in onCreate, so it exists here even when
        // onCreate returned early.
        sounds.release();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString(STATE_QUIZ_ID, quiz.getQuizId());
        if (nextQuiz != null) {
            outState.putString(STATE_NEXT_QUIZ_ID, nextQuiz.getQuizId());
        }

        // The answer texts are saved so that the restored buttons show the same shuffle instead of
        // a new one.
        outState.putInt(STATE_QUESTION, currentQuestion);
        outState.putStringArray(STATE_ANSWERS, answers);

        // One character per question state
        String states = "";
        // The codes come from QuestionState.getCode and are read back one per question by
        // QuestionState.fromCode, so both methods must stay in step.
        for (QuestionState state : questionStates) {
            states += state.getCode();
        }
        outState.putString(STATE_QUESTION_STATES, states);
        // Whether the score panel is visible is saved as the end flag.
        outState.putBoolean(STATE_END, afterQuizView.getVisibility() == View.VISIBLE);

    }

    private void showFirstQuestion() {
        startQuiz(0, null);
    }

    /**
     * Resets the quiz screen and shows question firstQuestion. A non-null imageToPreload is shown
     * in the image view at once while the real image loads. Only a start at question 0 is reported
     * as a quiz start, so restoring mid-quiz does not count a second time.
     */
    private void startQuiz(int firstQuestion, Bitmap imageToPreload) {
        afterQuizView.setVisibility(View.GONE);
        quizView.setVisibility(View.VISIBLE);

        quizTitle.setText(quiz.getTitle().getCurrentLocaleString());
        questionStates = new QuestionState[quiz.getQuestions().size()];
        for (int i = 0; i < questionStates.length; i++) {
            questionStates[i] = QuestionState.INACTIVE;
        }

        quizImage.setBitmap(imageToPreload);
        showQuestion(firstQuestion, true);

        // showQuestion does not read solvedCount, so this reset can follow it; callers that
        // restore state must recount afterwards, as onCreate does.
        solvedCount = 0;
        if (firstQuestion == 0) {
            QuizManager.getInstance(this).reportQuizStarted(quiz.getQuizId());
        }
    }

    /**
     * Makes question i current: marks it ACTIVE, draws three random answers, hides and disables
     * the buttons, then asks QuizImageLoader for the images. The callback either reveals the
     * answers with a staggered animation or, on failure, turns the image into a retry button that
     * calls showQuestion again with the same arguments.
     */
    private void showQuestion(final int i, final boolean animate) {
        currentQuestion = i;
        // This local shadows the field: the field currentQuestion is the index, and this local is
        // the Question object.
        final Question currentQuestion = quiz.getQuestions().get(i);
        questionStates[i] = QuestionState.ACTIVE;
        // New random answers are drawn on every call, including a retry after a failed load.
        answers = currentQuestion.getRandomAnswers(3);

        for (int a = 0; a < answerViews.length; a++) {
            // Clears the correct or wrong colour left by the previous tap.
            answerViews[a].setBackgroundResource(answerBackground);
        }

        showAnswerTexts();

        // Answers stay off until the image has loaded (onImagesLoaded turns them on).
        answersEnabled = false;

        for (int a = 0; a < answerViews.length; a++) {
            answerViews[a].setVisibility(View.INVISIBLE);
        }

        updateQuestionsBar();

        imageLoader.loadAllImages(quiz, i, new QuizImageLoader.OnImageLoadListener() {
            @Override
            public void onImagesLoaded(String bitmapPath, String innerFilePath) {
                final Bitmap bitmap = BitmapHelper.loadBitmap(bitmapPath, 1, 3);
                // Question 0 is set directly, while later questions go through transitionToBitmap
                // from the previous picture.
                if (i == 0) {
                    quizImage.setBitmap(bitmap);
                } else {
                    quizImage.transitionToBitmap(bitmap);
                }
                answersEnabled = true;
                for (int a = 0; a < answerViews.length; a++) {
                    answerViews[a].setVisibility(View.VISIBLE);

                    // Each button grows vertically from zero to full height around its vertical
                    // middle; offsets of 0, 120 and 240 ms with 200 ms each mean the third button
                    // finishes at 440 ms.
                    ScaleAnimation animation = new ScaleAnimation(1f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0.5f);
                    animation.setStartOffset(a * 120);
                    animation.setDuration(200);
                    answerViews[a].startAnimation(animation);
                }
                // The correct answer's image, decoded here, is what the zoom draws over the
                // question's image.
                loadBitmapInBackground(innerFilePath);

                // animate is true only for the question shown by startQuiz and for retries of it,
                // so when the player moves on to later questions the share picture stays the one
                // built from that first shown question.
                if (animate || shareImage == null) {
                    renderShareImage(bitmap, quiz.getTitle().getCurrentLocaleString(), getString(R.string.app_name));
                }

            }

            @Override
            public void onImagesFailed(List<String> failedUrls) {
                quizImage.setClickable(true);
                quizImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A click clears the failed image and reruns showQuestion; making the view
                        // unclickable again keeps further clicks off until the next failure.
                        quizImage.setClickable(false);
                        quizImage.setBitmap(null);
                        showQuestion(i, animate);
                    }
                });
                quizImage.setBitmapLoadFailed(true);
                answersEnabled = false;
            }
        });
    }


    /**
     * Copies answers into the buttons by index, so answers needs at least as many entries as there
     * are buttons.
     */
    private void showAnswerTexts() {
        for (int i = 0; i < answerViews.length; i++) {
            answerViews[i].setText(answers[i]);
        }

    }

    private void updateQuestionsBar() {
        questionsBar.setQuestions(questionStates);
    }


    /**
     * Finds the clicked button by identity to get its index, which must match the index in
     * answers.
     */
    private void onAnswerViewClick(View v) {
        for (int i = 0; i < answerViews.length; i++) {
            if (v == answerViews[i]) {
                answerSelected(i);
                break;
            }
        }
    }

    /**
     * Scores the tapped answer against the current question, colours that button and updates the
     * bar, then zooms the image toward the correct answer's region and schedules the next
     * question. Example: a correct tap zooms for 500 ms and advances after 800 ms; a wrong tap
     * zooms for 600 ms and advances after 900 ms.
     */
    private void answerSelected(int answerIndex) {
                if (!answersEnabled) {
                    return;
                }

                // Reported before correctness is checked, so every accepted tap is counted, right
                // or wrong.
                QuizManager.getInstance(this).reportQuestionAnswered(quiz.getQuizId(), currentQuestion);

                TextView view = answerViews[answerIndex];

                final boolean correct = getCurrentQuestion().isCorrectAnswer(answers[answerIndex]);
                if (correct) {
                    view.setBackgroundResource(R.color.photosuite_quiz_answer_correct);
                    questionStates[currentQuestion] = QuestionState.SOLVED;
                    solvedCount++;

                    playCorrectSound();
                } else {
                    view.setBackgroundResource(R.color.photosuite_quiz_answer_wrong);
                    questionStates[currentQuestion] = QuestionState.WRONG_ANSWER;

                    playWrongSound();
                }

                updateQuestionsBar();
                // Stays off until the next question's images load and onImagesLoaded turns the
                // answers back on.
                answersEnabled = false;


                final int animationDuration;
                if (correct) {
                    animationDuration = 500;
                } else {
                    animationDuration = 600;
                }


                // Centre, scale and alpha come from the question's CorrectAnswer, so the zoom
                // targets the correct region even after a wrong tap.
                final CorrectAnswer correctAnswer = quiz.getQuestions().get(currentQuestion).getCorrectAnswer();
                quizImage.animateZoom(
                        loadedBitmap,
                        correctAnswer.getCenterX(),
                        correctAnswer.getCenterY(),
                        correctAnswer.getScale(),
                        0,
                        correctAnswer.getAlpha(),
                        animationDuration
                );

                // The extra 300 ms holds the zoomed image on screen before the next question
                // replaces it.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        advanceToNextQuestion();
                    }
                }, animationDuration + 300);

    }





    private Question getCurrentQuestion() {
        return quiz.getQuestions().get(currentQuestion);
    }

    final void advanceToNextQuestion() {
        // This runnable is posted with a delay and can run after the activity is destroyed; the
        // check stops it from touching the views then.
        if (AndroidUtil.isActivityDestroyed(this)) {
            return;
        }

        int nextQuestionIdx = currentQuestion + 1;

        // After the last question the score is shown instead of another question.
        if (nextQuestionIdx >= quiz.getQuestions().size()) {
            finishQuiz();
        } else {
            showQuestion(nextQuestionIdx, false);
        }
    }

    /**
     * Reports completion and plays the sound before showing the score; the restore path in
     * onCreate calls showScore directly, so it reports nothing.
     */
    private void finishQuiz() {
        QuizManager.getInstance(this).reportQuizCompleted(quiz.getQuizId());

        playCompleteSound();
        showScore();

    }

    /**
     * Fills and slides in the after-quiz panel: the score text, a rating from the solved ratio, a
     * badge for a near-perfect result and, when one is available, a preview of another quiz whose
     * answers can be tapped directly.
     */
    private void showScore() {
        String score = solvedCount+"/"+quiz.getQuestions().size();

        ((TextView)findViewById(R.id.score)).setText(getString(R.string.photosuite_quiz_score,
                score));

        // Thresholds: up to 0.3 bad, up to 0.6 low, up to 0.95 high, above that perfect. E.g. 7 of
        // 10 gives 0.7, high; 19 of 20 gives 0.95, still high with no badge, because perfect needs
        // more than 0.95.
        float solveRatio = (float)solvedCount/quiz.getQuestions().size();

        TextView scoreDescription = findViewById(R.id.score_description);
        ImageView scoreBadge = findViewById(R.id.score_badge);
        if (solveRatio <= 0.3f) {
            scoreDescription.setText(R.string.photosuite_quiz_score_bad);
        }
        else if (solveRatio <= 0.6f) {
            scoreDescription.setText(R.string.photosuite_quiz_score_low);
        }
        else if (solveRatio <= 0.95f) {
            scoreDescription.setText(R.string.photosuite_quiz_score_high);
        }
        else {
            scoreDescription.setText(R.string.photosuite_quiz_score_perfect);
        }

        if (solveRatio <= 0.95f) {
            scoreBadge.setVisibility(View.GONE);
        } else {
            scoreBadge.setVisibility(View.VISIBLE);

            // A view's width is zero before layout, such as when showScore runs from onCreate on
            // restore, so the badge then just appears without animation.
            if (quizView.getWidth() > 0) {

                AnimationSet animationSet = new AnimationSet(true);
                // The badge flies in from one view width to the left and a quarter height down,
                // shrinking from 3x, turning back from 60 degrees and fading in over 700 ms after
                // a 200 ms delay.
                animationSet.addAnimation(new TranslateAnimation(-quizView.getWidth(), 0, quizView.getHeight()/4, 0));
                animationSet.addAnimation(new ScaleAnimation(3, 1, 3, 1));
                animationSet.addAnimation(new RotateAnimation(60, 0));
                animationSet.addAnimation(new AlphaAnimation(0, 1));

                animationSet.setDuration(700);
                animationSet.setStartOffset(200);
                scoreBadge.startAnimation(animationSet);
            }

        }


        final View nextQuizLayout = findViewById(R.id.next_quiz);
        // Preview views are found and wired once, the first time the panel is shown; a non-null
        // nextQuizImage marks that this was done.
        if (nextQuizImage == null) {
            nextQuizImage = nextQuizLayout.findViewById(R.id.quiz_image);
            nextQuizTitle = nextQuizLayout.findViewById(R.id.quiz_title);
            nextAnswerViews[0] = nextQuizLayout.findViewById(R.id.quiz_answer_0);
            nextAnswerViews[1] = nextQuizLayout.findViewById(R.id.quiz_answer_1);
            nextAnswerViews[2] = nextQuizLayout.findViewById(R.id.quiz_answer_2);
            for (int i = 0; i < nextAnswerViews.length; i++) {
                final int answerIndex = i;
                nextAnswerViews[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passes the tapped index on so showNextQuiz can replay it as an answer to
                        // the new quiz's first question.
                        showNextQuiz(answerIndex);
                    }
                });
            }

            nextQuizLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showNextQuiz(-1);
                }
            });
        }


        // A next quiz restored from saved state is kept; otherwise QuizManager supplies one if it
        // has any.
        if (nextQuiz == null && QuizManager.getInstance(this).hasNextQuiz()) {
            nextQuiz = QuizManager.getInstance(this).getNextQuiz();
        }

        if (nextQuiz != null) {
            nextQuizLayout.setVisibility(View.VISIBLE);

            nextQuizTitle.setText(nextQuiz.getTitle().getCurrentLocaleString());
            nextQuizImage.setBitmap(null);

            // Drawn now so the preview's texts become the new quiz's first answers in
            // showNextQuiz, keeping the tapped index tied to the text the user saw.
            nextAnswers = nextQuiz.getQuestions().get(0).getRandomAnswers(3);

            for (int i = 0; i < nextAnswerViews.length; i++) {
                nextAnswerViews[i].setText(nextAnswers[i]);
            }
            imageLoader.loadAllImages(nextQuiz, 0, new QuizImageLoader.OnImageLoadListener() {
                @Override
                public void onImagesLoaded(String bitmapPath, String innerFilePath) {
                    // This bitmap later fills the main image when showNextQuiz swaps the quiz in.
                    nextQuizImage.setBitmap(BitmapFactory.decodeFile(bitmapPath));
                }

                @Override
                public void onImagesFailed(List<String> errors) {
                    nextQuizImage.setBitmapLoadFailed(false);
                    // The preview is hidden when its images cannot be loaded.
                    nextQuizLayout.setVisibility(View.GONE);
                }
            });
        } else {
            nextQuizLayout.setVisibility(View.GONE);
        }

        afterQuizView.setVisibility(View.VISIBLE);
        // The panel slides up from one quizView height below over 300 ms, decelerating; quizView
        // is hidden only when the animation ends, so it stays under the sliding panel.
        TranslateAnimation animation = new TranslateAnimation(0, 0, quizView.getHeight(), 0);
        animation.setDuration(300);
        animation.setInterpolator(new DecelerateInterpolator());
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                quizView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // Reset so the panel always starts at its top, even after an earlier scroll.
        afterQuizView.scrollTo(0,0);
        afterQuizView.startAnimation(animation);
    }



    /**
     * Restarts at question 0 with no preloaded image, which rebuilds every state and reports a new
     * start.
     */
    final void retryQuiz() {
        showFirstQuestion();
    }


    /**
     * Builds a Google Play services invitation whose message carries the score and quiz title,
     * plus a deep link to this quiz; request code 100 is matched in onActivityResult to show how
     * many invitations went out.
     */
    final void sendGmsAppInvite() {
        String score = solvedCount+"/"+quiz.getQuestions().size();
        Intent intent = new AppInviteInvitation.IntentBuilder(getString(R.string.photosuite_quiz_share_title))
                .setMessage(getString(R.string.photosuite_quiz_share_message, score, quiz.getTitle().getCurrentLocaleString()))
                .setDeepLink(Uri.parse(QuizDeepLinkHelper.buildDeepLink(this, quiz)))
                .setCallToActionText(getString(R.string.photosuite_quiz_share_call_for_action))
                .build();
        startActivityForResult(intent, 100);

        QuizManager.getInstance(this).reportShare(quiz.getQuizId(), "gmsAppInvite");
    }

    final void sendFbAppInvite() {

        // The invite opens only when the SDK reports that its dialog can be shown; otherwise it
        // logs a warning and no share is reported.
        if (AppInviteDialog.canShow()) {
            AppInviteContent content = new AppInviteContent.Builder()
                    .setApplinkUrl(QuizDeepLinkHelper.buildDeepLink(this, quiz))
                    .build();
            AppInviteDialog.show(this, content);
            QuizManager.getInstance(this).reportShare(quiz.getQuizId(), "fbAppInvite");
        } else {
            Log.warn(TAG, "Can't show dialog");
        }

    }

    /**
     * Swaps the preview quiz in as the current one. The main image animates from the preview's
     * position and size back to its own, and the quiz restarts with the preview bitmap already
     * shown; when answerIndex is zero or more, the tap is replayed 200 ms after the animation
     * ends.
     */
    private void showNextQuiz(final int answerIndex) {

        AnalyticsFactory.getInstance().logEvent("quizStartAnother", quiz.getQuizId());

        int[] quizPos = new int[2];
        int[] nextPos = new int[2];

        quizImage.getLocationInWindow(quizPos);
        nextQuizImage.getLocationInWindow(nextPos);

        // The scale compares widths only and is used on both axes; e.g. a 200 px preview over a
        // 600 px image starts the main image at one third size.
        float scale = (float)nextQuizImage.getWidth() / quizImage.getWidth();

        // Differences between the two window positions, so the translation starts with the main
        // image placed over the preview.
        final float dx = nextPos[0] - quizPos[0];
        final float dy = nextPos[1] - quizPos[1];

        AnimationSet animationSet = new AnimationSet(true);
        // Pivot at the top-left corner, matching the top-left corners that getLocationInWindow
        // reported.
        animationSet.addAnimation(new ScaleAnimation(scale, 1, scale, 1, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0));
        animationSet.addAnimation(new TranslateAnimation(dx, 0, dy, 0));
        animationSet.setDuration(300);

        if (answerIndex >= 0) {
            animationSet.setAnimationListener(new Animation.AnimationListener() {
                                                  @Override
                                                  public void onAnimationStart(Animation animation) {

                                                  }

                                                  @Override
                                                  public void onAnimationEnd(Animation animation) {
                // startQuiz below has already disabled the answers until the new image loads, so
                // this replay is dropped if loading takes longer.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        answerSelected(answerIndex);
                    }
                }, 200);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        }
        quizImage.startAnimation(animationSet);


        // quiz must point to the new quiz before startQuiz reads its questions; answers is
        // overwritten after startQuiz because showQuestion draws new random ones, and clearing
        // nextQuiz lets showScore pick another quiz later.
        quiz = nextQuiz;
        startQuiz(0, nextQuizImage.getBitmap());
        nextQuiz = null;
        answers = nextAnswers;
        showAnswerTexts();
    }


    /**
     * Clears loadedBitmap first, so a tap before decoding finishes passes null rather than the
     * previous question's overlay, then decodes the file on a new thread.
     */
    private void loadBitmapInBackground(final String bitmapPath) {
        loadedBitmap = null;
        new Thread() {
            public void run() {
                loadedBitmap = BitmapFactory.decodeFile(bitmapPath);
            }
        }.start();
    }

    private void playWrongSound() {
        playSound(R.raw.quiz_wrong);
    }
    private void playCorrectSound() {
        playSound(R.raw.quiz_correct);
    }
    private void playCompleteSound() {
        playSound(R.raw.quiz_complete);
    }

    /**
     * id must be one of the three raw resources loaded into SoundPlayer in onCreate.
     */
    private void playSound(int id) {
        sounds.play(id);
    }


    /**
     * Composes a 400 x 366 share picture on a new thread: a 40 px title band, the image scaled to
     * 400 px wide, a 26 px coloured footer with subTitle and a 3 px border. A null image leaves
     * shareImage unchanged.
     */
    final void renderShareImage(final Bitmap image, final String title, final String subTitle) {
        new Thread() {
            @Override
            public void run() {

                if (image == null) {
                    return;
                }

                final int width = 400;
                final int imageHeight = 300;
                final int topOffset = 40;
                final int bottomOffset = 26;

                Bitmap newImage = Bitmap.createBitmap(width, imageHeight + topOffset + bottomOffset, Bitmap.Config.ARGB_8888);
                newImage.eraseColor(0xFFE0E0E0);

                Canvas canvas = new Canvas(newImage);
                Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

                // Only the width is fitted: an 800 x 600 source scales by 0.5 to 400 x 300 and
                // fills the slot exactly, a taller one runs under the footer drawn afterwards, and
                // a shorter one leaves the grey background above the footer.
                float scale = (float)width/image.getWidth();

                Matrix matrix = new Matrix();
                matrix.postScale(scale, scale);
                matrix.postTranslate(0, topOffset);

                canvas.drawBitmap(image, matrix, paint);


                Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

                // Starts at 28 px (0.7 of 40), then TextDrawUtil.fitTextSize adjusts it against
                // 376 px, which is 0.94 of the width.
                textPaint.setTextSize(topOffset * 0.7f);
                textPaint.setTypeface(Typeface.DEFAULT_BOLD);
                textPaint.setColor(Color.BLACK);
                TextDrawUtil.fitTextSize(textPaint, title, width * 0.94f);
                float x = TextDrawUtil.getAlignedX(0, width, HorizontalAlignment.CENTER, textPaint, title);
                // Centres the title vertically within the top band, 0 to 40 px.
                float y = TextDrawUtil.getAlignedY(0, topOffset, VerticalAlignment.CENTER, textPaint);
                canvas.drawText(title, x, y, textPaint);

                Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                framePaint.setStyle(Paint.Style.FILL);
                framePaint.setColor(0xFF069BF7);
                // The footer covers y 340 to 366, painted after the image so it hides any
                // overflow.
                canvas.drawRect(0, imageHeight + topOffset, width, imageHeight + topOffset + bottomOffset,
                        framePaint);


                // 0.6 of the 26 px footer gives 15.6 px text.
                textPaint.setTextSize((bottomOffset) * 0.6f);
                textPaint.setTypeface(Typeface.DEFAULT);
                textPaint.setColor(Color.WHITE);
                x = TextDrawUtil.getAlignedX(0, width, HorizontalAlignment.CENTER, textPaint, subTitle);
                y = TextDrawUtil.getAlignedY(imageHeight + topOffset, imageHeight + topOffset + bottomOffset, VerticalAlignment.CENTER, textPaint);
                canvas.drawText(subTitle, x, y, textPaint);


                framePaint.setStyle(Paint.Style.STROKE);
                framePaint.setStrokeWidth(3);
                framePaint.setColor(0xFF0483D1);
                canvas.drawRect(0, 0, width, imageHeight + topOffset + bottomOffset,
                        framePaint);


                // Assigned only after drawing ends, so shareWith never reads a half-drawn picture.
                shareImage = newImage;

            }
        }.start();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Matches the request code used by sendGmsAppInvite.
            case 100:
                if (resultCode == RESULT_OK) {
                    // Get the invitation IDs of all sent messages
                    String[] ids = AppInviteInvitation.getInvitationIds(resultCode, data);

                    // The number of invitation ids is the number of invitations sent.
                    Toast.makeText(this, getString(R.string.photosuite_quiz_shared_with, ids.length), Toast.LENGTH_SHORT).show();
                } else {
                    // Sending failed or was canceled
                    Log.warn(TAG, "send_failed");
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        if (shareDialog != null && shareDialog.isShowing()) {
            shareDialog.dismiss();
            shareDialog = null;
        } else {
            super.onBackPressed();
        }
    }
}
