// Stand-in for firebase-jobdispatcher's FirebaseJobDispatcher: hands jobs to its driver.
package com.firebase.jobdispatcher;

public class FirebaseJobDispatcher {
  public static final int SCHEDULE_RESULT_SUCCESS = 0;
  private final Driver driver;

  public FirebaseJobDispatcher(Driver driver) {
    this.driver = driver;
  }

  public Job.Builder newJobBuilder() {
    return new Job.Builder();
  }

  public int schedule(Job job) {
    driver.schedule(job);
    // This always returns success, unlike the library, which returns the driver's own schedule
    // result, so mustSchedule never throws here.
    return SCHEDULE_RESULT_SUCCESS;
  }

  public void mustSchedule(Job job) {
    if (schedule(job) != SCHEDULE_RESULT_SUCCESS) {
      throw new ScheduleFailedException();
    }
  }

  public static class ScheduleFailedException extends RuntimeException {
  }
}
