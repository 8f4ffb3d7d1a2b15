/*
 * Runs the app under Robolectric as a device launch would, so its first real screen can be looked
 * at. launch finds the launcher activity in the manifest and sets it up, then idles the main
 * looper until that activity starts another one. It then builds, shows and lays out that next
 * activity at 720x1280 pixels. Other test classes reuse launch and layOut, so the screen size and
 * the 10 s limit apply there as well. The single test copies optional drawings into the app's
 * external files folder before launching, prints the shown texts and draws the screen into a PNG.
 */
package com.ixneren.facechanger.lib;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the program as Android does: the launcher intent opens SplashActivity in the real
 * Application, and the main looper runs until MainActivity shows. Run by the README's start
 * command, which may name a folder of drawings (-Dstart.drawings=DIR) to put in the app's storage
 * first and a folder for the content server to serve (-Dstart.server=DIR); prints the showing activity and its texts and saves target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", application = StartProgram.StorageApplication.class)
public class StartProgram {
  /** The app on a phone whose storage is there from the start. */
  public static class StorageApplication extends Application {
    /**
     * Marks storage mounted before super.onCreate, so anything the app's own onCreate does with
     * external storage already finds it available; setting it afterwards would come too late for
     * that run.
     */
    @Override
    public void onCreate() {
      ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
      super.onCreate();
    }
  }

  /**
   * Stays null unless start.server is set, which is why stopServer checks it first.
   */
  private static com.ixneren.server.ContentServer server;

  /** -Dstart.server=DIR: the stand-in content server serves DIR before the app starts. */
  @BeforeClass
  public static void startServer() throws IOException {
    String dir = System.getProperty("start.server");
    if (dir != null) {
      server = com.ixneren.server.ContentServer.start(new File(dir));
    }
  }

  @AfterClass
  public static void stopServer() {
    if (server != null) {
      server.stop();
    }
  }

  /** Starts the launcher activity and runs the main looper until the next screen shows. */
  public static Activity launch() throws Exception {
    // The device's storage is there.
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    // Asks the package manager for MAIN/LAUNCHER activities in the app's own package. found.get(0)
    // takes the first match, and throws IndexOutOfBoundsException if the manifest declares none.
    android.app.Application app = RuntimeEnvironment.getApplication();
    Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        .setPackage(app.getPackageName());
    List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launcher, 0);
    // Setting the class name makes the intent explicit, so it reaches that activity exactly as the
    // launcher's intent would.
    launcher.setClassName(app, found.get(0).activityInfo.name);
    @SuppressWarnings("unchecked")
    Class<? extends Activity> splashClass =
        (Class<? extends Activity>) Class.forName(found.get(0).activityInfo.name);
    // setup drives the activity through create, start, post-create, resume and visible in one
    // call.
    Activity splash = Robolectric.buildActivity(splashClass, launcher).setup().get();

    Intent next = null;
    // Polls every 50 ms for up to 10 s of wall time. The splash may start the next activity only
    // after background work posts back to the main thread, so each pass sleeps to let that work
    // run and then idles the looper to deliver what it posted.
    for (long end = System.currentTimeMillis() + 10000; next == null && System.currentTimeMillis() < end; ) {
      Thread.sleep(50);
      ShadowLooper.idleMainLooper();
      next = shadowOf(splash).getNextStartedActivity();
    }
    // Fails when nothing was started within the time limit. The next check also requires the
    // splash to have finished itself.
    assertTrue("the splash screen opened no activity", next != null);
    assertTrue(splash.isFinishing());
    @SuppressWarnings("unchecked")
    Class<? extends Activity> nextClass =
        (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
    // Built with the intent the splash started, so any extras it put there reach the next
    // activity.
    Activity activity = Robolectric.buildActivity(nextClass, next).setup().visible().get();
    // Runs messages posted during setup before the views are measured.
    ShadowLooper.idleMainLooper();
    layOut(activity.getWindow().getDecorView());
    return activity;
  }

  public static void layOut(View decor) {
    // 720x1280 px is 360x640 dp at xhdpi's density of 2, matching the @Config qualifiers. EXACTLY
    // forces that size whatever the views themselves ask for.
    decor.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
    decor.layout(0, 0, 720, 1280);
  }

  static void collectTexts(View view, List<String> texts) {
    // Collects depth first in child order, and only from views that are shown, meaning they and
    // all their ancestors are visible. Buttons are TextViews, so their labels are collected too.
    if (view instanceof TextView && view.isShown()) {
      texts.add(((TextView) view).getText().toString());
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        collectTexts(((ViewGroup) view).getChildAt(i), texts);
      }
    }
  }

  @Test
  public void start() throws Exception {
    String drawings = System.getProperty("start.drawings");
    if (drawings != null) {
      // Drawings go where the app reads its storage. listFiles gives null when the path is not a
      // folder, and Files.copy throws if a file of the same name is already there.
      File storage = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
      for (File f : new File(drawings).listFiles()) {
        Files.copy(f.toPath(), new File(storage, f.getName()).toPath());
      }
    }
    Activity activity = launch();
    // Thumbnails load off the main thread.
    Thread.sleep(500);
    // Idling after the sleep delivers whatever the background loads posted in the meantime.
    ShadowLooper.idleMainLooper();
    View decor = activity.getWindow().getDecorView();
    // Laid out again because views changed by those results must be measured before they are
    // drawn.
    layOut(decor);
    List<String> texts = new ArrayList<>();
    collectTexts(decor, texts);
    System.out.println("Showing: " + activity.getClass().getName());
    System.out.println("Texts: " + texts);
    // Same size as layOut, so the whole decor view fits the bitmap.
    Bitmap screen = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
    decor.draw(new Canvas(screen));
    // The path is relative, so a target folder must exist under the working directory. PNG is
    // lossless, so the quality value of 100 has no effect.
    try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
      screen.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    System.out.println("Screen saved: target/screen.png");
  }
}
