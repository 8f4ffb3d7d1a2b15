package com.ixneren.facechanger.lib;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;

import com.ixneren.common.android.Log;
import com.ixneren.common.android.search.ImageSearcher;

import java.io.IOException;

/**
 * Runs one query off the main thread: asks the searcher, then loads the pictures it found one by
 * one. Each is added to the screen as it arrives while its query is still the screen's current
 * one. When done, the progress hides, and the error message shows on an error or no result.
 */
class SearchTask extends AsyncTask<String, SearchResult, Boolean> {
	private final SearchActivity activity;
	private final ImageSearcher searcher;
	private String query;

	SearchTask(SearchActivity activity, ImageSearcher searcher) {
		this.activity = activity;
		this.searcher = searcher;
	}

	@Override
	protected void onPreExecute() {
		activity.errorMessage.setVisibility(View.GONE);
	}

	/** True once a picture was found and every step went well. */
	@Override
	protected Boolean doInBackground(String... queries) {
		query = queries[0];
		boolean found = false;
		try {
			for (String url : searcher.search(query)) {
				Bitmap bitmap = searcher.load(url);
				if (bitmap != null) {
					found = true;
					publishProgress(new SearchResult(bitmap));
				}
			}
		} catch (IOException e) {
			Log.error("SearchTask", "search failed", e);
			return false;
		}
		return found;
	}

	@Override
	protected void onProgressUpdate(SearchResult... results) {
		for (SearchResult result : results) {
			if (query.equals(activity.currentQuery)) {
				activity.addResult(result);
			} else {
				result.bitmap.recycle();
			}
		}
	}

	@Override
	protected void onPostExecute(Boolean succeeded) {
		if (query.equals(activity.currentQuery)) {
			activity.progressBar.setVisibility(View.GONE);
			activity.errorMessage.setVisibility(succeeded ? View.GONE : View.VISIBLE);
		}
	}
}
