/*
 * Checks how FaceDatabase schedules its build, how the CreateFaceDbService job builds it into
 * face.db in external files storage, and how a later process loads it again. A content provider
 * registered under "media" always returns the same two image rows. setUp clears FaceDatabase's
 * static instance through reflection and empties GooglePlayDriver.scheduled, so each test starts
 * like a fresh process with nothing queued. Scheduling goes through AndroidUtil.runInBackground,
 * so tests call awaitBackground before checking what was scheduled.
 */
package com.ixneren.facedetection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;

import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;
import com.firebase.jobdispatcher.JobService;
import com.ixneren.common.android.AndroidUtil;
import com.ixneren.common.android.media.model.ImageAreaOfInterest2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class FaceDatabaseTest {
  /**
   * Used both as the key for finding the job in GooglePlayDriver.scheduled and as the key in the
   * service's finished map.
   */
  private static final String TAG = "CreateFaceDbService2";
  private static final String READ = Manifest.permission.READ_EXTERNAL_STORAGE;
  private static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
  private Application app;
  private File faceDb;

  /** The device's MediaStore images, newest first. */
  public static class MediaProvider extends ContentProvider {
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
      // Rows are built against whatever projection the caller passes, so the caller must ask for
      // exactly four columns in this order; MatrixCursor.addRow throws for any other count.
      // Selection and sort order are ignored.
      MatrixCursor cursor = new MatrixCursor(projection);
      cursor.addRow(new Object[] {2L, "/sdcard/DCIM/new.jpg", "DCIM", 90});
      cursor.addRow(new Object[] {1L, "/sdcard/DCIM/old.jpg", "DCIM", 0});
      return cursor;
    }

    @Override public boolean onCreate() { return true; }
    @Override public String getType(Uri uri) { return null; }
    @Override public Uri insert(Uri uri, ContentValues values) { return null; }
    @Override public int delete(Uri uri, String s, String[] a) { return 0; }
    @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
  }

  /** FaceDatabase's static instance, which outlives a test. */
  private static Field instance() throws Exception {
    // Looks the private static field up by name, so renaming it breaks these tests when they run,
    // not when they compile.
    Field instance = FaceDatabase.class.getDeclaredField("instance");
    instance.setAccessible(true);
    return instance;
  }

  /** Forgets the face database instance, as a new process would. */
  private static void newProcess() throws Exception {
    // The receiver is null because the field is static.
    instance().set(null, null);
  }

  @Before
  public void setUp() throws Exception {
    // Must come before anything calls FaceDatabase.getInstance, or an instance left over from an
    // earlier test would be reused.
    newProcess();
    app = RuntimeEnvironment.getApplication();
    shadowOf(app).grantPermissions(READ, WRITE);
    GooglePlayDriver.scheduled.clear();
    faceDb = new File(app.getExternalFilesDir(null), "face.db");
    // "media" is the MediaStore authority, so the app's image queries reach MediaProvider.
    Robolectric.setupContentProvider(MediaProvider.class, "media");
    // Every thumbnail request returns this blank 96x64 bitmap.
    ShadowMediaStore.setStubBitmapForThumbnails(Bitmap.createBitmap(96, 64, Bitmap.Config.ARGB_8888));
  }

  private static void awaitBackground() throws InterruptedException {
    CountDownLatch done = new CountDownLatch(1);
    // The latch is counted down only when this task runs, so the wait covers work queued before it
    // only if the queue runs tasks in order.
    AndroidUtil.runInBackground(done::countDown);
    // Fails after 10 s instead of hanging.
    assertTrue(done.await(10, TimeUnit.SECONDS));
  }

  /** Starts the job as the host does and waits until the service reports it finished. */
  private static JobService runJob(Job job) throws InterruptedException {
    JobService service = Robolectric.setupService(job.service);
    // A true return says the job's work goes on in the background after onStartJob returns.
    assertTrue(service.onStartJob(job));
    // Polls 200 times at 50 ms each, about 10 s in all, for the tag to appear in finished.
    for (int i = 0; i < 200 && !service.finished.containsKey(TAG); i++) {
      Thread.sleep(50);
    }
    // The entry must be FALSE; a missing entry reads as null and fails as well.
    assertEquals(Boolean.FALSE, service.finished.get(TAG));
    return service;
  }

  @Test
  public void buildScansMediaStoreAndSavedDatabaseIsLoadedAgain() throws Exception {
    FaceDatabase.scheduleBuild(app);
    awaitBackground();
    Job job = GooglePlayDriver.scheduled.get(TAG);
    assertNotNull(job);

    runJob(job);
    assertTrue(faceDb.exists());
    // A completed build leaves no cdbf file behind.
    assertFalse(new File(app.getExternalFilesDir(null), "cdbf").exists());

    newProcess();
    // With the instance forgotten, onCreate must load face.db into a new instance.
    app.onCreate();
    assertNotNull(instance().get(null));
    FaceDatabase db = FaceDatabase.getInstance();
    // Both scanned paths look up as FALSE, and a path that was never scanned looks up as null;
    // compare TRUE in detectedFaceIsLookedUpAsTrue.
    assertEquals(Boolean.FALSE, db.lookup("/sdcard/DCIM/new.jpg"));
    assertEquals(Boolean.FALSE, db.lookup("/sdcard/DCIM/old.jpg"));
    assertNull(db.lookup("/sdcard/DCIM/other.jpg"));
  }

  @Test
  public void buildNeedsPermissionsAndNoDatabase() throws Exception {
    shadowOf(app).denyPermissions(WRITE);
    FaceDatabase.scheduleBuild(app);
    awaitBackground();
    // Without WRITE permission, nothing is scheduled.
    assertTrue(GooglePlayDriver.scheduled.isEmpty());

    shadowOf(app).grantPermissions(WRITE);
    // A face.db that already exists, even an empty one, also stops scheduling.
    assertTrue(faceDb.createNewFile());
    FaceDatabase.scheduleBuild(app);
    awaitBackground();
    assertTrue(GooglePlayDriver.scheduled.isEmpty());

    shadowOf(app).denyPermissions(READ);
    Job job = new Job.Builder().setService(CreateFaceDbService.class).setTag(TAG).build();
    // Without READ permission, onStartJob returns false.
    assertFalse(Robolectric.setupService(CreateFaceDbService.class).onStartJob(job));
  }

  @Test
  public void thirdLeftoverMarkerStopsTryingButFinishesJob() throws Exception {
    // A leftover cdbf file together with the value 3 under nt in cndf: the job still reports
    // finished, but writes no face.db.
    assertTrue(new File(app.getExternalFilesDir(null), "cdbf").createNewFile());
    app.getSharedPreferences("cndf", Context.MODE_PRIVATE).edit().putInt("nt", 3).commit();

    runJob(new Job.Builder().setService(CreateFaceDbService.class).setTag(TAG).build());
    assertFalse(faceDb.exists());
  }

  @Test
  public void unreadableDatabaseIsRebuilt() throws Exception {
    // Bytes that cannot be read as a saved database.
    try (FileOutputStream out = new FileOutputStream(faceDb)) {
      out.write("broken".getBytes());
    }
    FaceDatabase.load(app);
    FaceDatabase db = FaceDatabase.getInstance();
    // Loading the broken file still yields an instance, but it knows no paths.
    assertNull(db.lookup("/sdcard/DCIM/new.jpg"));

    db.rebuildIfBroken(app);
    awaitBackground();
    // rebuildIfBroken queues the build through the background queue, which is why awaitBackground
    // comes before this check.
    assertTrue(GooglePlayDriver.scheduled.containsKey(TAG));
  }

  @Test
  public void detectedFaceIsLookedUpAsTrue() {
    // Reports one area for any bitmap, so detection never depends on the pixels.
    FaceRectsDetector oneFace = new FaceRectsDetector() {
      @Override public int getMaxFaces() { return 1; }
      @Override public int getVersion() { return 1; }
      @Override public boolean prepare(Mode mode) { return true; }
      @Override public void release() { }

      @Override
      public List<ImageAreaOfInterest2> detect(Bitmap bitmap, int maxFaces, Mode mode) {
        return Collections.singletonList(new ImageAreaOfInterest2(10, 10, 40, 50));
      }
    };
    FaceDatabase db = FaceDatabase.getInstance();
    Bitmap bitmap = Bitmap.createBitmap(96, 64, Bitmap.Config.ARGB_8888);

    // A found face makes detectFacesInBitmap return true and stores the path as TRUE.
    assertTrue(FaceDatabaseHelper.detectFacesInBitmap(bitmap, "/sdcard/face.jpg", db, oneFace));
    assertEquals(Boolean.TRUE, db.lookup("/sdcard/face.jpg"));
  }
}
