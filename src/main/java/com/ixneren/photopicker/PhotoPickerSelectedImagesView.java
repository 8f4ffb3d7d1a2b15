/*
 * Shows the selected images as a horizontal strip of square thumbnails that can be dragged
 * sideways, with tap-to-remove. Items are appended by addImage or addImageAndLocate; onDraw builds
 * missing thumbnails, holds back items whose show time has not come, shrinks items being removed
 * and finally drops them, calling the remove listener. onTouchEvent moves scrollX while dragging
 * and, on release, either marks the tapped item for removal or starts the Scroller to spring back
 * into range. The Scroller's progress is only applied in onDraw, so every scroll start is followed
 * by an invalidate.
 */
package com.ixneren.photopicker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.widget.Scroller;

import com.ixneren.common.android.BitmapHelper;
import com.ixneren.common.android.DisplayUtil;
import com.ixneren.common.android.HorizontalAlignment;
import com.ixneren.common.android.TextPlacement;
import com.ixneren.common.android.VerticalAlignment;
import com.ixneren.common.math.MathUtil;

import java.util.ArrayList;
import java.util.List;

public class PhotoPickerSelectedImagesView extends View{
	private List<SelectedImage> items = new ArrayList<SelectedImage>();
	private int barSpacing;
	private float maxOverscroll;
	
	private Paint textPaint;
	private Paint borderPaint;
	private Paint iconPaint;
	private Paint highlightPaint;
	private Bitmap removeIcon;
	private Matrix matrix;
	/**
	 * Left edge of the first thumbnail: 0 at the left end, negative when scrolled on, positive
	 * while overscrolled past the start; the valid range is getRightScrollX() to 0.
	 */
	private float scrollX;
	private float lastTouchX; 
	private float touchDownX;
	private boolean dragging = false;
	private float dragSlop;
	/**
	 * Index of the thumbnail touched in its top half, or -1 for none; if it is still set on
	 * ACTION_UP, that item is removed.
	 */
	private int highlightIndex = -1;
	
	private int[] windowLocation = new int[2];
	
	private ThumbnailLocation thumbnailLocation = new ThumbnailLocation();
	
	private OnRemoveListener removeListener = null;
	
	private Scroller scroller;
	
	
	public PhotoPickerSelectedImagesView(Context context) {
		super(context);
		initPaints(context);
		matrix = new Matrix();
	}
	
	public PhotoPickerSelectedImagesView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaints(context);
		matrix = new Matrix();
	}

	
	public PhotoPickerSelectedImagesView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaints(context);
		matrix = new Matrix();
	}

	/**
	 * Besides the paints, this also reads the bar spacing, sets an 8 dp drag threshold and creates
	 * the Scroller, so every constructor gets them.
	 */
	private void initPaints(Context context) {
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setColor(0xFF777777);
		textPaint.setTextSize(DisplayUtil.dpToPx(context, 18));
		
		barSpacing = (int)getResources().getDimension(R.dimen.photopicker_selected_bar_spacing);
		
		
		borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		borderPaint.setColor(Color.WHITE);
		borderPaint.setStyle(Style.STROKE);
		
		dragSlop = DisplayUtil.dpToPx(context, 8);
		scroller = new Scroller(context);
		
		iconPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		iconPaint.setAlpha(180);
		
		highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		highlightPaint.setStyle(Style.FILL);
		highlightPaint.setColor(0x40FF0000);
	}
	
	public void setOnRemoveListener(OnRemoveListener l) {
		removeListener = l;
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Overscroll is capped at twice the strip height, and the remove icon is 40% of it. Both
		// must be set before createThumbnail runs, because it draws removeIcon.
		maxOverscroll = 2*h;
		removeIcon = BitmapHelper.decodeScaledResource(getResources(), R.drawable.photopicker_ic_remove, (int)(0.4f * h));
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		// Thumbnails are sized from getHeight(), so nothing is drawn before layout.
		if (getWidth() == 0 || getHeight() == 0) {
			return;
		}
		super.onDraw(canvas);
		if (scroller.computeScrollOffset()) {
			scrollX = scroller.getCurrX();
			invalidate();
		}
		
		long currentTime = System.currentTimeMillis();
		
		if (items.size() == 0) {
			String text = getResources().getString(R.string.photopicker_nothing_selected);
			canvas.drawText(text, 
					TextPlacement.getTextX(0, getWidth(), HorizontalAlignment.CENTER, textPaint, text), TextPlacement.getTextY(0, getHeight(), VerticalAlignment.CENTER, textPaint), textPaint);
		} else {
			float left = scrollX;
			for (int i=0; i<items.size(); i++) {
				SelectedImage item = items.get(i);
				// Thumbnails are built lazily, and the full-size bitmap reference is dropped once
				// the thumbnail exists.
				if (item.thumbnail == null) {
					item.thumbnail = createThumbnail(item.bitmap, item.rotation);
					item.bitmap = null;
				}
				if (item.showTime > 0) {
					if (currentTime < item.showTime) {
						invalidate();
						// An item waiting for its show time takes no space: left is not advanced,
						// so later items slide into its slot until it appears.
						continue;
					} else {
						item.showTime = 0;
					}
				}
				
				int itemWidth = item.thumbnail.getWidth();
				boolean clipped = false;
				if (item.removeTime != 0) {
					// A removed item shrinks to nothing over 160 ms
					clipped = true;
					int timeIntoAnimation = (int)(currentTime - item.removeTime);
					int remainingWidth = (int)MathUtil.mapRange(0, 160, timeIntoAnimation, itemWidth, 0);
					remainingWidth = Math.max(0, remainingWidth);
					itemWidth = remainingWidth;
					canvas.save(Canvas.CLIP_SAVE_FLAG);
					canvas.clipRect(left, 0, left + remainingWidth, getHeight());
				} 
				canvas.drawBitmap(item.thumbnail, left, 0, null);
				if (clipped) {
					canvas.restore();
				}
				
				
				if (i == highlightIndex) {
					canvas.drawRect(left, 0, left + item.thumbnail.getWidth(), item.thumbnail.getHeight(), highlightPaint);
				}
				
				left += itemWidth + barSpacing;
			}
			
			boolean removed = false;
			boolean maybeInvalidate = false;
			
			// Runs backwards so that remove(i) leaves the indices of items not yet visited
			// unchanged; the listener gets each item's index at the moment of removal.
			for (int i=items.size()-1; i>=0; i--) {
				SelectedImage item = items.get(i);
				if (item.removeTime != 0) {
					if (currentTime >= item.removeTime + 160) {
						items.remove(i);
						if (removeListener != null) {
							removeListener.onRemoved(i);
						}
						removed = true;
					} else {
						maybeInvalidate = true;
					}
				}
			}
			
			// Springs back only after every pending removal has finished, because a
			// still-shrinking item still takes part of the content width.
			if (removed && !maybeInvalidate) {
				int minScroll = getRightScrollX();
				if (scrollX < minScroll) {
					scroller.startScroll((int)scrollX, 0, (int)(minScroll - scrollX), 0);
				}
			}
			
			if (removed || maybeInvalidate) {
				invalidate();
			}
		}
		
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (items.size() == 0) {
			return super.onTouchEvent(event);
		}
		
		int maskedAction = event.getActionMasked();
		float touchX = event.getX();
		int rightMostScrollX = getRightScrollX();
		
		switch (maskedAction) {
		case MotionEvent.ACTION_DOWN:
			// A touch stops a running spring-back or auto-scroll, so a drag starts from here.
			scroller.forceFinished(true);
			touchDownX = touchX;
			if (event.getY() < getHeight()/2) {
				// The cast applies to the difference, then integer division picks the slot. For
				// example, touch x 230 with scrollX -70, spacing 10 and height 100 gives 300 / 110
				// = 2.
				int index = (int)(touchDownX - scrollX)/(barSpacing + getHeight());
				if (index >= 0 && index < items.size()) {
					highlightIndex = index;
					invalidate();
				}
			}
			return true;
			
		case MotionEvent.ACTION_MOVE:
			if (!dragging && Math.abs(touchDownX - touchX) >= dragSlop) {
				dragging = true;
				highlightIndex = -1;
				// Starting from the current point rather than touchDownX keeps the slop distance
				// from jumping the strip.
				lastTouchX = touchX;
			}
			
			if (dragging) {
				float deltaX = touchX - lastTouchX;
				// A move of one pixel or less leaves lastTouchX unchanged, so small steps build up
				// until they pass the threshold.
				if (deltaX > 1 || deltaX < -1) {
					// Movement past either end is damped the further it overscrolls
					if (scrollX > 0 && deltaX > 0) {
						float overscrollToMove = MathUtil.mapRange(0.0f, maxOverscroll, 
								scrollX, 1.0f, 0.2f) * deltaX;
						scrollX += overscrollToMove;
						scrollX = Math.min(scrollX, maxOverscroll);
					} else if (scrollX < rightMostScrollX && deltaX < 0) {
						float overscrollToMove = MathUtil.mapRange(rightMostScrollX, rightMostScrollX - maxOverscroll, 
								scrollX, 1.0f, 0.2f) * deltaX;
						scrollX += overscrollToMove;
						scrollX = Math.max(scrollX, rightMostScrollX - maxOverscroll);
					} else {
						scrollX += deltaX;
					}
					lastTouchX = touchX;
					invalidate();
				}
			}
			
			return true;
			
		case MotionEvent.ACTION_UP:
			dragging = false;
			
			if (highlightIndex >= 0 && highlightIndex < items.size()) {
				SelectedImage item = items.get(highlightIndex);
				item.removeTime = System.currentTimeMillis();
				highlightIndex = -1;
				playSoundEffect(SoundEffectConstants.CLICK);
			}  
			
			// Brings scrollX back to 0 after overscrolling the start, or to getRightScrollX()
			// after overscrolling the end.
			if (scrollX > 0) {
				scroller.startScroll((int)scrollX, 0, (int)(-scrollX), 0);
			} else if (scrollX < rightMostScrollX) {
				scroller.startScroll((int)scrollX, 0, (int)(rightMostScrollX - scrollX), 0);
			}
			invalidate();
			
			return true;
			
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			highlightIndex = -1;
			invalidate();
			return true;
		default:
			return super.onTouchEvent(event);
		}
	}
	
	// Center-crops and rotates the image into a square thumbnail with a border and remove icon
	private Bitmap createThumbnail(Bitmap fullSize, int fromRotation) {
		int size = getHeight();
		Bitmap bmp = Bitmap.createBitmap(size, size, Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		matrix.reset();
		// Scaling by the larger ratio makes the shorter side fill the square. A 400x300 image at
		// size 100 gives a scale of 1/3, so it becomes 133x100 and is cropped at the sides.
		float scale = Math.max(
				((float)size / fullSize.getWidth()),
				((float)size / fullSize.getHeight()));
		// The order matters: centre the image on the origin, scale and rotate about that centre,
		// then move it to the square's centre.
		matrix.postTranslate(-fullSize.getWidth()/2, -fullSize.getHeight()/2);
		matrix.postScale(scale, scale);
		matrix.postRotate(fromRotation);
		matrix.postTranslate(size/2, size/2);
		canvas.drawBitmap(fullSize, matrix, null);
		
		// The stroke is centred on the square's edges, so only half of its 5% width is visible.
		borderPaint.setStrokeWidth(0.05f * size);
		canvas.drawRect(0, 0, size, size, borderPaint);
		
		canvas.drawBitmap(removeIcon, 2, 2, iconPaint);
		
		return bmp;
	}
	
	public final void addImage(Bitmap bmp, String path) {
		items.add(new SelectedImage(path, bmp));
		highlightIndex = -1;
		invalidate();
	}
	
	/**
	 * Needs the view to be laid out already, because the thumbnail is built at once. The same
	 * ThumbnailLocation object is returned on every call, so a later call overwrites earlier
	 * results.
	 */
	public final ThumbnailLocation addImageAndLocate(Bitmap bmp, String path, int fromRotation, int showTime) {
		SelectedImage item = new SelectedImage(path, bmp);
		item.thumbnail = createThumbnail(bmp, fromRotation);
		item.bitmap = null;
		if (showTime > 0) {
			item.showTime = System.currentTimeMillis() + showTime;
		}
		
		items.add(item);
		highlightIndex = -1;
		invalidate();
		
		int scrollX = getRightScrollX();
		if (scrollX != this.scrollX) {
			scroller.startScroll((int)this.scrollX, 0, (int)(scrollX - this.scrollX), 0);
		}
		
		getLocationInWindow(windowLocation);
		
		thumbnailLocation.top = windowLocation[1];
		// Window position of the new last item once the scroll finishes. For example, width 250,
		// three items of height 100 and spacing 10 give scrollX -70, so left = x + (-70) + 320 -
		// 100 = x + 150.
		thumbnailLocation.left = windowLocation[0] + scrollX + getContentWidth() - getHeight(); 
		thumbnailLocation.thumbnail = item.thumbnail;
		return thumbnailLocation;
	}
	
	private int getContentWidth() {
		// Each item is as wide as the view is tall. For example, 3 items with height 100 and
		// spacing 10 give 300 + 20 = 320.
		return items.size() * getHeight() + (items.size()-1)*barSpacing;
	}
	
	/**
	 * Most negative scroll that still keeps the last item at the right edge. Content narrower than
	 * the view gives 0. For example, width 250 and content 320 give -70.
	 */
	private int getRightScrollX() {
		return Math.min(0, getWidth() - getContentWidth());
	}
}
