// Stand-in for firebase-jobdispatcher's Play services driver: it keeps the jobs scheduled with it,
// by tag, for the host (or a test) to start.
package com.firebase.jobdispatcher;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

public class GooglePlayDriver implements Driver {
  public static final Map<String, Job> scheduled = new LinkedHashMap<>();

  public GooglePlayDriver(Context context) {
  }

  /**
   * Only stores the job; Play services never gets it.
   */
  @Override
  public void schedule(Job job) {
    synchronized (scheduled) {
      if (job.replaceCurrent || !scheduled.containsKey(job.getTag())) {
        scheduled.put(job.getTag(), job);
      }
    }
  }
}
