/*
 * Resolves a quiz invitation link that either launched the app or was stored as a deferred link,
 * and starts QuizActivity for that quiz. resolveDeepLink first reads a target URL from the
 * launching intent through Bolts AppLinks. Without one, it asks the Facebook SDK for deferred app
 * link data, but only while the consumed flag is false. Both paths end in handleDeepLink, which
 * marks the link consumed, takes quizId from the query string, and launches the quiz if
 * QuizManager knows it, otherwise logging an error. The consumed flag is kept in a field and under
 * "deep_link_consumed" in the default shared preferences.
 */
package com.ixneren.photosuite.games.quiz;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AppCompatActivity;

import bolts.AppLinks;

import com.facebook.FacebookSdk;
import com.facebook.applinks.AppLinkData;
import com.ixneren.common.android.HandledExceptionLoggerFactory;
import com.ixneren.common.android.Log;
import com.ixneren.photosuite.games.QuizManager;
import com.ixneren.photosuite.games.quiz.model.Quiz;
import com.ixneren.photosuite.lib.R;
import com.ixneren.photosuite.quiz.QuizActivity;

import java.util.HashMap;
import java.util.Map;

public class QuizDeepLinkHelper {

	private static final String TAG = QuizDeepLinkHelper.class.getSimpleName();
	
	private final AppCompatActivity activity;
	/**
	 * Passed unchanged to every QuizActivity.launch this helper makes.
	 */
	private final int requestCode;
	
	/**
	 * Mirrors the persisted preference; it is set only by markDeepLinkConsumed and read to skip
	 * the deferred lookup.
	 */
	private boolean deepLinkConsumed;

	public QuizDeepLinkHelper(AppCompatActivity activity, int requestCode) {
		this.activity = activity;
		this.requestCode = requestCode;
		// Restores the flag from earlier runs, so a deferred link handled before is not fetched
		// again.
		deepLinkConsumed = PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("deep_link_consumed", false) ;
	}
	
	/**
	 * Builds the invitation link handleDeepLink later parses: the base from R.string.f, then
	 * "?quizId=" and the id, so a base B and id 42 give "B?quizId=42".
	 */
	public static String buildDeepLink(Context context, Quiz quiz) {
		return context.getString(R.string.f) + "?quizId=" + quiz.getQuizId();
	}
	
	private void handleDeepLink(String deepLink) {
		// Marked before parsing, so a malformed or unknown link still counts as consumed and stops
		// later deferred lookups.
		markDeepLinkConsumed();
		
		String[] split = deepLink.split("\\?");
		// Exactly one '?' followed by text is required; "a" or "a?" gives one part and "a?b?c"
		// gives three, and all of these are dropped.
		if (split.length != 2) {
			Log.e(TAG, "Ignoring wrong deep link: " + deepLink);
			return;
		}		
		
		String queryParams = split[1];
		
		// For "quizId=42&x&y=1=2" the map ends with quizId to "42" and y to "1=2".
		Map<String, String> params = new HashMap<String, String>(1);
		for(String q: queryParams.split("&")){
			int i = q.indexOf("=");
			// Each pair is split at its first '='; one without it is skipped, and a repeated key
			// keeps its last value.
			if (i < 0) {
				continue;
			}
			params.put(q.substring(0, i), q.substring(i + 1));
		}
		
		// Null when no pair is named quizId.
		String quizId = params.get("quizId");
		
		QuizManager quizManager = QuizManager.getInstance(activity);
		Quiz quiz = quizManager.getQuiz(quizId);
		if (quiz != null) {
			String[] randomAnswers = quiz.getQuestions().get(0).getRandomAnswers(3);
			// -1 and null go where the gallery card passes the clicked button's index and a view.
			QuizActivity.launch(activity, quiz.getQuizId(), randomAnswers, -1, null, requestCode);
		} else {
			String errorMessage = deepLink + " has an invitation to non-existant quiz: " + quizId;
			Log.e(TAG, errorMessage);
			// Besides the local log, the missing quiz is reported through the handled-exception
			// logger as an IllegalStateException that is never thrown.
			HandledExceptionLoggerFactory.getLogger().logException(new IllegalStateException(errorMessage));						
		}

		
	}

	private void markDeepLinkConsumed() {
		// The preference is written only on the first change; apply() saves it in the background.
		if (!deepLinkConsumed) {
			deepLinkConsumed = true;
			SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putBoolean("deep_link_consumed", true);
			editor.apply();
		}
	}

	public void resolveDeepLink() {
		// The SDK is initialized before either app link lookup below.
		FacebookSdk.sdkInitialize(activity);

		// First, check if this activity was started because of a direct deep link from facebook
		Uri	targetUrl = AppLinks.getTargetUrlFromInboundIntent(activity, activity.getIntent());
		// A link in the launching intent is handled on every call, whatever the consumed flag
		// says.
		if (targetUrl != null) {
			handleDeepLink(targetUrl.toString());
		} else {
			// Next, check if this activity was started because of a deferred deep link,
			// but do this only once, using shared preferences
			if(!deepLinkConsumed) {
				// The handler marks the link consumed even when no data or no target comes back,
				// so an empty result also ends future lookups.
				AppLinkData.fetchDeferredAppLinkData(activity,
						new AppLinkData.CompletionHandler() {
							@Override
							public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {
								markDeepLinkConsumed();
								if (appLinkData != null) {
									Uri targetUrl = appLinkData.getTargetUri();
									if (targetUrl != null) {
										handleDeepLink(targetUrl.toString());
									} else {
										Log.warn(TAG, "Deferred App Link has no Target URI: " + appLinkData);
									}
								} else {
									Log.warn(TAG, "Deferred App Link Data is Fetched and is null");
								}
							}
						});
			}
		}
	}
}
