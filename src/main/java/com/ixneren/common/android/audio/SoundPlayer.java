/*
 * Wraps one SoundPool for game sounds, keyed by raw resource id.
 */
package com.ixneren.common.android.audio;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.SoundPool;
import android.util.SparseIntArray;

/** Short sounds from raw resources, loaded up front and played on demand. */
public class SoundPlayer {
  private final SoundPool soundPool;
  private final SparseIntArray soundIds = new SparseIntArray();

  /** maxStreams: how many sounds may play at once. */
  public SoundPlayer(Context context, int[] rawIds, int maxStreams) {
    soundPool = new SoundPool.Builder().setMaxStreams(maxStreams)
        .setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_GAME).build())
        .build();
    for (int rawId : rawIds) {
      // Loading runs in the background, so a play right after construction may be silent.
      soundIds.put(rawId, soundPool.load(context, rawId, 1));
    }
  }

  public void play(int rawId) {
    // An id not given to the constructor maps to 0; the sound plays once at full volume and normal
    // rate.
    soundPool.play(soundIds.get(rawId), 1, 1, 1, 0, 1);
  }

  public void release() {
    soundPool.release();
  }
}
