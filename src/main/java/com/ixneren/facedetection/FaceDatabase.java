package com.ixneren.facedetection;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;
import com.firebase.jobdispatcher.Lifetime;
import com.firebase.jobdispatcher.Trigger;
import com.ixneren.common.FileUtil;
import com.ixneren.common.PersistentHashMap;
import com.ixneren.common.StringUtil;
import com.ixneren.common.android.AndroidUtil;
import com.ixneren.common.android.HandledExceptionLoggerFactory;
import com.ixneren.common.android.Log;
import com.ixneren.common.android.media.model.ImageAreaOfInterest;
import com.ixneren.common.android.media.model.ImageAreaOfInterest2;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide face store keyed by path.hashCode(). Exactly one of the two maps is created, chosen
 * by the static type when the instance is built. initialize() must run before the first
 * getInstance().
 */
public class FaceDatabase {

  private static final String TAG = FaceDatabase.class.getSimpleName();
  private static FaceDatabase instance;
  private static String dbPath;
  private static Type type;
  private PersistentHashMap<Integer, Boolean> existenceMap;
  private PersistentHashMap<Integer, List<ImageAreaOfInterest>> faceRectsMap;

  private FaceDatabase(String path) {
    // The type read here is fixed for the instance. Later initialize() calls trip the assert and
    // do not change which map exists.
    if (type == Type.DETECT_FACE_EXISTENCE) {
      existenceMap = new PersistentHashMap<>(path);
    } else {
      faceRectsMap = new PersistentHashMap<>(path);
    }
  }

  public static FaceDatabase getInstance() {
    if (instance == null) {
      Log.assertTrue(dbPath != null, "init must be called before getInstance()");
      instance = new FaceDatabase(dbPath);
    }
    return instance;
  }

  /**
   * Sets the face-db up for existence detection and tells whether its file is there. The instance
   * is not built.
   */
  public static boolean exists(Context context) {
    return initForExistence(context) && new File(dbPath).exists();
  }

  /**
   * Builds the instance, whose map loads itself from disk.
   */
  public static void load(Context context) {
    getInstance();
  }

  /**
   * Sets up the face-db for existence detection
   */
  public static boolean initForExistence(Context context) {
    return initialize(context, Type.DETECT_FACE_EXISTENCE);
  }

  /**
   * Sets the face-db type and resolves its file path. Returns false if external storage is unavailable.
   */
  public static boolean initialize(Context context, Type type) {
    // type is assigned even when this returns false. dbPath then stays unset, and isReadyToBuild()
    // stays false.
    Log.assertTrue(instance == null, "init already called");

    FaceDatabase.type = type;
    File extDir = context.getExternalFilesDir(null);
    if (extDir == null) {
      return false;
    } else {
      String externalMemPath = extDir.getAbsolutePath();
      FaceDatabase.dbPath = FileUtil.joinPath(externalMemPath, type.getFileName());
      return true;
    }
  }

  public static void scheduleBuild(final Context context) {
    // Checks write permission, while the job itself checks read permission.
    if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
      Log.e(TAG, "No Permission, can't build face database");
      return;
    }

    AndroidUtil.runInBackground(new Runnable() {
      @Override
      public void run() {
        // getInstance() is called on a background thread, so building the instance does not run
        // on the calling thread.
        FaceDatabase faceDatabase = FaceDatabase.getInstance();
        boolean reallyNeedsInit = !faceDatabase.exists();
        if (reallyNeedsInit) {
          //initialize face-db
          FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(context));
          Job myJob = dispatcher.newJobBuilder()
              .setService(CreateFaceDbService.class)
              .setTag("CreateFaceDbService2")
              .setRecurring(false)
              .setLifetime(Lifetime.UNTIL_NEXT_BOOT)
              .setTrigger(Trigger.NOW)
              .setReplaceCurrent(false)
              .build();
          try {
            // A scheduling failure is logged and not rethrown, so callers get no signal.
            dispatcher.mustSchedule(myJob);
          } catch (FirebaseJobDispatcher.ScheduleFailedException e) {
            HandledExceptionLoggerFactory.getLogger().logException(e);
          }
        } else {
          Log.warn(TAG, "Face database already exists, no need to initialize service.");
        }
      }
    });
  }

  private PersistentHashMap currentMap() {
    if (type == Type.DETECT_FACE_EXISTENCE) {
      return existenceMap;
    } else {
      return faceRectsMap;
    }
  }

  public boolean exists() {
    return currentMap().exists();
  }

  /**
   * Returns null when the path has no entry. In rects mode it returns true for a non-empty list.
   * Paths with equal hash codes share one entry, and a null path throws.
   */
  public synchronized Boolean lookup(String path) {
    int pathHash = path.hashCode();
    Boolean foundByPath;

    if (type == Type.DETECT_FACE_EXISTENCE) {
      foundByPath = existenceMap.get(pathHash);
    } else {
      if (faceRectsMap.get(pathHash) == null) {
        return null;
      } else {
        foundByPath = faceRectsMap.get(pathHash).size() > 0;
      }
    }

    return foundByPath;
  }

  public boolean isLoaded() {
    return currentMap().isLoaded();
  }

  public void rebuildIfBroken(Context context) {
    // A load still in progress is not treated as a failure, so a rebuild is not scheduled while
    // the map is loading.
    if (!isLoaded() && !currentMap().isLoading()) {
      HandledExceptionLoggerFactory.getLogger().logMessage("Facedatabase load failed. Rebuilding");
      // The unreadable file would count as a built database.
      new File(dbPath).delete();
      scheduleBuild(context);
    }
  }

  public synchronized void putFaces(String path, List<ImageAreaOfInterest> detectedAois) {
    // Null or empty paths are silently ignored.
    if (StringUtil.isEmpty(path)) {
      return;
    }
    boolean hasFaces = (detectedAois != null && detectedAois.size() > 0);
    // Existence mode stores only whether any rect was found. A null or empty list both become
    // false.
    if (type == Type.DETECT_FACE_EXISTENCE) {
      existenceMap.put(path.hashCode(), hasFaces);
    } else {
      faceRectsMap.put(path.hashCode(), detectedAois);
    }
  }

  /**
   * detectedAois must not be null. Each rect's edges are copied unchanged into the older type.
   */
  public synchronized void putRelativeFaces(String path, List<ImageAreaOfInterest2> detectedAois) {

    List<ImageAreaOfInterest> faces = new ArrayList<>(detectedAois.size());
    for (ImageAreaOfInterest2 relativeAoi : detectedAois) {
      ImageAreaOfInterest aoi = new ImageAreaOfInterest(relativeAoi.getLeft(), relativeAoi.getTop(), relativeAoi.getRight(), relativeAoi.getBottom());
      faces.add(aoi);
    }

    putFaces(path, faces);
  }

  public void save() throws IOException {
    currentMap().save();
  }

  public boolean isReadyToBuild() {
    return !exists() && dbPath != null;
  }

  public enum Type {
    /**
     * Each type has its own file name, so both databases can sit in the same directory.
     */
    DETECT_FACE_EXISTENCE("face.db"), //db used for simple face detection check
    SAVE_FACE_RECTS("face_detailed.db"); //db used for faceRects list on media library. Also supports existence check

    private String fileName;

    Type(String fileName) {
      this.fileName = fileName;
    }

    public String getFileName() {
      return fileName;
    }
  }
}
