/*
 * Robolectric tests of app startup on a 360x640 dp xhdpi screen. The first test seeds two saved
 * drawings and a stray zip in external storage, launches through StartProgram, then waits for
 * thumbnail loading before counting grid images. The second checks that the application's onCreate
 * schedules no job when its process name ends in :facedb.
 */
package com.ixneren.facechanger.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.firebase.jobdispatcher.GooglePlayDriver;
import com.ixneren.facechanger.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStartTest {

  /** The shown image views with the id that have an image. */
  private static int countImages(View view, int id) {
    // The ImageView cast runs only after the id and isShown checks pass, so every view carrying
    // this id must be an ImageView; hidden ones and ones with no drawable add 0.
    int count = view.getId() == id && view.isShown()
        && ((ImageView) view).getDrawable() != null ? 1 : 0;
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        count += countImages(((ViewGroup) view).getChildAt(i), id);
      }
    }
    return count;
  }

  @Test
  public void launcherOpensMainListingSavedDrawingsAndSplashDeletesZip() throws Exception {
    Context app = RuntimeEnvironment.getApplication();
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    // Drawings with ids 1 and 2 are saved first, so the grid must show exactly two thumbnails; the
    // empty zip must be gone once startup has run.
    Files.saveDrawing(app, "1", Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888));
    Files.saveDrawing(app, "2", Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888));
    File zip = new File(app.getExternalFilesDir(null), "leftover.zip");
    assertTrue(zip.createNewFile());

    Activity main = StartProgram.launch();

    assertTrue(main instanceof MainActivity);
    View decor = main.getWindow().getDecorView();
    // Thumbnails load off the main thread.
    Thread.sleep(300);
    // Idling the main looper delivers the thumbnail results posted back from the loading thread;
    // the 300 ms sleep only gives that thread time to finish.
    ShadowLooper.idleMainLooper();
    assertEquals(2, countImages(decor, R.id.image));
    List<String> texts = new ArrayList<>();
    StartProgram.collectTexts(decor, texts);
    assertTrue(texts.contains("New"));
    assertFalse(zip.exists());
  }

  @Test
  public void faceDbProcessStopsAfterFaceDatabaseCheck() {
    android.app.Application app = RuntimeEnvironment.getApplication();
    // Robolectric has already run the application's startup before the test body, and that startup
    // must have scheduled periodic-task; clearing the map lets the second onCreate be judged
    // alone.
    assertTrue(GooglePlayDriver.scheduled.containsKey("periodic-task"));
    GooglePlayDriver.scheduled.clear();

    // Reporting the current pid under the package name plus :facedb makes onCreate see itself
    // running in that process.
    ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
        app.getPackageName() + ":facedb", android.os.Process.myPid(), null);
    shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
        .setProcesses(Collections.singletonList(process));
    app.onCreate();

    assertTrue(GooglePlayDriver.scheduled.isEmpty());
  }
}
