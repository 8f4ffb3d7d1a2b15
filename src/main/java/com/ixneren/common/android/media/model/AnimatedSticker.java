/*
 * Immutable frame layout and timing; getFrameIndex turns wall-clock time since the start into a
 * frame number.
 */
package com.ixneren.common.android.media.model;

/** A sticker that plays as an animation: its bitmap is a grid of frames read row by row. */
public class AnimatedSticker extends Sticker {
  private final String id;
  private final int frameWidth;
  private final int frameHeight;
  private final int frameCount;
  private final long frameDurationMs;

  public AnimatedSticker(String id, int frameWidth, int frameHeight, int frameCount,
      long frameDurationMs) {
    this.id = id;
    this.frameWidth = frameWidth;
    this.frameHeight = frameHeight;
    this.frameCount = frameCount;
    this.frameDurationMs = frameDurationMs;
  }

  public String getId() {
    return id;
  }

  public int getFrameWidth() {
    return frameWidth;
  }

  public int getFrameHeight() {
    return frameHeight;
  }

  /** The frame showing now, for an animation started at startMs; the last one stays if not looping. */
  public int getFrameIndex(long startMs, boolean loop) {
    // A start in the future counts as frame 0; frameDurationMs must be above 0.
    long frame = Math.max(0, System.currentTimeMillis() - startMs) / frameDurationMs;
    // Duration 100 ms with 350 ms elapsed gives frame 3; with 3 frames, looping gives 0 and not
    // looping gives 2.
    return (int) (loop ? frame % frameCount : Math.min(frame, frameCount - 1));
  }
}
