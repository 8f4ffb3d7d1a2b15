// Stand-in for firebase-jobdispatcher's JobService: a Service whose jobs the host starts.
package com.firebase.jobdispatcher;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;

public abstract class JobService extends Service {
  /** Each finished job's tag, and whether it asked to be run again. */
  public final Map<String, Boolean> finished = new HashMap<>();

  public abstract boolean onStartJob(JobParameters job);

  public abstract boolean onStopJob(JobParameters job);

  /**
   * Only records this, where the library tells its driver.
   */
  public final void jobFinished(JobParameters job, boolean needsReschedule) {
    synchronized (finished) {
      finished.put(job.getTag(), needsReschedule);
    }
  }

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }
}
