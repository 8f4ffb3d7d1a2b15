package com.ixneren.facechanger.lib;

import android.graphics.Bitmap;

/** One picture found by an image search. */
public class SearchResult {
	public Bitmap bitmap;

	SearchResult(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
}
