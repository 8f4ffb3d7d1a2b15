package com.ixneren.photosuite.games.diffgame;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ixneren.common.math.MathF;
import com.ixneren.common.math.Range2F;
import com.ixneren.photosuite.editor.ui.GestureDetector;

/**
 * Very simplisistic ImageView that "faithfully" displays a given bitmap, and allows scrolling and scaling.
 *
 */
public class TouchImageView extends View implements GestureDetector.OnGestureListener {

	private Matrix imageMatrix = new Matrix();
	private float maxScale = 2.5f;

	private Bitmap bitmap = null;
	private float scale = 0;

	//the focus point will always be rendered at (getWidth() / 2, getHeight() / 2)
	private float focusX;
	private float focusY;
	
	private Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private GestureDetector gestureDetector;
	private Matrix tempMatrix = new Matrix();
	private float[] pointsBuffer = new float[4];
	private TouchImageView synchronizedView;
	
	//for the animated zoom
	private long animStartTime = 0;

	private float animStartScale;
	private float animEndScale;
	private float animStartX;
	private float animEndX;
	private float animStartY;
	private float animEndY;

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initGestures(context);
	}
	
	private void initGestures(Context context) {
		gestureDetector = new GestureDetector(context, this);
	}

	/**
	 * Keeps the image covering the view: at or below fit scale it snaps to fit and centers,
	 * otherwise it pulls the focus back so no edge leaves a gap. Needs a non-null bitmap.
	 */
	private void clampFocus() {
		float scaleFit = getScaleFit();
		if (scale <= scaleFit) {
			//if we're less than a fit, just center
			scale = scaleFit;
			focusX = bitmap.getWidth() / 2;
			focusY = bitmap.getHeight() / 2;
		} else {
			computeImageMatrix(imageMatrix);
			//scale is larger than the fit, let's at least make sure we don't go too far off
			pointsBuffer[0] = 0;
			pointsBuffer[1] = 0;
			pointsBuffer[2] = bitmap.getWidth();
			pointsBuffer[3] = bitmap.getHeight();

			imageMatrix.mapPoints(pointsBuffer);
			float cornerLeft = pointsBuffer[0];
			float cornerTop = pointsBuffer[1];

			float cornerRight = pointsBuffer[2];
			float cornerBottom = pointsBuffer[3];

			if ((cornerRight - cornerLeft) < getWidth()) {
				//if we're less than a fit horizontally, just center horizontally
				focusX = bitmap.getWidth() / 2;
			} else {
				if (cornerLeft > 0) {
					// A positive left corner is an empty strip of that many view pixels, so the
					// focus moves by strip / scale in bitmap pixels; a 40px strip at scale 2 moves
					// it 20.
					focusX += cornerLeft / scale;
				} else if (cornerRight < getWidth()) {
					focusX -= (getWidth() - cornerRight) / scale;
				}
			}
			if ((cornerBottom - cornerTop) < getHeight()) {
				//if we're less than a fit vertically, just center vertically
				focusY = bitmap.getHeight() / 2;
			} else {
				if (cornerTop > 0) {
					focusY += cornerTop / scale;
				} else if (cornerBottom < getHeight()) {
					focusY -= (getHeight() - cornerBottom) / scale;
				}
			}

		}
	}

	/**
	 * The order matters: move the focus to the origin, scale, then move it to the view center. For
	 * focus (100,50), scale 2 and a 400x300 view, the focus lands at (200,150).
	 */
	private void computeImageMatrix(Matrix m) {
		m.reset();
		m.postTranslate(-focusX, -focusY);
		m.postScale(scale, scale); 
		m.postTranslate(getWidth() / 2, getHeight() / 2);
	}



	@Override
	public void onGestureBegin(GestureDetector g) { }

	@Override
	public void onGestureEnd(GestureDetector g) { }

	@Override
	public void onLongPress(GestureDetector g) { }

	@Override
	public void onScroll(GestureDetector g, float dx, float dy) {
		if (bitmap==null) {
			return;
		}
		// onDraw only animates while animStartTime is nonzero, so clearing it hands control to the
		// gesture.
		animStartTime = 0; //stop any animations
		focusX -= dx / scale;
		focusY -= dy / scale;
		clampFocus();
		
		invalidate();
	}
	
	@Override
	public boolean onDown(GestureDetector g, MotionEvent event) {
		return false;
	}
	
	@Override
	public void onFling(GestureDetector g, float velocityX, float velocityY) {
	}

	@Override
	public void onScale(GestureDetector g, float scaleChange, float x0, float y0, float scaleVelocity) {
		if (bitmap==null) {
			return;
		}
		animStartTime = 0; //stop any animations
		scale *= scaleChange;
		float scaleFit = getScaleFit();
		// The scale stays between fit and maxScale times fit; with fit 0.5 and maxScale 2.5 that
		// is 0.5 to 1.25.
		scale = Range2F.clamp(scale, scaleFit, maxScale * scaleFit);
		clampFocus();
		invalidate();
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	/**
	 * Returns the shared tempMatrix, which the next call overwrites.
	 */
	Matrix getImageMatrix() {
		computeImageMatrix(tempMatrix);
		return tempMatrix;
	}
	
	float getScaleFit() {
		// The larger ratio makes the image cover the view, cropping the other axis. For a 400x300
		// view and a 200x300 bitmap this gives max(2, 1) = 2.
		return MathF.maxSafe(getWidth() / (float)bitmap.getWidth(), getHeight() / (float)bitmap.getHeight());
	}

	public void resetToFit() {
		
		if (bitmap==null || getWidth() == 0 || getHeight()==0) {
			//can't fit yet
			return;
		}
		
		scale = getScaleFit();
		focusX = bitmap.getWidth() / 2;
		focusY = bitmap.getHeight() / 2;
		invalidate();
	}

	public void forwardTouch(MotionEvent event) {
		gestureDetector.onTouchEvent(event);
	}
	
	/**
	 * Makes the view zoom in on the x-y position passed 
	 * @param x0 the x value in the range of 0-1
	 * @param y0 the y value in the range of 0-1
	 * @param scaleMultiplier the target sale multiplier to reach, taking, as 1.0 the fit-scale 
	 */
	public void startZoomAnimation(float x0, float y0, float scaleMultiplier) {
		// Needs a bitmap. The end scale is relative to fit, and x0/y0 are fractions of the bitmap
		// size.
		animStartScale = scale;
		animEndScale = getScaleFit() * scaleMultiplier;

		animStartX = focusX;
		animStartY = focusY;
		
		animEndX = x0 * bitmap.getWidth();
		animEndY = y0 * bitmap.getHeight();
		
		animStartTime = System.currentTimeMillis();
		invalidate();
	}
	

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (bitmap != null) {
			
			if (animStartTime != 0) {
				int duration = 200;
				int timePassed = (int) (System.currentTimeMillis() - animStartTime);

				// Progress is linear over 200 ms, so 100 ms in gives 0.5.
				float anim = (float)timePassed / duration;
				if (anim >= 1) {
					anim = 1;
					animStartTime = 0;
				} else {
					invalidate(); //to keep animating
				}

				scale = Range2F.map(0f, 1f, anim, animStartScale, animEndScale);
				focusX = Range2F.map(0f, 1f, anim, animStartX, animEndX);
				focusY = Range2F.map(0f, 1f, anim, animStartY, animEndY);
				// Clamped every frame so the interpolated focus and scale stay within bounds.
				clampFocus();
			}
			computeImageMatrix(imageMatrix);

			canvas.drawBitmap(bitmap, imageMatrix, paint);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (bitmap==null || w==0 || h==0) {
			//can't fit yet
			return;
		}
		
		resetToFit();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// forwardTouch goes straight to the gesture detector and not to onTouchEvent, so two views
		// linked to each other do not bounce events back and forth.
		if (synchronizedView != null) {
			synchronizedView.forwardTouch(event);
		}
		return gestureDetector.onTouchEvent(event);
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
		resetToFit();
	}

	public void setMaxScale(float maxScale) {
		this.maxScale = maxScale;
	}

	public void setSynchronizedView(TouchImageView synchronizedImageView) {
		this.synchronizedView = synchronizedImageView;
	}
}
