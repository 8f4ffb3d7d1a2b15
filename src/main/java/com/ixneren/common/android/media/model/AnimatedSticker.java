package com.ixneren.common.android.media.model;

/** A sticker that plays as an animation. */
public class AnimatedSticker extends Sticker {
}
