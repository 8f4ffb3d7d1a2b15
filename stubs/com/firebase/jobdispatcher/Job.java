// Stand-in for firebase-jobdispatcher's Job and its builder.
package com.firebase.jobdispatcher;

public class Job implements JobParameters {
  public Class<? extends JobService> service;
  public String tag;
  public boolean replaceCurrent;

  @Override
  public String getTag() {
    return tag;
  }

  public static class Builder {
    private final Job job = new Job();

    public Builder setService(Class<? extends JobService> service) {
      job.service = service;
      return this;
    }

    public Builder setTag(String tag) {
      job.tag = tag;
      return this;
    }

    /**
     * Trigger, recurrence and lifetime are dropped, unlike the library's Job.
     */
    public Builder setTrigger(Trigger trigger) {
      return this;
    }

    public Builder setRecurring(boolean recurring) {
      return this;
    }

    public Builder setLifetime(int lifetime) {
      return this;
    }

    public Builder setReplaceCurrent(boolean replaceCurrent) {
      job.replaceCurrent = replaceCurrent;
      return this;
    }

    public Job build() {
      return job;
    }
  }
}
