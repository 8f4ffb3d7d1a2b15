package com.ixneren.common.android.media.model;

/** A sticker picture. ContentItem.getStickerType tells it from the animated kind. */
public class Sticker {
}
