/*
 * Stores drawings as files in the storage directory and builds shareable JPEG copies served
 * through a FileProvider. Each drawing id owns an id_pic.png or id_pic.jpg image and an
 * id_thumb.jpg thumbnail. The path helpers return null when the base storage path is null, and
 * callers stop early in that case. saveDrawing and deletePictures both run under one static lock,
 * which getLock also hands out. The optional save listener runs at the end of saveDrawing once
 * both paths have resolved. Share copies are named my-drawing-<id>.jpg, and deleteOldShareCopies
 * removes files with that prefix from the storage path after five minutes.
 */
package com.ixneren.facechanger.lib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Environment;

import androidx.core.content.FileProvider;

import com.ixneren.common.FileUtil;
import com.ixneren.common.android.AndroidUtil;
import com.ixneren.common.android.BitmapHelper;
import com.ixneren.common.android.HandledExceptionLoggerFactory;
import com.ixneren.common.android.Log;
import com.ixneren.common.android.HorizontalAlignment;
import com.ixneren.common.android.TextDrawUtil;
import com.ixneren.common.android.VerticalAlignment;
import com.ixneren.content.assets.Asset;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class Files extends com.ixneren.common.android.Files {
	/**
	 * Monitor held by saveDrawing and deletePictures; getLock returns it so other code in the
	 * package can synchronize on the same object.
	 */
	private static final Object lock = new Object();
	/**
	 * Callback set by setSaveListener and run by saveDrawing; null means no callback.
	 */
	private static Runnable saveListener;

	public static Uri getUriForFile(Context context, File file) {
		// The authority is the package name plus .provider, and it must match the FileProvider the
		// app declares; for a package a.b the authority is a.b.provider.
		return FileProvider.getUriForFile(context, AndroidUtil.getPackageName(context)+".provider", file);
	}
	
	/**
	 * Returns <storage>/packs, or null when there is no storage path; getStickersPath builds on
	 * this and passes the null through.
	 */
	public static String getPacksPath(Context context) {
		String basePath = com.ixneren.common.android.Files.getStoragePath(context);
		if (basePath == null) {
			return null;
		}
		return FileUtil.joinPath(basePath, "packs");
	}

	public static String getStickersPath(Context context) {
		String path = getPacksPath(context);
		if (path == null) {
			return null;
		}
		return FileUtil.joinPath(path, "stickers");
	}
	
	/**
	 * Removes both possible full-size formats and the thumbnail for id; files that are absent are
	 * simply skipped.
	 */
	static void deletePictures(Context context, String id) {
		synchronized (lock) {	
			// With no storage path there is nothing to delete.
			if (getThumbPath(context, id) == null) {
				return;
			}
			// Both jpg and png are tried because a drawing may exist in either format.
			File fullSizeFile = new File(getFilePath(context, id, "_pic.jpg"));
			if (fullSizeFile.exists()) {
				fullSizeFile.delete();
			}

			fullSizeFile = new File(getFilePath(context, id, "_pic.png"));
			if (fullSizeFile.exists()) {
				fullSizeFile.delete();
			}

			File thumbFile = new File(getThumbPath(context, id));
			if (thumbFile.exists()) {
				thumbFile.delete();
			}
		}
	}
	
	public static void deleteOldShareCopies(Context context) {
		// 5 * 60 * 1000 = 300000 ms, so a file last modified at time T is deleted once the current
		// time passes T + 300000.
		long maxAgeMillis = 5 * 60 * 1000;
		long deleteBefore = System.currentTimeMillis() - maxAgeMillis;

		String sharePath = com.ixneren.common.android.Files.getStoragePath(context);

		if (sharePath != null) {
			File pathFile = new File(sharePath);
			String[] files = pathFile.list();
			// list() returns null when the path is not a readable directory; this is logged rather
			// than thrown.
			if (files == null) {
				HandledExceptionLoggerFactory.getLogger().log(sharePath + " is an invalid share copies path");
			} else {
				for (String fileName : files) {
					if (fileName.startsWith("my-drawing-")) {
						File file = new File(sharePath + "/" + fileName);
						if (file.exists() && file.lastModified() < deleteBefore) {
							file.delete();
						}
					}
				}
			}
		}
	}
	
	/**
	 * Returns the lowest positive integer, as a string, for which neither id_pic.png nor
	 * id_pic.jpg exists. With 1 and 2 taken and 3 free it returns "3", so gaps left by deletions
	 * are reused. Thumbnails are not checked.
	 */
	static String newDrawingId(Context context) {
		int id = 1;

		while (true) {
			String idStr = Integer.toString(id);

			String fileNamePng = getFilePath(context, idStr, "_pic.png");
			String fileNameJpg = getFilePath(context, idStr, "_pic.jpg");

			// Without a storage path no file can collide, so the current candidate, which is "1",
			// is returned.
			if (fileNamePng == null) {
				return idStr;
			}

			File filePng = new File(fileNamePng);
			File fileJpg = new File(fileNameJpg);

			if (!filePng.exists() && !fileJpg.exists()) {
				return idStr;
			}

			id++;
		}
	}

	static int getDrawingCount(Context context) {
		return listDrawingIds(context).size();
	}

	/**
	 * Prefers the png when it exists. Otherwise it returns the jpg path without checking that the
	 * jpg exists, so the result may name a missing file.
	 */
	static String getPicPath(Context context, String id) {
		String path = com.ixneren.common.android.Files.getStoragePath(context);
		if (path == null) {
			return null;
		}

		String pngFileName = path + "/" + id + "_pic.png";
		File pngFile = new File(pngFileName);
		if (pngFile.exists()) {
			return pngFileName;
		}

		return path + "/" + id + "_pic.jpg";
	}

	/**
	 * Joins the storage path, id and suffix with no separator between id and suffix; id 7 with
	 * _pic.png gives <storage>/7_pic.png.
	 */
	static String getFilePath(Context context, String id, String suffix) {
		String path = com.ixneren.common.android.Files.getStoragePath(context);
		if (path == null) {
			return null;
		}
		return path + "/" + id + suffix;
	}
	
	static Object getLock() {
		return lock;
	}
	
	public static String getAssetFilePath(Context context, Asset asset) {
		// Joins the stickers directory with the name returned by the asset URI's getName.
		return FileUtil.joinPath(getStickersPath(context), asset.getAssetUri().getName());
	}

	/**
	 * Returns <storage>/<id>_thumb.jpg, or null when there is no storage path.
	 */
	static String getThumbPath(Context context, String id) {
		String path = com.ixneren.common.android.Files.getStoragePath(context);
		if (path == null) {
			return null;
		}
		return path + "/" + id + "_thumb.jpg";
	}

	/**
	 * Collects ids from files ending in _pic.jpg or _pic.png, newest modification first. An id
	 * stored in both formats appears twice. The list is empty when storage is missing or
	 * unreadable.
	 */
	static List<String> listDrawingIds(Context context) {
		List<String> ids = new ArrayList<String>();

		String path = com.ixneren.common.android.Files.getStoragePath(context);
		if (path != null) {
			File dir = new File(path);

			File[] files = dir.listFiles();
			if (files != null) {
				List<File> fileList = new ArrayList<File>();

				for (File f : files) {
					if (f.getName().endsWith("_pic.jpg")
							|| f.getName().endsWith("_pic.png")) {
						fileList.add(f);
					}
				}

				// newest first
				Collections.sort(fileList, new Comparator<File>() {
					@Override
					public int compare(File lhs, File rhs) {
						// Comparing rhs to lhs reverses the natural ascending order of
						// lastModified.
						return Long.valueOf(rhs.lastModified()).compareTo(
								lhs.lastModified());
					}
				});

				for (File f : fileList) {
					String filename = f.getName();
					// lastIndexOf keeps underscores inside the id, so a_b_pic.png yields a_b and
					// 12_pic.png yields 12.
					int lastUnderscore = filename.lastIndexOf('_');
					String id = filename.substring(0, lastUnderscore);
					ids.add(id);
				}
			} else {
				HandledExceptionLoggerFactory.getLogger().log(
						"Files: listFiles() on [" + path
								+ "] returned null");
			}
		}
		return ids;
	}

	/**
	 * Writes a quarter-size RGB_565 JPEG thumbnail, then the full bitmap as PNG, deletes any jpg
	 * of the same id, and runs the listener, all under the lock. A null bitmap or a missing
	 * storage path means nothing is written. IO errors are logged, and the later steps still run.
	 */
	static void saveDrawing(Context context, String id, Bitmap bitmap) {
		if (bitmap == null) {
			return;
		}

		synchronized (lock) {
			// save thumbnail
			int thumbSize = 4;

			// Integer division applies here, so a 1000x750 bitmap gives a 250x187 thumbnail.
			int thumbWidth = bitmap.getWidth() / thumbSize;
			int thumbHeight = bitmap.getHeight() / thumbSize;

			Bitmap thumbImage = Bitmap.createBitmap(thumbWidth, thumbHeight,
					Bitmap.Config.RGB_565);
			Canvas canvas = new Canvas(thumbImage);

			// Centres the source on the origin, scales it by 1/4, then moves it to the thumbnail's
			// centre so the whole image fits; for 1000x750, the centre (500,375) lands at
			// (125,93).
			Matrix matrix = new Matrix();
			matrix.postTranslate(-bitmap.getWidth() / 2,
					-bitmap.getHeight() / 2);
			float scale = 1f / thumbSize;
			matrix.postScale(scale, scale);
			matrix.postTranslate(thumbWidth / 2, thumbHeight / 2);

			canvas.drawBitmap(bitmap, matrix, null);

			String thumbPath = getThumbPath(context, id);
			// With no storage path, nothing is written.
			if (thumbPath == null) {
				return;
			}
			try {
				OutputStream outStream = new FileOutputStream(thumbPath);
				thumbImage.compress(Bitmap.CompressFormat.JPEG, 90, outStream);
				outStream.close();
			} catch (IOException e) {
				Log.error("Files", "Error: ", e);
				HandledExceptionLoggerFactory.getLogger().logException(e);
			}

			// save full size
			String picPath = getFilePath(context, id, "_pic.png");
			if (picPath == null) {
				return;
			}
			try {
				OutputStream outStream = new FileOutputStream(picPath);
				bitmap.compress(Bitmap.CompressFormat.PNG, 100 /* ignored for PNG */, outStream);
				outStream.close();
			} catch (IOException e) {
				Log.error("Files", "error: ", e);
				HandledExceptionLoggerFactory.getLogger().logException(e);
			}
			// remove old jpg
			File oldJpgfile = new File(getFilePath(context, id, "_pic.jpg"));
			// Leaves only the png for this id, which getPicPath and listDrawingIds then find.
			if (oldJpgfile.exists()) {
				oldJpgfile.delete();
			}

			// Read once into a local so that a concurrent setSaveListener(null) cannot clear
			// it between the check and the run. The listener runs once the drawing is written
			// (pic and thumb), on the saving thread, with the lock held.
			Runnable listener = saveListener;
			if (listener != null) {
				listener.run();
			}
		}
	}
	
	/**
	 * Saves image as a JPEG share copy in the app's external pictures directory and returns a
	 * content URI for it, or null if writing fails. Until the user has rated, it saves a copy with
	 * a 40-pixel half-transparent black band and centred white text along the bottom.
	 */
	public static Uri saveShareImage(Context context, Bitmap image, String fileId, String appName) {
		//only draw if necessary
		try {
			if (!Prefs.getInstance(context).hasRated()) {
				Bitmap shareImage = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.RGB_565);
				Canvas shareCanvas = new Canvas(shareImage);
				shareCanvas.drawBitmap(image, 0, 0, null);
				int watermarkHeight = 40;
				int imageHeight = image.getHeight();
				// For an image 800 pixels high, the band spans y 760 to 800.
				int offY = imageHeight - watermarkHeight;
				int offX = 0;

				Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
				bgPaint.setStyle(Paint.Style.FILL);
				bgPaint.setColor(0x80000000);

				shareCanvas.drawRect(offX, offY, image.getWidth(), imageHeight, bgPaint);

				bgPaint.setColor(0xFFFFFFFF);
				bgPaint.setTextSize(24f);

				String watermark = "Created with " + appName + " for Android";
				float x = TextDrawUtil.getAlignedX(0, image.getWidth(), HorizontalAlignment.CENTER, bgPaint, watermark);
				// A negative x means the centred text is wider than the image, so a shorter text
				// is tried; the shorter text is drawn whether or not it fits.
				if (x<0) {
					watermark = "Created with Face Changer";
					x = TextDrawUtil.getAlignedX(0, image.getWidth(), HorizontalAlignment.CENTER, bgPaint, watermark);
				}

				// Centres the text baseline vertically within the band.
				float y = TextDrawUtil.getAlignedY(offY, imageHeight, VerticalAlignment.CENTER, bgPaint);

				shareCanvas.drawText(watermark, x, y, bgPaint);

				// The watermarked copy replaces image for the save below.
				image = shareImage;
			}
		} catch (OutOfMemoryError e) {
			//fall back to the original image without a watermark
		}

		// The name depends only on fileId, so sharing the same drawing again overwrites the
		// earlier copy.
		String fileName = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES) + "/my-drawing-" + fileId + ".jpg";
		File file = new File(fileName);
		fileName = file.getAbsolutePath();

		try {
			file.createNewFile();
			OutputStream out = new FileOutputStream(fileName);
			image.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.close();
		} catch (Exception e) {
			Log.e("Files", "Save share file failed " + e);
			return null;
		}

		return Files.getUriForFile(context, file);
	}
	
	/**
	 * Loads the drawing's png and hands it to saveShareImage, using drawingId as the share file
	 * id; returns null when no bitmap is loaded.
	 */
	public static Uri createShareImage(Context context, String drawingId, String appName) {
		String picPath = Files.getFilePath(context, drawingId, "_pic.png");

		Bitmap drawing = BitmapHelper.loadBitmap(picPath, 1, 3);
		if (drawing == null) {
			return null;
		}
		
		return saveShareImage(context, drawing, drawingId, appName);
	}
	
	/**
	 * Replaces any earlier listener; passing null stops the callbacks.
	 */
	static void setSaveListener(Runnable saveListener) {
		Files.saveListener = saveListener;		
	}
}
