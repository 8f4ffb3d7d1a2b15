/*
 * A script object that exposes a GlVideoProvider and starts with a zero-length frame range.
 */
package com.ixneren.common.android.video;

public class GlScriptVideoObject extends GlScriptObject {

	protected GlScriptVideoObject() {
		super(0,0);
	}

	private GlVideoProvider videoProvider;

	public GlVideoProvider getVideoProvider() {
		return videoProvider;
	}
}
