/*
 * Downloads a quiz question's images into a "quiz" folder under the app's external cache and
 * reports the local paths through a listener. loadQuestionImages resolves the question image URL
 * and the correct answer's image URL through QuizManager and queues one or both according to
 * LoadOptions. It passes them to MultipleUrlsDownloader with two retries and a timeout of 10000.
 * Its callback matches each completed download back to the question or answer by comparing URLs.
 * deleteStaleImages resolves the same two URLs and removes any cached file older than a given
 * time.
 */
package com.ixneren.photosuite.games.quiz;

import android.content.Context;

import com.ixneren.common.FileUtil;
import com.ixneren.common.android.Log;
import com.ixneren.common.android.MultipleUrlsDownloader;
import com.ixneren.photosuite.games.QuizManager;
import com.ixneren.photosuite.games.quiz.model.Question;
import com.ixneren.photosuite.games.quiz.model.Quiz;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class QuizImageLoader {
	
	public static enum LoadOptions {
		ALL,
		QUESTION_IMAGE_ONLY;
	}
	
	private final Context context;
	/**
	 * Set once in the constructor; loading and deleteStaleImages both use paths under it.
	 */
	private final String cacheDir;
	public QuizImageLoader(Context context) {
		// createCacheDir asks FileUtil to create the folder each time a loader is constructed.
		cacheDir = createCacheDir(context);
		this.context = context.getApplicationContext();
	}

	private String createCacheDir(Context context) {
		String baseDir = context.getExternalCacheDir().getAbsolutePath();
		String cacheDir = FileUtil.joinPath(baseDir, "quiz");
		FileUtil.createDirectory(cacheDir, false);
		return cacheDir;
	}

	private void notifyFailure(List<String> failedUrls, OnImageLoadListener onImageLoadListener) {
		onImageLoadListener.onImagesFailed(failedUrls);
	}
	
	private void notifySuccess(String filePath, String innerFilePath, OnImageLoadListener onImageLoadListener) {
		onImageLoadListener.onImagesLoaded(filePath, innerFilePath);
	}

	/**
	 * timeThreshold is compared with File.lastModified, so it is milliseconds since the epoch; a
	 * file modified exactly at the threshold is kept.
	 */
	public void deleteStaleImages(Question question, long timeThreshold) {
		QuizManager quizManager = QuizManager.getInstance(context);
		List<String> imageUrls = new ArrayList<String>();
		imageUrls.add(question.getImageUrl());
		imageUrls.add(question.getCorrectAnswer().getImageUrl());
		for (String url : imageUrls) {
			// Each URL is resolved through QuizManager, as in loadQuestionImages, before its cache
			// path is derived; a file that does not exist is skipped.
			File file = new File(MultipleUrlsDownloader.getFilePathForUrl(cacheDir, quizManager.resolveUrl(url)));
			if (file.exists() && file.lastModified() < timeThreshold) {
				file.delete();
			}
		}
		
	}


	/**
	 * Each downloader callback ends in exactly one of these two methods.
	 */
	public static interface OnImageLoadListener {

		void onImagesLoaded(String filePath, String innerFilePath);

		void onImagesFailed(List<String> failedUrls);

	}



	public void loadAllImages(Quiz quiz, int indexOfQuestion, OnImageLoadListener onImageLoadListener) {
		loadQuestionImages(quiz, indexOfQuestion, LoadOptions.ALL, onImageLoadListener);
	}
	
	public void loadQuestionImages(Quiz quiz, int indexOfQuestion, LoadOptions loadOptions, OnImageLoadListener onImageLoadListener) {
		MultipleUrlsDownloader multipleUrlsDownloader = new MultipleUrlsDownloader(context.getExternalCacheDir());

		List<String> imageUrls = new ArrayList<String>(2);
		Question question = quiz.getQuestions().get(indexOfQuestion);
		QuizManager quizManager = QuizManager.getInstance(context);
		String imageUrl = quizManager.resolveUrl(question.getImageUrl());
		String correctAnswerImageUrl = quizManager.resolveUrl(question.getCorrectAnswer().getImageUrl());
		// With QUESTION_IMAGE_ONLY the answer image is not fetched, so innerFilePath reaches
		// onImagesLoaded as null; a null loadOptions queues no URLs.
		if (loadOptions == LoadOptions.QUESTION_IMAGE_ONLY) {
			imageUrls.add(imageUrl);
		} else if(loadOptions == LoadOptions.ALL){
			imageUrls.add(imageUrl);
			imageUrls.add(correctAnswerImageUrl);
		}
		
		
		int numRetries = 2;
		long timeout = 10000;
		
		multipleUrlsDownloader.download(context, imageUrls, cacheDir, numRetries, timeout, new MultipleUrlsDownloader.Callback() {
			
			@Override
			public void onComplete(boolean successful, List<MultipleUrlsDownloader.CompletedDownload> completedDownloads, List<String> failedUrls) {
				if (successful) {
					String localImageUrl = null;
					String localCorrectAnswerUrl = null;
					
					for (MultipleUrlsDownloader.CompletedDownload completedDownload : completedDownloads) {
						String url = completedDownload.getUrl();
						String localFile = completedDownload.getFilePath();
						// If both URLs are equal, every match goes to the question path and
						// innerFilePath stays null.
						if (url.equals(imageUrl)) {
							localImageUrl = localFile;
						} else if(url.equals(correctAnswerImageUrl)) {
							localCorrectAnswerUrl = localFile;
						} else {
							// A completed URL that matches neither request fails the whole load
							// and ends the loop without a success call.
							Log.fail("Inconceivable");
							notifyFailure(failedUrls, onImageLoadListener);
							return;
						}
					}
					
					notifySuccess(localImageUrl, localCorrectAnswerUrl, onImageLoadListener);
				} else {
					notifyFailure(failedUrls, onImageLoadListener);
				}
			}
		});
	}
	
}
