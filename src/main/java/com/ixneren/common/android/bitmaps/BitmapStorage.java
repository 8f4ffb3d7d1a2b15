/*
 * Keeps bitmap files in sub-directories named "0" to "4" under a root directory, which the
 * constructor creates up front. compressStoredBitmaps walks them and overwrites each raw bitmap
 * file with a PNG at the same path.
 */
package com.ixneren.common.android.bitmaps;

import android.graphics.Bitmap;

import com.ixneren.common.FileUtil;
import com.ixneren.common.android.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stores bitmaps under a root directory split into 5 sub-directories.
 */

public class BitmapStorage {
	private static final String logTag = "BitmapStorage";
	private static final int NUM_SUBDIRS = 5;
	private final String rootDirectory;
	
	public BitmapStorage(String rootDirectory) {
		this.rootDirectory = rootDirectory;
		for (int i=0;i<NUM_SUBDIRS;i++) {
			// The name is just the index as text, so compressStoredBitmaps must build the same
			// names to find these directories.
			String subdir = i+"";
			String subdirectory = FileUtil.joinPath(rootDirectory, subdir);
			FileUtil.createDirectory(subdirectory, true);
		}
	}
	
	/**
	 * reduces disk space by storing bitmaps as PNG
	 * @throws IOException
	 */
	public void compressStoredBitmaps() throws IOException {
		
		for (int i=0;i<NUM_SUBDIRS;i++) {
			final String subdirectory = FileUtil.joinPath(rootDirectory, i+"");
			File dir = new File(subdirectory);
			File[] files = dir.listFiles();
			// listFiles returns null when the directory is missing or unreadable, so that
			// sub-directory is skipped.
			if (files == null) {
				continue;
			}
			
			for (File f: files) {
				String filename = f.getAbsolutePath();
				if (RawBitmapFile.isRawBitmapFile(filename)) {
					Bitmap bitmap;
					// Catching Throwable per file logs and skips one unreadable file without
					// stopping the rest.
					try {
						bitmap = RawBitmapFile.loadBitmap(filename);
						saveAsPng(f, bitmap);
					} catch (Throwable e) {
						Log.error(logTag, "Got Error, skipping: ", e);
					} 
				}
			}
		}
	}
	
	private void saveAsPng(File file, Bitmap bitmap) throws IOException {
		file.getParentFile().mkdirs();
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			// PNG is lossless, so the quality value of 100 is ignored.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
		} catch (FileNotFoundException e) {
			throw new IOException(e);
		} finally {
			if (fos != null) {
				fos.close();
			}
		}
	}
	
}
