package com.ixneren.common.android.bitmaps;

import android.annotation.TargetApi;
import android.graphics.Bitmap;

import androidx.collection.LruCache;

import com.ixneren.common.android.AndroidUtil;
import com.ixneren.common.android.BitmapHelper;

/**
 * Keeps Bitmaps in memory.
 * removes old bitmaps to save memory 
 */
@TargetApi(11)
public class BitmapMemoryCache {

    private static final String logTag = BitmapMemoryCache.class.getSimpleName();

	public static class BitmapLruCache extends LruCache<String, Bitmap> {
		
		public BitmapLruCache(int maxSize) {
			super(maxSize);
		}
		
		public interface OnEntryRemovedListener {
			void onEntryRemoved(boolean evicted, String key, Bitmap bitmap);
		}
		
		private OnEntryRemovedListener listener;

		@Override
		protected int sizeOf(String key, Bitmap value) {
			// Entries are weighed by BitmapHelper.getBitmapSize, so maxSize is in that unit, not a
			// count of bitmaps.
			return BitmapHelper.getBitmapSize(value);
		}
		
		@Override
		protected void entryRemoved(boolean evicted, String key,
				Bitmap oldValue, Bitmap newValue) {
			// LruCache calls this on eviction, explicit removal and replacement; the listener is
			// optional.
			if (listener != null) {
				listener.onEntryRemoved(evicted, key, oldValue);
			}
		}
	}
	
	private BitmapLruCache cache;
	
	public BitmapMemoryCache(int maxSize) {
		cache = new BitmapLruCache(maxSize);
	}
	
	/**
	 * Creates a {@link BitmapMemoryCache} sized as a fraction of the device memory
	 * @param memoryFraction amount of memory to use. should be between 0 (0%) and 1 (100%)
	 * @return a {@link BitmapMemoryCache} sized as a fraction of the device memory. will never return null.
	 */
	public static BitmapMemoryCache createWithMemoryFraction(double memoryFraction) {
		double maxMemory = AndroidUtil.getMaxMemory();

		// The cast truncates. Example: 64,000,000 max memory at fraction 0.25 gives a limit of
		// 16,000,000.
		int size = (int)(maxMemory * memoryFraction);
		
		return new BitmapMemoryCache(size);
	}
	
	/**
	 * Returns the cached bitmap for the key, or null if it is not in the cache.
	 */
	public Bitmap getBitmap(String key) {
		return cache.get(key);
	}
	
	public void addBitmap(String key, Bitmap bitmap) {
		// An existing entry is never replaced: the first bitmap stored under a key is kept.
		if (getBitmap(key)==null) {
			cache.put(key, bitmap);
		}
	}

}
