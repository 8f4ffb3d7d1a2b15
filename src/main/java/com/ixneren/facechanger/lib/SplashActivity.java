/*
 * Shows the splash layout while a background task does startup work, then opens MainActivity and
 * finishes. The task deletes zip files left in the app's external files directory and initializes
 * QuizManager. It sleeps so the splash stays up for at least SPLASH_MILLIS in total.
 */
package com.ixneren.facechanger.lib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.ixneren.common.android.AnalyticsFactory;
import com.ixneren.common.android.AndroidUtil;
import com.ixneren.common.android.Log;
import com.ixneren.facechanger.R;
import com.ixneren.photosuite.games.QuizManager;

import java.io.File;
import java.io.FilenameFilter;

public class SplashActivity extends Activity {

  class LoadTask extends AsyncTask<Void, Void, Boolean> {

    @Override
    protected Boolean doInBackground(Void... params) {
      Context context = SplashActivity.this;
      // Without external storage the task skips all work. onPostExecute ignores the returned value
      // and opens the main screen either way.
      if (!AndroidUtil.isExternalStorageAvailable(context)) {
        return false;
      }

      long startTime = System.currentTimeMillis();
      // Called on the background thread before the splash ends. The returned instance is not used.
      Prefs.getInstance(context);

      try {
        File extFileDir = context.getExternalFilesDir(null);
        if (extFileDir != null) {
          // File.list returns null on an I/O error. The Throwable catch below then logs the
          // failure, and startup continues.
          String[] zipFilesList = extFileDir.list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
              return filename.endsWith("zip");
            }
          });
          for (String fileToDelete : zipFilesList) {
            File file = new File(extFileDir, fileToDelete);
            file.delete();
          }
        }
      } catch (Throwable t) {
        Log.error("Splash", "error deleting zip files: ", t);
      }

      QuizManager.getInstance(SplashActivity.this).initialize(context);

      long loadTimeMillis = System.currentTimeMillis() - startTime;

      // For example, 400 ms of loading gives 1300 − 400 = 900 ms of sleep. Loading that takes 1500
      // ms gives a negative value and no sleep.
      long sleepTime = SPLASH_MILLIS - loadTimeMillis;
      if (sleepTime > 0) {
        try {
          Thread.sleep(sleepTime);
        } catch (InterruptedException e) {
        }
      }
      return true;
    }

    @Override
    protected void onPostExecute(Boolean success) {
      goToMain();
    }
  }

  private static final long SPLASH_MILLIS = 1300L; // minimum time to show splash

  private void goToMain() {
    startActivity(new Intent(SplashActivity.this, MainActivity.class));
    finish();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.setContentView(R.layout.activity_splash);

    // Runs on the shared thread pool rather than the default serial executor.
    new LoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
  }

  @Override
  protected void onStart() {
    AnalyticsFactory.getInstance().onActivityStart(this);
    super.onStart();
  }

  @Override
  protected void onStop() {
    AnalyticsFactory.getInstance().onActivityStop(this);
    super.onStop();
  }
}
