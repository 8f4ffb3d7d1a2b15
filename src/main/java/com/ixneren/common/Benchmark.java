package com.ixneren.common;

/** Measures the time a named piece of work takes, for logs. */
public class Benchmark {
  private final String name;
  private final long startNanos = System.nanoTime();
  private long stopNanos;

  private Benchmark(String name) {
    this.name = name;
  }

  public static Benchmark start(String name) {
    return new Benchmark(name);
  }

  public void stop() {
    stopNanos = System.nanoTime();
  }

  public Long elapsed() {
    return ((stopNanos == 0 ? System.nanoTime() : stopNanos) - startNanos) / 1000000L;
  }

  @Override
  public String toString() {
    return name + ": " + elapsed() + " ms";
  }
}
