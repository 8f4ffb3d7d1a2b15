/*
 * Runs the face-database build as a background job. It first checks read permission, that the
 * database is not yet built, that a detector prepares and that external storage is present. A
 * worker thread then reads all media-store image rows, newest first, and passes each to
 * FaceDatabaseHelper.processImage until a three-minute budget runs out, then saves the database. A
 * marker file and a preference counter stop retries after repeated interrupted runs.
 */
package com.ixneren.facedetection;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.PowerManager;
import android.provider.MediaStore;

import androidx.core.content.ContextCompat;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;
import com.ixneren.common.FileUtil;
import com.ixneren.common.android.HandledExceptionLoggerFactory;
import com.ixneren.common.android.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CreateFaceDbService extends JobService {
  private static final String TAG = CreateFaceDbService.class.getSimpleName();

  @Override
  public boolean onStartJob(JobParameters params) {
    Log.trace();
    if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
      // Returning false reports that no work is pending, so the database stays unbuilt.
      return false;
    }

    FaceDatabase faceDatabase = FaceDatabase.getInstance();
    // Proceeds only when exists() is false and a path was set by FaceDatabase.initialize().
    if (!faceDatabase.isReadyToBuild()) {
      return false;
    }

    FaceRectsDetector faceRectsDetector = FaceRectsDetectorFactory.create(this);
    // From here on every exit path must release the prepared detector.
    if (faceRectsDetector == null || !faceRectsDetector.prepare(FaceRectsDetector.Mode.FACE_RECTS_ONLY)) {
      return false;
    }

    final File externalDir = getExternalFilesDir(null);
    if (externalDir == null) {
      Log.warn(TAG, "Can't access external memory right now, can't create FaceDB. good bye");
      faceRectsDetector.release();
      return false;
    }
    // The scan runs on its own thread so onStartJob can return true at once; the job stays open
    // until jobFinished is called.
    new Thread() {
      @Override
      public void run() {
        boolean shouldTry = true;
        String facesDbTempFilePath = FileUtil.joinPath(externalDir.getAbsolutePath(), "cdbf");

        // The marker exists at start only when an earlier run created it and never reached the
        // finally that deletes it, for example because the process was killed mid-scan.
        File markerFile = new File(facesDbTempFilePath);
        if (markerFile.exists()) {
          //Check how many times we failed
          SharedPreferences sp = getSharedPreferences("cndf", Context.MODE_PRIVATE);
          // The counter starts at 1: the first leftover marker stores 2, the second stores 3, and
          // the third reads 3 > 2 and gives up.
          int tries = sp.getInt("nt", 1);
          if (tries > 2) {
            shouldTry = false;
          } else {
            Editor editor = sp.edit();
            editor.putInt("nt", tries + 1);
            editor.apply();
          }
        }

        if (!shouldTry) {
          Log.e(TAG, "Too many failures creating db, not trying again.");
          HandledExceptionLoggerFactory.getLogger().logMessage("Too many failures creating db, not trying again.");
          faceRectsDetector.release();
          jobFinished(params, false);
          return;
        }

        int numPhotos = 0;

        PowerManager.WakeLock wakeLock = null;
        Cursor cursor = null;
        try {
          PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
          wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "faceDbWakeLock");
          // 183000 ms is the 180000 ms scan budget plus 3 s for saving and cleanup, so the lock
          // expires on its own even if release is skipped.
          wakeLock.acquire(3 * 60 * 1000 + 3000); //this will give at most 180 seconds + overhead
          // The marker is created before scanning so that a crash during the scan leaves it for
          // the next run to count.
          markerFile.createNewFile();

          final String[] imageProjection = new String[]{
              MediaStore.Images.Media._ID,
              MediaStore.Images.Media.DATA,
              MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
              MediaStore.Images.Media.ORIENTATION};
          // Newest photos come first, so they are the ones processed when the time budget ends the
          // scan early.
          final String imageSortOrder = MediaStore.Images.Media.DATE_TAKEN + " desc";
          cursor = getContentResolver().query(
              MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
              imageProjection, null, null, imageSortOrder);
          if (cursor != null && cursor.moveToFirst()) {
            final int idColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
            if (idColumn == -1) {
              throw new IllegalArgumentException("MediaStore has no _ID column");
            }
            final int pathColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            final int orientationColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.ORIENTATION);
            final int displayNameColumnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
            long startTime = System.currentTimeMillis();

            List<MediaImageInfo> images = new ArrayList<MediaImageInfo>();
            while (!cursor.isAfterLast()) {
              MediaImageInfo info = new MediaImageInfo();
              info.mediaId = cursor.getLong(idColumn);
              info.path = cursor.getString(pathColumn);
              info.orientation = cursor.getInt(orientationColumn);
              images.add(info);
              cursor.moveToNext();
            }
            // All rows are copied out first, so the cursor is closed before the slow per-image
            // detection starts.
            cursor.close();
            cursor = null;
            // startTime is taken before the rows are copied, so the 180000 ms limit covers copying
            // too; the check runs before each image, so one slow image can overrun it.
            for (MediaImageInfo mi : images) {
              //try to limit ourselves to 3 minutes
              if (System.currentTimeMillis() - startTime >  3 * 60 * 1000) {
                Log.e(TAG, "Stopping face db scan after too long time. Scanned " + numPhotos + " images");
                break;
              }

              FaceDatabaseHelper.processImage(CreateFaceDbService.this, mi.mediaId, mi.path, mi.orientation, faceDatabase, faceRectsDetector);
              numPhotos++;
            }
            // The save happens only when the query returned rows; otherwise the file stays absent
            // and isReadyToBuild stays true for a later run.
            faceDatabase.save();
          }
        } catch (IllegalArgumentException e) {
          Log.error(TAG, "Can't get expected column index", e);
        } catch (IOException e) {
          Log.error(TAG, "failed saving face db:", e);
        } finally {
          // This runs after success or any error, so only a killed process leaves the marker
          // behind.
          markerFile.delete();
          if (wakeLock != null && wakeLock.isHeld()) {
            try {
              wakeLock.release();
            } catch (RuntimeException e) {
              Log.e(TAG, "lock already released");
            }
          }
          if (cursor != null) {
            cursor.close();
          }

          if (faceRectsDetector != null) {
            faceRectsDetector.release();
          }
          jobFinished(params, false);
        }

      }
    }.start();

    return true;
  }

  @Override
  public boolean onStopJob(JobParameters job) {
    // A stopped job is not rescheduled, and the worker thread keeps running because nothing
    // interrupts it.
    return false;
  }

  private static class MediaImageInfo {
    String path;
    long mediaId;
    int orientation;
  }
}
