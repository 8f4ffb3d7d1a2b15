// Stand-in for firebase-jobdispatcher, which needs Play services: the driver that schedules jobs.
package com.firebase.jobdispatcher;

public interface Driver {
  void schedule(Job job);
}
