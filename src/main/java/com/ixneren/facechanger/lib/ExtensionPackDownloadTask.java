package com.ixneren.facechanger.lib;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.View;

import com.ixneren.common.android.Log;
import com.ixneren.content.packs.ContentPacksInstaller;
import com.ixneren.content.packs.ContentPacksManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads extension pack n, "extensions/n.zip" on the content server, into the external files
 * folder, unpacks it into the extensions folder and marks it installed. The progress bar shows the
 * share of the bytes received.
 */
class ExtensionPackDownloadTask extends AsyncTask<Void, Integer, Boolean> {
  private static final String TAG = "ExtensionPackDownload";
  private final NewExtensionPackActivity activity;
  private final int pack;

  ExtensionPackDownloadTask(NewExtensionPackActivity activity, int pack) {
    this.activity = activity;
    this.pack = pack;
  }

  @Override
  protected void onPreExecute() {
    activity.downloadButton.setEnabled(false);
    activity.progressBar.setProgress(0);
    activity.progressBar.setVisibility(View.VISIBLE);
  }

  @Override
  protected Boolean doInBackground(Void... params) {
    String extensionsDir = ExtensionManager.getExtensionsDir(activity);
    File filesDir = activity.getExternalFilesDir(null);
    if (extensionsDir == null || filesDir == null) {
      return false;
    }
    File zip = new File(filesDir, pack + ".zip");
    try {
      download(new URL(ContentPacksManager.getInstance().getServerUrl() + "extensions/" + pack + ".zip"), zip);
      if (isCancelled()) {
        return false;
      }
      ContentPacksInstaller.unzip(zip, new File(extensionsDir));
      return true;
    } catch (IOException e) {
      Log.error(TAG, "Failed downloading extension pack " + pack, e);
      return false;
    } finally {
      zip.delete();
    }
  }

  private void download(URL url, File to) throws IOException {
    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
    try {
      if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
        throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
      }
      long length = connection.getContentLengthLong();
      try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(to)) {
        byte[] buffer = new byte[8192];
        long received = 0;
        int read;
        while (!isCancelled() && (read = in.read(buffer)) != -1) {
          out.write(buffer, 0, read);
          received += read;
          if (length > 0) {
            publishProgress((int) (received * 100 / length));
          }
        }
      }
    } finally {
      connection.disconnect();
    }
  }

  @Override
  protected void onProgressUpdate(Integer... values) {
    activity.progressBar.setProgress(values[0]);
  }

  @Override
  protected void onPostExecute(Boolean installed) {
    if (installed) {
      ExtensionManager.setInstalledExtensionPack(activity, pack);
      activity.setResult(Activity.RESULT_OK);
      activity.finish();
    } else {
      activity.progressBar.setVisibility(View.GONE);
      activity.downloadButton.setEnabled(true);
    }
  }
}
