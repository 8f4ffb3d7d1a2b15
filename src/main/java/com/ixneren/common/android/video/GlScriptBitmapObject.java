/*
 * A script object whose drawn content comes from a required BitmapProvider, active over a frame
 * range given as a start frame plus a duration.
 */
package com.ixneren.common.android.video;

import com.ixneren.common.android.Log;

public class GlScriptBitmapObject extends GlScriptObject {

	private boolean bitmapLoaded = false;

	private BitmapProvider provider;

	protected GlScriptBitmapObject(BitmapProvider provider, int startFrame, int endFrame) {
		super(startFrame, endFrame);

		Log.assertTrue(provider != null, "Must supply provider");

		this.provider = provider;
	}

	public static GlScriptBitmapObject create(BitmapProvider provider, int startFrame, int durationFrames) {
		// Example: start 10 and duration 30 give end frame 40, so isActiveAt is true for frames 10
		// to 39.
		return new GlScriptBitmapObject(provider, startFrame, startFrame+durationFrames);
	}

	public BitmapProvider getProvider() {
		return provider;
	}
}
