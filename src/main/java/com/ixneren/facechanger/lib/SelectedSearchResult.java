/*
 * Holds one Bitmap in a single lazily created instance reached through getInstance. setBitmap
 * replaces the stored bitmap, and getBitmap returns the last one set, or null before any.
 */
package com.ixneren.facechanger.lib;

import android.graphics.Bitmap;

public class SelectedSearchResult {
    private static SelectedSearchResult instance;
    private Bitmap bitmap;
    private SelectedSearchResult() {}
    
    static final SelectedSearchResult getInstance() {
        if (instance == null) {
            instance = new SelectedSearchResult();
        }
        return instance;
    }
    
    
    Bitmap getBitmap() {
        return bitmap;
    }

    void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
