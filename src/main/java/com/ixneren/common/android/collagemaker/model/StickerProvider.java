/*
 * Lets callers turn a sticker id into an AssetUri without knowing where stickers live.
 */
package com.ixneren.common.android.collagemaker.model;

import android.content.Context;

import com.ixneren.common.android.media.model.AssetUri;

/** Finds a sticker's image by its id. */
public interface StickerProvider {
  AssetUri getAssetUri(Context context, String stickerId);
}
