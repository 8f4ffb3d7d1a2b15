/*
 * Gives the app's shared NotificationCanceller, whose cancelAll clears notifications through the
 * system NotificationManager.
 */
package com.ixneren.photosuite.jobs;

import android.app.NotificationManager;
import android.content.Context;

import com.ixneren.common.android.notifications.NotificationCanceller;

/** Posts and cancels the notifications of the app's background jobs. */
public class PhotosuiteNotificationManager implements NotificationCanceller {
  /**
   * Created eagerly at class load, so getInstance always returns this same object.
   */
  private static final PhotosuiteNotificationManager instance = new PhotosuiteNotificationManager();

  public static PhotosuiteNotificationManager getInstance() {
    return instance;
  }

  /**
   * Cancels every notification this app has posted, not a single one.
   */
  @Override
  public void cancelAll(Context context) {
    ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
  }
}
