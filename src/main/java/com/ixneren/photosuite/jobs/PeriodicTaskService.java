/*
 * Schedules itself through FirebaseJobDispatcher on Google Play services, either as a recurring
 * daily job or as a one-off job that runs at once, and handles each run in onStartJob.
 */
package com.ixneren.photosuite.jobs;

import android.content.Context;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;
import com.firebase.jobdispatcher.Lifetime;
import com.firebase.jobdispatcher.Trigger;

/** The app's background job, run about once a day, or at once when asked. */
public class PeriodicTaskService extends JobService {
  /**
   * 86400 seconds, the start of the recurring job's execution window.
   */
  private static final int DAY_SECONDS = 24 * 60 * 60;

  public enum Run {
    ON_SCHEDULE, IMMEDIATELY
  }

  public static void start(Context context, Run run) {
    FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(context));
    // The two kinds get different tags, so an immediate run never replaces the daily schedule, and
    // the reverse.
    boolean now = run == Run.IMMEDIATELY;
    // The daily job may run between 86400 and 90000 seconds after scheduling, an hour of slack,
    // and Lifetime.FOREVER keeps it across reboots. Only the immediate job replaces one pending
    // under its tag, so calling start with ON_SCHEDULE again leaves the existing daily schedule in
    // place.
    dispatcher.schedule(dispatcher.newJobBuilder()
        .setService(PeriodicTaskService.class)
        .setTag(now ? "periodic-task-now" : "periodic-task")
        .setRecurring(!now)
        .setLifetime(Lifetime.FOREVER)
        .setTrigger(now ? Trigger.NOW : Trigger.executionWindow(DAY_SECONDS, DAY_SECONDS + 3600))
        .setReplaceCurrent(now)
        .build());
  }

  /**
   * Returning false tells the dispatcher that no work is still running, so the job counts as
   * finished at once.
   */
  @Override
  public boolean onStartJob(JobParameters job) {
    return false;
  }

  /**
   * False asks the dispatcher not to retry a run that was stopped.
   */
  @Override
  public boolean onStopJob(JobParameters job) {
    return false;
  }
}
