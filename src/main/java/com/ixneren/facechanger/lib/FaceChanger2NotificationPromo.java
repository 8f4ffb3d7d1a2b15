/*
 * Posts a one-time notification promoting another app, using a job scheduled with Firebase
 * JobDispatcher. schedule works out a delay to an evening slot and registers this service as the
 * job. When the job starts, a new thread calls showNotificationIfNeeded, which checks again, posts
 * the notification and records in Prefs that it was shown. isPromoNeeded is checked both at
 * scheduling and at run time, so installing the app or an earlier post in between stops the
 * notification.
 */
package com.ixneren.facechanger.lib;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.core.app.NotificationCompat;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;
import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;
import com.firebase.jobdispatcher.Lifetime;
import com.firebase.jobdispatcher.Trigger;
import com.ixneren.common.android.Colors;
import com.ixneren.common.android.CommonAnalyticsConstants;
import com.ixneren.common.android.HandledExceptionLoggerFactory;
import com.ixneren.common.android.Log;
import com.ixneren.common.android.IxnerenAppInfo;
import com.ixneren.facechanger.R;
import com.ixneren.photosuite.drawer.FaceChanger2PromoActivity;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

public class FaceChanger2NotificationPromo extends JobService {
  private static final String TAG = FaceChanger2NotificationPromo.class.getSimpleName();

  /**
   * Returns false once the notice was recorded as shown, or when the promoted app is already
   * installed.
   */
  private static boolean isPromoNeeded(Context context) {
    Prefs prefs = Prefs.getInstance(context);
    
    if (prefs.isFc2NoticeShown()) {
      return false;
    }
    
    if (IxnerenAppInfo.isInstalled(context, IxnerenAppInfo.FACE_CHANGER2)) {
      return false;
    }
    
    return true;
  }

  private void showNotificationIfNeeded(Context context) {
    Log.trace();
    if (isPromoNeeded(context)) {
      postNotification(context);
      // The flag is set only after posting, so a failure during posting leaves the promo pending.
      Prefs prefs = Prefs.getInstance(context);
      prefs.setFc2NoticeShown(true);
      prefs.save();
    }
  }

  public static void schedule(Context context) {
    Log.trace();

    if (!isPromoNeeded(context)) {
      return;
    }

    FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(context));

    // Saturday at 20:00; if already past, moved forward a day at a time
    Calendar scheduleTime = Calendar.getInstance();
    scheduleTime.setTimeInMillis(System.currentTimeMillis());
    // Only the weekday and hour are set, so the current minutes and seconds remain. At 14:37 now,
    // the target is 20:37. Setting the weekday stays inside the calendar's current week and can
    // give a past time. Each loop pass then adds one day, so the result can fall on a later
    // weekday.
    scheduleTime.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
    scheduleTime.set(Calendar.HOUR_OF_DAY, 20);

    long scheduleAt = scheduleTime.getTimeInMillis();
    long millisFromNow = scheduleAt - System.currentTimeMillis();
    while (millisFromNow < 0) {
      scheduleTime.add(Calendar.DAY_OF_WEEK, 1);
      scheduleAt = scheduleTime.getTimeInMillis();
      millisFromNow = scheduleAt - System.currentTimeMillis();
    }
    int secondsFromNow = (int) TimeUnit.MILLISECONDS.toSeconds(millisFromNow);

    try {
      Job job = dispatcher.newJobBuilder()
        .setService(FaceChanger2NotificationPromo.class)
        .setTrigger(Trigger.executionWindow(secondsFromNow, secondsFromNow))
        .setTag("fc2-notification-job")
        .setLifetime(Lifetime.FOREVER)
        .build();
      dispatcher.mustSchedule(job);
    } catch (Exception e) {
      HandledExceptionLoggerFactory.getLogger().logException(e);
    }
  }
  
  private static void postNotification(Context context) {
    Intent intent = new Intent(context, FaceChanger2PromoActivity.class);
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    intent.putExtra("source", CommonAnalyticsConstants.ReferrerSource.PUSH_NOTIFICATION.getValue());
    
    // Request code 0 with FLAG_UPDATE_CURRENT reuses the same PendingIntent and replaces its
    // extras. The activity is opened in a fresh task and told the source was a push notification.
    PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    
    NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    
    String title = "\u2728" + context.getResources().getString(R.string.facechanger2_notification_title);
    String text = "\uD83D\uDC7D" + context.getResources().getString(R.string.facechanger2_notification_text);
    Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.photosuite_fc2_promo_icon);
    
    NotificationCompat.Builder nb= new NotificationCompat.Builder(context, "default")
       .setSmallIcon(R.drawable.notification_icon)
       .setLargeIcon(largeIcon)
       .setContentTitle(title)
       .setContentText(text)
       .setContentIntent(pendingIntent)
       .setColor(Colors.getAppColor(context))
       .setPriority(NotificationCompat.PRIORITY_DEFAULT)
       .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
       .setAutoCancel(true);

    // The fixed id 777 means a second post replaces the first instead of adding a new
    // notification.
    nm.notify(777, nb.build());
  }

  // Job start: the work runs on a background thread, so the job stays active
  @Override
  public boolean onStartJob(final JobParameters job) {
    Log.trace();
    final Context context = this.getApplicationContext();
    
    new Thread("FC2NotificationJob") {
      @Override
      public void run() {
        try {
          showNotificationIfNeeded(context);
        } finally {
          // finally reports the job as finished even when posting throws. false asks for no
          // rescheduling.
          jobFinished(job, false);
        }
      }
    }.start();
    
    return true;
  }

  // Job stop: no need to reschedule
  @Override
  public boolean onStopJob(JobParameters job) {
    return false;
  }
}
