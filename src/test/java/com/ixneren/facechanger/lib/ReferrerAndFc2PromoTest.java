/*
 * Covers two app reactions to outside events. The install-referrer broadcast stores the value that
 * follows the ixnerenLink parameter in the "photosuite" shared preferences. The job scheduled
 * under "fc2-notification-job" posts a promo notification only once, and that notification opens
 * FaceChanger2PromoActivity. The job is started by calling the service's onStartJob directly and
 * waiting for its entry in the finished map.
 */
package com.ixneren.facechanger.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;
import com.ixneren.facechanger.R;
import com.ixneren.photosuite.drawer.FaceChanger2PromoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ReferrerAndFc2PromoTest {
  private final Context app = RuntimeEnvironment.getApplication();

  @Test
  public void installReferrerStoresTextAfterIxnerenLink() {
    SharedPreferences stored = app.getSharedPreferences("photosuite", Context.MODE_PRIVATE);
    Intent referrer = new Intent("com.android.vending.INSTALL_REFERRER");
    // A referrer without an ixnerenLink parameter stores nothing.
    app.sendBroadcast(referrer.putExtra("referrer", "a=1"));
    ShadowLooper.idleMainLooper();
    assertFalse(stored.contains("ixnerenLink"));
    // putExtra replaces the earlier extra on the same intent. From "a=1&ixnerenLink=q42" only q42
    // is kept.
    app.sendBroadcast(referrer.putExtra("referrer", "a=1&ixnerenLink=q42"));
    ShadowLooper.idleMainLooper();
    assertEquals("q42", stored.getString("ixnerenLink", null));
  }

  /** Starts the job as the host does and waits until the service reports it finished. */
  private static void runJob(FaceChanger2NotificationPromo service, Job job) throws InterruptedException {
    // The map is cleared first so the wait ends on this run's report, not on one from a previous
    // run.
    service.finished.clear();
    service.onStartJob(job);
    // Waits up to 200 times 20 ms, about 4 seconds. It does not idle the main looper and does not
    // fail on timeout.
    for (int i = 0; i < 200 && !service.finished.containsKey(job.getTag()); i++) {
      Thread.sleep(20);
    }
  }

  @Test
  public void fc2JobPostsPromoOnceAndItOpensPromoScreen() throws Exception {
    NotificationManager notifications = app.getSystemService(NotificationManager.class);
    // The job is looked up by the tag the app scheduled it under, so the test runs exactly that
    // job.
    Job job = GooglePlayDriver.scheduled.get("fc2-notification-job");
    FaceChanger2NotificationPromo service = Robolectric.setupService(FaceChanger2NotificationPromo.class);
    runJob(service, job);

    // The promo uses notification id 777 on the "default" channel, and that channel must already
    // have been created.
    Notification notification = shadowOf(notifications).getNotification(777);
    assertEquals("default", notification.getChannelId());
    assertNotNull(notifications.getNotificationChannel("default"));
    Intent open = shadowOf(notification.contentIntent).getSavedIntent();
    assertEquals("push_notification", open.getStringExtra("source"));
    FaceChanger2PromoActivity promo =
        Robolectric.buildActivity(FaceChanger2PromoActivity.class, open).setup().get();
    // The download button starts an activity whose data is the store page of the other app.
    promo.findViewById(R.id.download).performClick();
    assertEquals("market://details?id=com.ixneren.facechanger2",
        shadowOf(promo).getNextStartedActivity().getDataString());

    notifications.cancelAll();
    // A second run after the notification was cleared posts nothing, so the promo is shown only
    // once.
    runJob(service, job);
    assertNull(shadowOf(notifications).getNotification(777));
  }
}
