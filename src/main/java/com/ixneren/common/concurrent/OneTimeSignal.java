package com.ixneren.common.concurrent;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * A latch mechanism similar to CountDownLatch with a single signal. The first signal call will set
 * the signal on and calling signal() again will have no effect.
 */
public class OneTimeSignal {
  private CountDownLatch latch;

  public OneTimeSignal() {
    latch = new CountDownLatch(1);
  }

  public void await() throws InterruptedException {
    latch.await();
  }

  /**
   * Returns false if the timeout ends before signal().
   */
  public boolean awaitWithTimeout(long milliseconds) throws InterruptedException {
    return latch.await(milliseconds, TimeUnit.MILLISECONDS);
  }

  /**
   * Counting down a latch of one again has no effect, so only the first call releases waiters.
   */
  public void signal() {
    latch.countDown();
  }

  public boolean isSignaled() {
    return (latch.getCount() == 0);
  }
}
