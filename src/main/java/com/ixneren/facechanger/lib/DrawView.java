/*
 * Shows a photo for editing by keeping two bitmaps. loadedBitmap holds the full image. baseBitmap
 * is a view-sized copy, drawn so that loaded point (centerX, centerY) sits at the view center,
 * scaled by baseScale. Touches are routed by mode: smudge warps a region through Mesh, draw
 * strokes a Path, move changes the view transform through the gesture detector, and
 * position-object transforms an overlay bitmap that has drag handles. Edits land on baseBitmap and
 * set baseDirty; applyBaseTransform inverts the view transform to paint them into loadedBitmap.
 * Undo snapshots, undo, redo and history clears all run in order on one executor thread, with the
 * stacks guarded by undoLock.
 */
package com.ixneren.facechanger.lib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.ixneren.common.android.BitmapHelper;
import com.ixneren.common.android.Colors;
import com.ixneren.common.android.HandledExceptionLoggerFactory;
import com.ixneren.common.android.MoveScaleRotateGestureDetector;
import com.ixneren.common.android.UnitsHelper;
import com.ixneren.common.math.MathF;
import com.ixneren.common.math.Range2F;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows the loaded photo and lets the user smudge, draw on, move it and place face objects on it.
 * <p/>
 * Edits are made on a view-sized bitmap and copied back to the loaded bitmap when needed.
 * Undo states are saved as PNG files in the external files directory.
 */
public class DrawView extends View implements MoveScaleRotateGestureDetector.OnGestureListener {

	/**
	 * clearUndoHistory deletes every file in the external files directory whose name starts with
	 * this prefix, so changing it changes which files are removed.
	 */
	public static String filePrefix = "_ub_";
	public static String fileExtension = ".png";
	/**
	 * Static, so numbering carries on across DrawView instances; clearUndoHistory does not reset
	 * it.
	 */
	private static int undoFileCounter = 0;

	/**
	 * View-sized RGB_565 bitmap that onDraw paints first; onSizeChanged recreates it for every new
	 * size.
	 */
	private Bitmap baseBitmap;
	private Bitmap loadedBitmap; // bitmap loaded from file or from the selected search result
	private Canvas baseCanvas; // canvas on the view-sized bitmap
	private Canvas loadedCanvas; // canvas on the loaded bitmap
	private boolean baseDirty; // true when the view-sized bitmap has edits not yet applied to the loaded bitmap
	/**
	 * View pixels per loaded-bitmap pixel; baseRotation is in degrees.
	 */
	private float baseScale;
	private float baseRotation;
	private float centerX; // point of the loaded bitmap shown at the view center
	private float centerY;

	private Bitmap objectBitmap = null; // bitmap of the object being positioned
	/**
	 * objectX/objectY are the object's center in view pixels, kept inside the view; objectScaleX
	 * turns negative after flipObject.
	 */
	private float objectX, objectY, objectScaleX, objectScaleY, objectRotation;

	private Path objectPath = new Path();
	private Path transformedPath = new Path();
	private Paint clearPaint;
	private Bitmap handleBitmap, activeHandleBitmap;
	private Paint outlinePaint, dashPaint;
	/**
	 * Four dash phases that dashTicker cycles through to animate the object outline.
	 */
	private DashPathEffect[] dashEffects = new DashPathEffect[4];
	private float dashSize;
	private Matrix objectMatrix = new Matrix();

	private FaceObject pendingObject = null;
	private Bitmap pendingObjectBitmap = null;

	/**
	 * One worker thread, so saves, clears, undo and redo run strictly in the order they are
	 * queued.
	 */
	private ExecutorService executor = Executors.newSingleThreadExecutor();

	private Mesh mesh;
	private Mode mode = Mode.SMUDGE;
	private float touchDownX;
	private float touchDownY;
	private float lastTouchX;
	private float lastTouchY;
	private Bitmap strokeBitmap;
	private int strokeX;
	private int strokeY;

	private Path strokePath = null;
	private Paint strokePaint;
	/**
	 * Three handle anchors as x,y pairs in object-bitmap coordinates: left middle, top middle and
	 * bottom right. handlePoints holds their view positions from the last onDraw.
	 */
	private float[] objectCorners = new float[6];
	private float[] handlePoints = new float[6];
	/**
	 * Index of the x value in handlePoints (0, 2 or 4) of the handle being dragged, or -1 when
	 * none is.
	 */
	private int activeHandle = -1;
	private float savedObjectScaleX;
	private float savedObjectScaleY;
	private double startAngle;
	private MoveScaleRotateGestureDetector gestureDetector;

	/**
	 * The lists are synchronized, but check-then-remove sequences in undo, redo and trimming need
	 * this lock to stay atomic.
	 */
	private Object undoLock = new Object();
	private List<UndoState> undoStack;
	private List<UndoState> redoStack;

	/**
	 * Set by any edit, move, undo or redo; only clearModified resets it.
	 */
	private boolean modified = false;
	/**
	 * Stops itself when the view is hidden or no object is being placed; updateObjectPath and
	 * onVisibilityChanged post it again.
	 */
	private Runnable dashTicker = new Runnable() {
		@Override
		public void run() {
			if (!DrawView.this.isShown()) {
				return;
			}

			if (mode != Mode.POSITION_OBJECT || objectBitmap == null) {
				return;
			}

			// Picks a phase from the clock in 200 ms steps. For example, a time whose remainder
			// mod 800 is 450 gives 450 / 200 = index 2.
			int index = ((int) (System.currentTimeMillis() % (dashEffects.length * 200))) / 200;
			dashPaint.setPathEffect(dashEffects[index]);

			invalidate();
			// Removing first keeps a single pending ticker even when the runnable was posted from
			// several places.
			removeCallbacks(this);
			postDelayed(this, 200);
		}
	};

	public DrawView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		undoStack = Collections.synchronizedList(new ArrayList<UndoState>());
		redoStack = Collections.synchronizedList(new ArrayList<UndoState>());

		gestureDetector = new MoveScaleRotateGestureDetector(context, this);

		clearPaint = new Paint();
		clearPaint.setColor(Color.BLACK);
		clearPaint.setStyle(Paint.Style.FILL);
		strokePaint.setStyle(Paint.Style.STROKE);
		outlinePaint.setStyle(Paint.Style.STROKE);
		outlinePaint.setStrokeWidth(UnitsHelper.dpToPx(context, 2));
		outlinePaint.setColor(Color.WHITE);

		dashPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		dashPaint.setStyle(Paint.Style.STROKE);
		dashPaint.setStrokeWidth(UnitsHelper.dpToPx(context, 2));
		dashPaint.setColor(Color.BLACK);
		dashSize = UnitsHelper.dpToPx(context, 6);
		// Each pattern has period 2*dashSize and starts its dash half a dashSize further along
		// than the one before, so cycling them makes the outline appear to crawl.
		dashEffects[0] = new DashPathEffect(new float[]{dashSize, dashSize}, 0);
		dashEffects[1] = new DashPathEffect(new float[]{0, dashSize * 0.5F, dashSize, dashSize * 0.5F}, 0);
		dashEffects[2] = new DashPathEffect(new float[]{0, dashSize, dashSize, 0}, 0);
		dashEffects[3] = new DashPathEffect(new float[]{dashSize * 0.5F, dashSize, dashSize * 0.5F, 0}, 0);
		dashPaint.setPathEffect(dashEffects[0]);

		// Both handle bitmaps are a dark disc with a lighter inner disc at 80% radius; the active
		// one uses the accent color inside.
		int handleSize = (int) UnitsHelper.dpToPx(context, 16);

		// default
		handleBitmap = Bitmap.createBitmap(handleSize, handleSize, Bitmap.Config.ARGB_8888);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.FILL);

		float r = 0.5F * handleSize;
		Canvas canvas = new Canvas(handleBitmap);
		paint.setColor(0xFF333333);
		canvas.drawCircle(r, r, r, paint);
		paint.setColor(0xFFEEEEEE);
		canvas.drawCircle(r, r, r * 0.8F, paint);

		// active
		activeHandleBitmap = Bitmap.createBitmap(handleSize, handleSize, Bitmap.Config.ARGB_8888);
		canvas = new Canvas(activeHandleBitmap);
		paint.setColor(0xFF333333);
		canvas.drawCircle(r, r, r, paint);
		paint.setColor(Colors.getAccentColor(context));
		canvas.drawCircle(r, r, r * 0.8F, paint);
	}

	/**
	 * Centers the whole loaded image and scales it to fit. For example, a 2000x1000 image in a
	 * 1000x800 view gives min(0.5, 0.8) = 0.5. Because it resets history, the first state saved is
	 * a loaded-layer baseline at this transform.
	 */
	private void fitToView() {
		if (getWidth() == 0 || getHeight() == 0) {
			return;
		}
		int viewWidth = getWidth();
		int viewHeight = getHeight();

		// Integer division, so odd sizes put the center half a pixel up and to the left.
		centerX = loadedBitmap.getWidth() / 2;
		centerY = loadedBitmap.getHeight() / 2;
		baseRotation = 0;

		baseScale = Math.min(viewWidth / (float) loadedBitmap.getWidth(), viewHeight / (float) loadedBitmap.getHeight());

		redrawBase();
		clearUndoHistory();
		saveUndo(loadedBitmap, true, centerX, centerY, baseScale, baseRotation);
	}

	/**
	 * Rebuilds baseBitmap from loadedBitmap using centerX/centerY and baseScale, then marks it
	 * clean because it now mirrors the loaded layer.
	 */
	private void redrawBase() {
		if (baseCanvas == null) {
			return;
		}

		// Fills with black first, so any area the image does not cover shows black rather than
		// older pixels.
		baseCanvas.drawRect(0, 0, baseBitmap.getWidth(), baseBitmap.getHeight(), clearPaint);

		objectMatrix.reset();
		objectMatrix.postTranslate(-centerX, -centerY);
		objectMatrix.postScale(baseScale, baseScale);
		objectMatrix.postTranslate(baseBitmap.getWidth() / 2, baseBitmap.getHeight() / 2);

		baseCanvas.drawBitmap(loadedBitmap, objectMatrix, null);
		invalidate();
		baseDirty = false;
	}

	private DrawActivity getActivity() {
		return (DrawActivity) getContext();
	}

	/**
	 * View-layer snapshots are copied right away because baseBitmap keeps changing before the
	 * executor writes the PNG. Loaded-layer snapshots pass the live bitmap. If the copy throws,
	 * the state is dropped and the redo stack is left intact.
	 */
	private void saveUndo(Bitmap bitmap, boolean isLoadedLayer, float centerX, float centerY, float baseScale, float baseRotation) {
		try {
			if (!isLoadedLayer) {
				bitmap = Bitmap.createBitmap(bitmap);
			}
		} catch (Throwable t) {
			return;
		}

		synchronized (undoLock) {
			// A new edit starts a new branch of history, so redo entries no longer apply.
			redoStack.clear();
		}
		getActivity().updateUndoRedo();

		try {
			// Captures the transform now, so restoring the state later also restores the view
			// position it was taken at.
			SaveUndoTask task = new SaveUndoTask(bitmap, isLoadedLayer, centerX, centerY, baseScale, baseRotation);
			// On the undo thread, so that states are stored in order and after the clears queued
			// before them.
			executor.execute(task);
		} catch (Throwable t) {
		}
	}

	/**
	 * Runs on the UI thread. The transform is set before redrawBase, which reads it. If the PNG
	 * fails to load, only the transform changes.
	 */
	private void restoreUndoState(UndoState undoState) {
		centerX = undoState.offsetX;
		centerY = undoState.offsetY;
		baseScale = undoState.scale;
		baseRotation = undoState.rotation;

		// should this be 2 on low-mem devices?
		Bitmap bitmap = BitmapHelper.loadBitmap(undoState.filePath, 1, 2);

		if (bitmap != null) {
			// onLoadedLayer states hold the whole loaded bitmap and are redrawn into the view. The
			// other states hold view-sized pixels, which stay pending until they are copied back.
			if (undoState.onLoadedLayer) {
				loadedCanvas.drawBitmap(bitmap, 0, 0, null);
				bitmap.recycle();
				baseDirty = false;
				redrawBase();
			} else {
				baseCanvas.drawBitmap(bitmap, 0, 0, null);
				bitmap.recycle();
				baseDirty = true;
				// Move redraws baseBitmap from loadedBitmap, as in setMode.
				if (mode == Mode.MOVE) {
					applyBaseTransform();
				}
			}
		}

		invalidate();
	}

	/**
	 * Inverts the view transform to copy pending view edits into loadedBitmap. For example, with a
	 * 1000x800 view, baseScale 0.5, rotation 0 and center (1000, 500), view pixel (600, 400) maps
	 * to (600-500)/0.5 + 1000 = 1200 and (400-400)/0.5 + 500 = 500, so loaded pixel (1200, 500).
	 * Does nothing when baseDirty is false.
	 */
	private void applyBaseTransform() {
		if (!baseDirty) {
			return;
		}

		objectMatrix.reset();
		objectMatrix.postTranslate(-baseBitmap.getWidth() / 2, -baseBitmap.getHeight() / 2);
		objectMatrix.postScale(1 / baseScale, 1 / baseScale);
		objectMatrix.postRotate(-baseRotation);

		objectMatrix.postTranslate(centerX, centerY);
		loadedCanvas.drawBitmap(baseBitmap, objectMatrix, null);
		baseDirty = false;
	}

	private void clearObjectBitmap() {
		if (objectBitmap != null) {
			objectBitmap.recycle();
			objectBitmap = null;
		}
	}

	/**
	 * Paints in layers: the base bitmap, then the smudge preview at strokeX/strokeY, then the
	 * stroke in progress, then the object being placed.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		if (baseBitmap != null) {
			canvas.drawBitmap(baseBitmap, 0, 0, null);
		}

		if (strokeBitmap != null) {
			canvas.drawBitmap(strokeBitmap, strokeX, strokeY, null);
		}

		if (strokePath != null) {
			canvas.drawPath(strokePath, strokePaint);
		}

		if (mode != Mode.POSITION_OBJECT || objectBitmap == null) {
			return;
		}

		// Adds the live gesture deltas to the stored object values, so the preview matches what
		// onMoveScaleRotateEnd will store when the gesture ends.
		float tx = gestureDetector.getTranslateX();
		float ty = gestureDetector.getTranslateY();
		float s = gestureDetector.getScale();
		float r = gestureDetector.getRotation();

		objectMatrix.reset();
		objectMatrix.postTranslate(-objectBitmap.getWidth() / 2, -objectBitmap.getHeight() / 2);
		objectMatrix.postScale(objectScaleX * s, objectScaleY * s);
		objectMatrix.postRotate(objectRotation + r);

		// The object center is clamped to the view, the same limits onMoveScaleRotateEnd applies.
		tx = Range2F.clamp(objectX + tx, 0, getWidth());
		ty = Range2F.clamp(objectY + ty, 0, getHeight());

		objectMatrix.postTranslate(tx, ty);

		canvas.drawBitmap(objectBitmap, objectMatrix, null);
		objectPath.transform(objectMatrix, transformedPath);
		canvas.drawPath(transformedPath, outlinePaint);
		canvas.drawPath(transformedPath, dashPaint);

		// Stores the handle positions so the next ACTION_DOWN can hit-test against them; each
		// handle bitmap is centered on its mapped anchor.
		objectMatrix.mapPoints(handlePoints, objectCorners);
		float offset = handleBitmap.getWidth() * 0.5F;
		for (int i = 0; i < handlePoints.length; i += 2) {
			canvas.drawBitmap(i == activeHandle ? activeHandleBitmap : handleBitmap, handlePoints[i] - offset, handlePoints[i + 1] - offset, null);
		}
	}

	/**
	 * Rebuilds everything that depends on the view size. The mesh uses 12dp cells, baseBitmap is
	 * recreated, and a loaded image is refit, which also restarts undo history.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		if (w == 0 || h == 0) {
			return;
		}

		int dim = (int) UnitsHelper.dpToPx(getContext(), 12);
		mesh = new Mesh(getWidth(), getHeight(), dim);

		if (baseBitmap != null) {
			HandledExceptionLoggerFactory.getLogger()
.log("Resize - recycling bitmap");
			baseBitmap.recycle();
		}

		// Created before fitToView and the pending object calls, which need baseBitmap and a
		// non-zero size.
		baseBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
		baseCanvas = new Canvas(baseBitmap);

		// Queued before fitToView's new history, which would otherwise be cleared with the rest.
		executor.execute(new Runnable() {
			@Override
			public void run() {
				synchronized (undoLock) {
					undoStack.clear();
					redoStack.clear();
				}
			}
		});

		if (loadedBitmap != null) {
			fitToView();
		}

		// Objects set before the view had a size are applied here, once: a later resize must not
		// place them again.
		if (pendingObject != null) {
			setObject(pendingObject);
			pendingObject = null;
		}


		if (pendingObjectBitmap != null) {
			setObjectBitmap(pendingObjectBitmap);
			pendingObjectBitmap = null;
		}
	}

	/**
	 * Any unknown mode falls through to the default View handling.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mode == Mode.SMUDGE) {
			return handleSmudgeTouch(event);
		}

		if (mode == Mode.MOVE) {
			return gestureDetector.onTouchEvent(event);
		}

		if (mode == Mode.DRAW) {
			return handleDrawTouch(event);
		}

		if (mode == Mode.POSITION_OBJECT) {
			return handlePositionTouch(event);
		}

		return super.onTouchEvent(event);
	}

	/**
	 * Builds the outline rectangle and the three handle anchors in bitmap coordinates; onDraw maps
	 * both through the object matrix. Requires objectBitmap to be non-null.
	 */
	private void updateObjectPath() {
		int w = objectBitmap.getWidth();
		int h = objectBitmap.getHeight();

		objectPath.reset();
		objectPath.moveTo(0, 0);
		objectPath.lineTo(w, 0);
		objectPath.lineTo(w, h);
		objectPath.lineTo(0, h);
		objectPath.close();

		objectCorners[0] = 0;
		objectCorners[1] = h / 2;

		objectCorners[2] = w / 2;
		objectCorners[3] = 0;

		objectCorners[4] = w;
		objectCorners[5] = h;

		// Starts the dash animation for the newly placed object.
		post(dashTicker);
	}

	/**
	 * Mirrors the object horizontally on screen: negating the X scale flips it, and negating the
	 * rotation keeps the mirrored tilt, so 30 degrees becomes -30.
	 */
	void flipObject() {
		objectScaleX *= -1;
		objectRotation = -objectRotation;
		invalidate();
	}

	Mode getMode() {
		return mode;
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		if (visibility == View.VISIBLE && mode == Mode.POSITION_OBJECT && objectBitmap != null) {
			post(dashTicker);
		}
	}

	/**
	 * Replaces the loaded image and returns false if it could not be decoded. The "*sel*" name
	 * takes the bitmap from SelectedSearchResult, and that bitmap is not recycled here. File
	 * images are downsampled to roughly screen size and turned upright from their EXIF rotation
	 * into a new RGB_565 bitmap.
	 */
	boolean loadImage(String fileName) {
		if (loadedBitmap != null) {
			loadedBitmap.recycle();
			loadedBitmap = null;
		}

		Bitmap bitmap;

		if (fileName.equals("*sel*")) {
			bitmap = SelectedSearchResult.getInstance().getBitmap();
		} else {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// Reads only the dimensions, so the sample size can be chosen before decoding pixels.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(fileName, options);
			int maxDim = Math.max(options.outHeight, options.outWidth);

			Display display = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			int screenSize = Math.max(display.getWidth(), display.getHeight());
			// Rounds the ratio to the nearest integer. For example, a 4000px image on a 1920px
			// screen gives 4000/1920 + 0.5 = 2.58, so 2; an 800px image gives 0, which the max
			// below raises to 1.
			int sampleSize = (int) ((maxDim / (float) screenSize) + 0.5F);

			bitmap = BitmapHelper.loadBitmap(fileName, Math.max(1, sampleSize), 3);
		}

		if (bitmap == null) {
			return false;
		}

		int w = bitmap.getWidth();
		int h = bitmap.getHeight();

		// rotate the bitmap to "up" position according to exif
		float rotation = BitmapHelper.getExifRotation(fileName);
		// A quarter turn swaps width and height of the upright bitmap.
		if (rotation == 90 || rotation == 270) {
			w = bitmap.getHeight();
			h = bitmap.getWidth();
		}

		loadedBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
		loadedCanvas = new Canvas(loadedBitmap);

		// Rotates about the source center, then moves that center to the center of the new bitmap,
		// so the rotated image fills it exactly.
		objectMatrix.reset();
		objectMatrix.postTranslate(-bitmap.getWidth() / 2, -bitmap.getHeight() / 2);
		objectMatrix.postRotate(rotation);
		objectMatrix.postTranslate(w / 2, h / 2);
		loadedCanvas.drawBitmap(bitmap, objectMatrix, null);

		if (!fileName.equals("*sel*")) {
			bitmap.recycle();
		}

		// If the view has no size yet, onSizeChanged fits the image later.
		if (baseBitmap != null) {
			fitToView();
		}

		return true;
	}

	/**
	 * Builds a freehand Path while the finger moves. On release the path is burned into baseBitmap
	 * and an undo state is saved.
	 */
	public boolean handleDrawTouch(MotionEvent event) {
		int action = event.getAction();
		int actionCode = action & MotionEvent.ACTION_MASK;

		float eventX = event.getX();
		float eventY = event.getY();

		switch (actionCode) {
		case MotionEvent.ACTION_MOVE:
			// Batched historical points are added too, so fast strokes keep their shape instead of
			// jumping between event positions.
			for (int i = 0; i < event.getHistorySize(); i++) {
				float histX = event.getHistoricalX(i);
				float histY = event.getHistoricalY(i);

				float dx = histX - lastTouchX;
				float dy = histY - lastTouchY;

				// Skips points within sqrt(2) px of the last one. For example, dx = 1 and dy = 1
				// give 2, which is not greater than 2, so the point is skipped.
				if (dx * dx + dy * dy > 2) {
					lastTouchX = histX;
					lastTouchY = histY;

					if (strokePath == null) {
						strokePath = new Path();
						strokePath.moveTo(histX, histY);
					} else {
						strokePath.lineTo(histX, histY);
					}

					invalidate();
				}
			}

			float dx = eventX - lastTouchX;
			float dy = eventY - lastTouchY;
			if (dx * dx + dy * dy > 2) {
				lastTouchX = eventX;
				lastTouchY = eventY;

				if (strokePath == null) {
					strokePath = new Path();
					strokePath.moveTo(eventX, eventY);
				} else {
					strokePath.lineTo(eventX, eventY);
				}

				invalidate();
			}
			return true;
		case MotionEvent.ACTION_DOWN:
			// store the gestureStart position
			strokePath = new Path();
			strokePath.moveTo(eventX, eventY);
			lastTouchX = touchDownX = eventX;
			lastTouchY = touchDownY = eventY;
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A null path means no ACTION_DOWN was seen, so nothing is committed.
			if (strokePath != null) {
				baseCanvas.drawPath(strokePath, strokePaint);
				baseDirty = true;
				strokePath = null;
				invalidate();
				modified = true;
				saveUndo(baseBitmap, false, centerX, centerY, baseScale, baseRotation);
			}

			return true;
		}

		return super.onTouchEvent(event);
	}

	/**
	 * Either drags one of the three handles or, when the touch misses them, passes the whole
	 * gesture to the detector for move, scale and rotate. Handle 0 scales X, handle 2 scales Y,
	 * and handle 4 scales both and rotates.
	 */
	public boolean handlePositionTouch(MotionEvent event) {
		int action = event.getActionMasked();
		float eventX = event.getX();
		float eventY = event.getY();

		if (action == MotionEvent.ACTION_DOWN) {
			activeHandle = -1;
			// Hit radius is sqrt(2) handle widths. For example, a 48px handle gives a squared
			// limit of 4608, about 68px; the nearest handle inside it wins.
			float mind = handleBitmap.getWidth() * handleBitmap.getWidth() * 2;
			for (int i = 0; i < handlePoints.length; i += 2) {
				float dx = handlePoints[i] - eventX;
				float dy = handlePoints[i + 1] - eventY;

				float d = dx * dx + dy * dy;
				if (d < mind) {
					activeHandle = i;
					mind = d;
				}
			}

			if (activeHandle < 0) {
				return gestureDetector.onTouchEvent(event);
			}

			touchDownX = eventX;
			touchDownY = eventY;
			savedObjectScaleX = objectScaleX;
			savedObjectScaleY = objectScaleY;
			// Scale and angle are measured against the touch-down point and the scales saved here.
			startAngle = Math.atan2(eventX - objectX, eventY - objectY);

			return true;
		}

		// Once the detector owns a gesture, it keeps receiving every following event of that
		// gesture.
		if (activeHandle < 0) {
			return gestureDetector.onTouchEvent(event);
		}

		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			activeHandle = -1;
		} else if (action == MotionEvent.ACTION_MOVE) {
			float dx = eventX - objectX;
			float dy = eventY - objectY;

			float d = dx * dx + dy * dy;
			// Ignores moves within two handle widths of the center, where the distance ratio
			// swings sharply.
			if (d < handleBitmap.getWidth() * handleBitmap.getWidth() * 4) {
				return true;
			}

			// The scale factor is the finger's distance from the center now over its distance at
			// touch-down, combined with 0.04 through MathF.maxSafe.
			float ix = objectX - touchDownX;
			float iy = objectY - touchDownY;
			float io = (float) Math.sqrt(ix * ix + iy * iy);

			float ox = objectX - eventX;
			float oy = objectY - eventY;
			float oo = (float) Math.sqrt(ox * ox + oy * oy);

			float s = MathF.maxSafe(0.04F, oo / io);

			if (activeHandle == 0) {
				objectScaleX = s * savedObjectScaleX;
			} else if (activeHandle == 2) {
				objectScaleY = s * savedObjectScaleY;
			} else if (activeHandle == 4) {
				objectScaleX = s * savedObjectScaleX;
				objectScaleY = s * savedObjectScaleY;

				// atan2 takes dx first, so the angle runs opposite to canvas rotation; that is why
				// the difference is subtracted. Moves under 1 degree are ignored, and startAngle
				// advances only when a rotation is applied.
				final double angle = Math.atan2(eventX - objectX, eventY - objectY);

				double diff = Math.toDegrees(angle - startAngle);

				if (Math.abs(diff) > 1.0D) {
					objectRotation -= diff;
					startAngle = angle;
					invalidate();
				}
			}

			invalidate();
		}

		return true;
	}

	/**
	 * Smudges by dragging a mesh point from the touch-down position to the finger. While moving,
	 * only a preview is shown; on release the warp is written into baseBitmap.
	 */
	public boolean handleSmudgeTouch(MotionEvent event) {
		int action = event.getAction();
		int actionCode = action & MotionEvent.ACTION_MASK;

		float eventX = event.getX();
		float eventY = event.getY();

		switch (actionCode) {
		case MotionEvent.ACTION_MOVE:
			float dx = eventX - lastTouchX;
			float dy = eventY - lastTouchY;
			if (dx * dx + dy * dy > 2) {
				lastTouchX = eventX;
				lastTouchY = eventY;

				// The mesh is reset on every move, so each preview warps the untouched baseBitmap
				// from the down point rather than adding to the previous preview.
				mesh.initPoints();
				mesh.dragPoint((int) touchDownX, (int) touchDownY, eventX, eventY);

				Rect rect = mesh.findWarpedBounds();

				// A null rect is taken as no warped region, and nothing is drawn.
				if (rect != null) {
					Bitmap otherBitmap;

					try {
						otherBitmap = Bitmap.createBitmap(rect.width(), rect.height(), Bitmap.Config.RGB_565);
					} catch (OutOfMemoryError e) {
						// Skips this frame's preview when memory is short; the next move tries
						// again.
						return true;
					}

					Canvas selectedCanvas = new Canvas(otherBitmap);
					selectedCanvas.drawBitmap(baseBitmap, -rect.left, -rect.top, null);

					strokeBitmap = mesh.applyWarp(otherBitmap, rect);

					strokeX = rect.left;
					strokeY = rect.top;
				}

				invalidate();
			}
			return true;
		case MotionEvent.ACTION_DOWN:
			// store the gestureStart position
			lastTouchX = touchDownX = eventX;
			lastTouchY = touchDownY = eventY;
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mesh.initPoints();
			mesh.dragPoint((int) touchDownX, (int) touchDownY, eventX, eventY);

			Rect rect = mesh.findWarpedBounds();

			if (rect != null) {
				Bitmap otherBitmap;

				try {
					otherBitmap = Bitmap.createBitmap(rect.width(), rect.height(), Bitmap.Config.RGB_565);
				} catch (OutOfMemoryError e) {
					return true;
				}

				Canvas selectedCanvas = new Canvas(otherBitmap);
				selectedCanvas.drawBitmap(baseBitmap, -rect.left, -rect.top, null);

				strokeBitmap = mesh.applyWarp(otherBitmap, rect);

				// The warp is burned into the view layer only here, and the preview is cleared so
				// onDraw no longer shows it.
				Canvas canvas = new Canvas(baseBitmap);
				canvas.drawBitmap(strokeBitmap, rect.left, rect.top, null);

				strokeBitmap = null;
				baseDirty = true;
				mesh.initPoints();

				invalidate();
				saveUndo(baseBitmap, false, centerX, centerY, baseScale, baseRotation);
				modified = true;
			}
			return true;
		}

		return super.onTouchEvent(event);
	}

	/**
	 * Folds a finished gesture into the stored state. In MOVE, the pan is converted to
	 * loaded-bitmap pixels by dividing by baseScale and undoing baseRotation, then subtracted from
	 * the center so the image follows the finger. For example, a 100px drag right at scale 0.5
	 * moves the center 200 loaded px left.
	 */
	@Override
	public void onMoveScaleRotateEnd(MoveScaleRotateGestureDetector detector) {
		if (mode == Mode.MOVE) {
			float sx = detector.getTranslateX() / baseScale;
			float sy = detector.getTranslateY() / baseScale;

			objectMatrix.reset();
			objectMatrix.postRotate(-baseRotation);
			float[] xy = new float[]{sx, sy};
			objectMatrix.mapVectors(xy);
			sx = xy[0];
			sy = xy[1];

			centerX -= sx;
			centerY -= sy;

			baseScale *= detector.getScale();
			baseRotation += detector.getRotation();

			// Redraws from loadedBitmap, which setMode has already updated with pending edits on
			// entering MOVE.
			baseCanvas.drawRect(0, 0, baseBitmap.getWidth(), baseBitmap.getHeight(), clearPaint);

			objectMatrix.reset();
			objectMatrix.postTranslate(-centerX, -centerY);
			objectMatrix.postScale(baseScale, baseScale);
			objectMatrix.postRotate(baseRotation);
			objectMatrix.postTranslate(baseBitmap.getWidth() / 2, baseBitmap.getHeight() / 2);

			if (loadedBitmap != null) {
				baseCanvas.drawBitmap(loadedBitmap, objectMatrix, null);
			}

			modified = true;
		} else if (mode == Mode.POSITION_OBJECT) {
			// Adds the gesture deltas to the stored object values, matching the preview in onDraw.
			float dx = detector.getTranslateX();
			float dy = detector.getTranslateY();
			float s = detector.getScale();
			float r = detector.getRotation();

			// Apply immediate
			objectX += dx;
			objectY += dy;
			objectRotation += r;
			objectScaleX *= s;
			objectScaleY *= s;

			objectX = Range2F.clamp(objectX, 0, getWidth());
			objectY = Range2F.clamp(objectY, 0, getHeight());
		}

		invalidate();
	}

	/**
	 * The color comes from the caller; alpha and stroke width (in dp) come from the brush type.
	 */
	void setBrush(int color, int brushType) {
		strokePaint.setColor(color);

		Brush brush = Brush.get(brushType);

		strokePaint.setAlpha(brush.getAlpha());
		strokePaint.setStrokeWidth(UnitsHelper.dpToPx(getContext(), brush.getSize()));
	}

	/**
	 * Live preview only: the stored center, scale and rotation are not changed until the gesture
	 * ends.
	 */
	@Override
	public void onMoveScaleRotate(MoveScaleRotateGestureDetector detector) {
		if (mode == Mode.MOVE) {
			float sx = detector.getTranslateX() / baseScale;
			float sy = detector.getTranslateY() / baseScale;

			objectMatrix.reset();
			objectMatrix.postRotate(-baseRotation);
			float[] xy = new float[]{sx, sy};
			objectMatrix.mapVectors(xy);
			sx = xy[0];
			sy = xy[1];

			baseCanvas.drawRect(0, 0, baseBitmap.getWidth(), baseBitmap.getHeight(), clearPaint);

			objectMatrix.reset();
			objectMatrix.postTranslate(-(centerX - sx), -(centerY - sy));
			objectMatrix.postScale(baseScale * detector.getScale(), baseScale * detector.getScale());
			objectMatrix.postRotate(baseRotation + detector.getRotation());
			objectMatrix.postTranslate(baseBitmap.getWidth() / 2, baseBitmap.getHeight() / 2);

			if (loadedBitmap != null) {
				baseCanvas.drawBitmap(loadedBitmap, objectMatrix, null);
			}
		}

		invalidate();
	}

	/**
	 * Entering MOVE first copies pending view edits into loadedBitmap, because panning redraws
	 * baseBitmap from loadedBitmap and would otherwise lose them.
	 */
	void setMode(Mode mode) {
		this.mode = mode;

		if (mode == Mode.MOVE) {
			applyBaseTransform();
		}

		invalidate();
	}

	/**
	 * Queued on the executor, so it runs after any saves already pending. The bottom state is the
	 * baseline and is never undone; the top state moves to redo and the new top is restored on the
	 * UI thread.
	 */
	void undo() {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				synchronized (undoLock) {
					if (undoStack.size() <= 1) {
						return;
					}

					modified = true;

					final UndoState undone = undoStack.remove(undoStack.size() - 1);
					redoStack.add(undone);

					final UndoState previous = undoStack.get(undoStack.size() - 1);

					DrawView.this.getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							DrawView.this.getActivity().updateUndoRedo();
							restoreUndoState(previous);
						}
					});
				}
			}
		});
	}

	/**
	 * Moves the newest redo entry back onto the undo stack and restores it.
	 */
	void redo() {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				synchronized (undoLock) {
					if (redoStack.size() == 0) {
						return;
					}

					modified = true;

					final UndoState state = redoStack.remove(redoStack.size() - 1);
					undoStack.add(state);

					DrawView.this.getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							DrawView.this.getActivity().updateUndoRedo();
							restoreUndoState(state);
						}
					});
				}
			}
		});
	}

	/**
	 * Before the view has a size, the bitmap is held and applied once by onSizeChanged. The bitmap
	 * is then owned by this view and recycled when replaced or committed. It starts centered,
	 * scaled to half the view width.
	 */
	void setObjectBitmap(Bitmap bitmap) {
		if (getWidth() == 0 || getHeight() == 0) {
			pendingObjectBitmap = bitmap;
			return;
		}

		clearObjectBitmap();

		objectBitmap = bitmap;
		objectX = getWidth() / 2;
		objectY = getHeight() / 2;

		objectScaleX = objectScaleY = getWidth() * 0.5F / objectBitmap.getWidth();
		objectRotation = 0;

		updateObjectPath();
		invalidate();
	}

	/**
	 * Loads the object's asset, from resources or from a file path. A null object, or one whose
	 * bitmap fails to load, just clears the current object. The vertical position comes from the
	 * object's section.
	 */
	void setObject(FaceObject object) {
		if (getWidth() == 0 || getHeight() == 0) {
			pendingObject = object;
			return;
		}

		clearObjectBitmap();

		if (object != null) {
			if (object.getAssetUri().isFromResources()) {
				objectBitmap = BitmapHelper.loadResourceBitmap(getResources(),
						object.getAssetUri().getResourceId(getActivity()));
			} else {
				String name = Files.getAssetFilePath(getActivity(), object);
				objectBitmap = BitmapHelper.loadBitmap(name, 1, 3);
			}

			if (objectBitmap != null) {

				objectX = getWidth() / 2;
				objectY = getHeight() * object.getSection().getRelativeY();

				// Width is the object's natural fraction of the view width, at least 10%. Height
				// is then raised to at least 10% of the view height. For example, in a 1000x1600
				// view with natural width 0.05, the target is 100px; a 400x100 bitmap scales by
				// 0.25 to 25px high, under 160, so the scale becomes 0.25 * 6.4 = 1.6.
				float targetWidth = MathF.maxSafe(getWidth() * 0.1F, getWidth() * object.getNaturalWidth());

				objectScaleX = objectScaleY = targetWidth / objectBitmap.getWidth();

				float height = objectBitmap.getHeight() * objectScaleX;

				float targetHeight = getHeight() * 0.1F;

				if (height < targetHeight) {
					objectScaleX = objectScaleY *= targetHeight / height;
				}

				objectRotation = 0;

				updateObjectPath();
			}
		}
		invalidate();
	}

	/**
	 * Flushes pending view edits first, so the returned loaded bitmap includes them.
	 */
	public Bitmap getBitmap() {
		applyBaseTransform();
		return loadedBitmap;
	}

	public Bitmap getScreenBitmap() {
		return baseBitmap;
	}

	/**
	 * One state is the baseline from fitToView, so undo needs at least two.
	 */
	boolean hasUndo() {
		synchronized (undoLock) {
			return undoStack.size() > 1;
		}
	}

	boolean hasRedo() {
		synchronized (undoLock) {
			return redoStack.size() > 0;
		}
	}

	/**
	 * Draws the object with its stored values only, since a gesture in progress has not yet been
	 * folded in. It then recycles the object and saves an undo state.
	 */
	void commitObject() {
		if (objectBitmap != null) {
			objectMatrix.reset();
			objectMatrix.postTranslate(-objectBitmap.getWidth() / 2, -objectBitmap.getHeight() / 2);
			objectMatrix.postScale(objectScaleX, objectScaleY);
			objectMatrix.postRotate(objectRotation);
			objectMatrix.postTranslate(objectX, objectY);

			baseCanvas.drawBitmap(objectBitmap, objectMatrix, null);

			baseDirty = true;
			objectBitmap.recycle();
			objectBitmap = null;
			saveUndo(baseBitmap, false, centerX, centerY, baseScale, baseRotation);
			modified = true;
			invalidate();
		}
	}

	/**
	 * Runs on the executor, so saves queued earlier finish first and their files are deleted as
	 * well.
	 */
	void clearUndoHistory() {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				synchronized (undoLock) {
					undoStack.clear();
					redoStack.clear();
				}

				if (getContext().getExternalFilesDir(null) != null) {
					String dir = getContext().getExternalFilesDir(null).getPath();
					File fileDir = new File(dir);
					String[] existingFiles = fileDir.list();
					for (int i = 0; existingFiles != null && i < existingFiles.length; i++) {
						String fileName = existingFiles[i];
						if (fileName.startsWith(filePrefix)) {
							new File(dir + "/" + fileName).delete();
						}
					}
				}
			}
		});
	}

	/**
	 * Returns null when external storage is unavailable, which makes SaveUndoTask skip the state.
	 */
	private String undoFilePath(int fileNumber) {
		File dir = getContext().getExternalFilesDir(null);
		if (dir == null) {
			return null;
		} else {
			return dir.getPath() + "/" + filePrefix + fileNumber + fileExtension;
		}

	}

	public boolean isModified() {
		return modified;
	}

	public void clearModified() {
		this.modified = false;
	}


	/**
	 * Though it extends Thread, it is handed to the executor, which calls run() on its worker
	 * thread. It writes the PNG, pushes the state, then trims the history.
	 */
	class SaveUndoTask extends Thread {
		private Bitmap bitmap;
		private boolean onLoadedLayer;
		private float offsetX;
		private float offsetY;
		private float scale;
		private float rotation;

		SaveUndoTask(Bitmap bitmap, boolean onLoadedLayer, final float offsetX, final float offsetY, float scale, float rotation) {
			this.bitmap = bitmap;
			this.onLoadedLayer = onLoadedLayer;
			this.offsetX = offsetX;
			this.offsetY = offsetY;
			this.scale = scale;
			this.rotation = rotation;
		}

		@Override
		public void run() {

			// The counter advances even when the write fails, so file names are never reused
			// within a process.
			String filePath = undoFilePath(undoFileCounter++);

			if (filePath != null) {
				try {
					OutputStream file = new FileOutputStream(filePath);
					bitmap.compress(Bitmap.CompressFormat.PNG, 90, file);
					file.close();
				} catch (IOException e) {
					filePath = null;
				}
			}


			// Only copies are recycled; the loaded bitmap itself is still in use.
			if (!onLoadedLayer) {
				bitmap.recycle();
			}

			if (filePath != null) {
				final UndoState undoState = new UndoState();
				undoState.filePath = filePath;
				undoState.onLoadedLayer = onLoadedLayer;
				undoState.offsetX = offsetX;
				undoState.offsetY = offsetY;
				undoState.scale = scale;
				undoState.rotation = rotation;

				synchronized (undoLock) {
					undoStack.add(undoState);
				}
			}

			// Notifies even when nothing was saved, so the undo and redo buttons match the stacks.
			notifyActivityAfterSave();

			// Clear excess items from the undo stack
			List<UndoState> removeUndos = new ArrayList<UndoState>();
			synchronized (undoLock) {
				int count = 0;
				// Trims history, newest first: keeps the 8 newest states with onLoadedLayer false
				// and deletes the older ones. The second loop keeps the 3 newest states with
				// onLoadedLayer true, and it stops at index 1, so the bottom entry always stays. The
				// files of dropped states are deleted only after the lock is released.
				for (int i = undoStack.size() - 1; i >= 0; i--) {
					UndoState undoState = undoStack.get(i);
					if (!undoState.onLoadedLayer) {
						if (count < 8) {
							count++;
						} else {
							undoStack.remove(i);
							removeUndos.add(undoState);
						}
					}
				}

				count = 0;
				for (int i = undoStack.size() - 1; i >= 1; i--) {
					UndoState undoState = undoStack.get(i);
					if (undoState.onLoadedLayer) {
						if (count < 3) {
							count++;
						} else {
							undoStack.remove(i);
							removeUndos.add(undoState);
						}
					}
				}
			}

			// Deletion happens outside the lock, so file I/O does not block hasUndo and hasRedo on
			// the UI thread.
			for (UndoState undoState : removeUndos) {
				new File(undoState.filePath).delete();
			}
		}

		private void notifyActivityAfterSave() {
			DrawView.this.getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					DrawView.this.getActivity().updateUndoRedo();
				}
			});
		}
	}

	enum Mode {
		SMUDGE, MOVE, DRAW, POSITION_OBJECT
	}

	/**
	 * offsetX/offsetY hold centerX/centerY, and scale and rotation hold baseScale and
	 * baseRotation, at the time of the save.
	 */
	static class UndoState {
		String filePath;
		boolean onLoadedLayer;
		private float rotation = 0;
		private float offsetX;
		private float offsetY;
		private float scale;
	}
}
