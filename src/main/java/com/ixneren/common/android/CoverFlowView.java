package com.ixneren.common.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Cover flow like view for image selection.
 */
public class CoverFlowView extends View implements GestureDetector.OnGestureListener {
	
	private static final ArrayList<CoverFlowItem> emptyItems = new ArrayList<CoverFlowItem>(0);
	
	/**
	 * Duration of focus transition animation, in milliseconds.
	 */
	private static final int FOCUS_ANIMATION_DURATION_MILLIS = 400;
	private PressAnimation pressAnimation = new PressAnimation(this);
	
	/**
	 * Duration of press transition animation, in milliseconds
	 */
	private static final int PRESS_ANIMATION_DURATION_MILLIS = 200;
	
	static final Interpolator decelerateInterpolator = new DecelerateInterpolator();
	static final Interpolator accelerateDecelerateInterpolator = new AccelerateDecelerateInterpolator();
	
	private FocusAnimation focusAnimation = new FocusAnimation(this);
	
	/* Drawing data. */
	private ArrayList<CoverFlowItem> items = emptyItems;
	private boolean circular = false;
	private Rect textBounds = new Rect();
	
	private OnItemSelectListener onSelectListener = null;
	private OnItemFocusListener onFocusChangeListener = null;
	
	private Paint titlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint subtitlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	Paint bitmapPaint = new Paint();
	private Bitmap placeholderBitmap;
	private ExecutorService loaderExecutor;
	
	private int selectedIndex = 0;
	private int centerX;
	private int titleX, titleY;
	private int subtitleX, subtitleY;
	private String title = "";
	private String subtitle = "";
	private Camera camera = new Camera();
	Matrix matrix = new Matrix();
	
	/**
	 * True when user is touching the screen.
	 */
	private boolean touching = false;
	/**
	 * True if the last scroll moved forward. 
	 */
	private boolean scrollingForward;
	
	/* Measured data. */ 
	private int itemWidth;
	private int coverHeight;
	private int bitmapHeight;
	private int reflectionHeight;
	private int maxScrollX;
	private int startX;
	private int itemSpacing;
	private int topY;
	private boolean snapPending;
	private boolean touchedItem;
	/**
	 * The number of items visible to a side (left/right) of the selected item. 
	 */
	private int visibleRange;
	
	
	/* Scrolling related fields. */
	private Scroller scroller;
	private GestureDetector gestureDetector;
	/** Current scroll X, in pixels */
	private int scrollX;
	private int previousScrollX;
	
	public CoverFlowView(Context context) {
		super(context);
		init(context);
	}
	
	public CoverFlowView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	private void init(Context context) {
		loaderExecutor = Executors.newSingleThreadExecutor();
		titlePaint.setColor(Color.WHITE);
		subtitlePaint.setColor(Color.WHITE);
		gestureDetector = new GestureDetector(getContext(), this);
		// With long press disabled, holding a finger still does not reach onLongPress, which would
		// clear touchedItem.
		gestureDetector.setIsLongpressEnabled(false);
		scroller = new Scroller(context);
		
		highlightPaint.setStyle(Paint.Style.STROKE);
		highlightPaint.setColor(Color.rgb(255, 128, 0));
		highlightPaint.setStrokeWidth(8);
		highlightPaint.setMaskFilter(new BlurMaskFilter(4, BlurMaskFilter.Blur.NORMAL));
		
		bitmapPaint.setFilterBitmap(true);
	}
	
	public void setItems(ArrayList<CoverFlowItem> newItems) {
		// Any running fling, snap or animation is stopped first, because its indices and scroll
		// targets refer to the old list.
		stopScrolling();
		
		// The focused id must be captured before the list is replaced. It is null when the old
		// list is empty, and then no item matches, so the index falls back to 0.
		String id = items.isEmpty() ? null : items.get(selectedIndex).id;
				
		this.items = newItems;
		computeLayout();
		
		// Initialize the new selected index by looking for the old item's new position.
		int newIndex = 0;
		
		for (int i=0; i<items.size(); i++) {
			if(items.get(i).id.equals(id)) {
				newIndex = i;
				break;
			}
		}
		
		selectItem(newIndex, true, false);
		// This is set again here because selectItem returns before touching scrollX when the view
		// has no width yet.
		scrollX = getItemX(newIndex);
		
		invalidate();
	}

	/**
	 * Sets a listener to item selection.
	 * @param onSelectListener the listener
	 */
	public void setOnSelectListener(OnItemSelectListener onSelectListener) {
		this.onSelectListener = onSelectListener;
	}

	/**
	 * Sets a listener to focus change.
	 * Focus change is a smaller event, unlike item selection.
	 * @param onFocusChangeListener the listener
	 */
	public void setOnFocusChangeListener(OnItemFocusListener onFocusChangeListener) {
		this.onFocusChangeListener = onFocusChangeListener;
	}
	
	/**
	 * Gets the id of the focused item.
	 */
	public String getFocusedItemId() {
		return items.isEmpty() ? null : items.get(selectedIndex).id;
	}
	
	/**
	 * Common code to any layout computations. This should be called from the UI thread.
	 */
	private void computeLayout() {
		int height = getHeight();
		int width = getWidth();
		
		// Nothing to lay out before the view has a size.
		if(width == 0 || height ==0) {
			return;
		}
		
		if (width < height) {
			// For portrait mode, the bitmap will be at most 60% the width. Plus reflection.
			itemWidth = (int) (width * 0.6f);
		} else {
			// For landscape mode, the bitmap will be at most 45% the width.
			itemWidth = (int) (width * 0.45f);
		}
		
		// The cover, including its reflection, is as high as it is wide.
		coverHeight = (int) (itemWidth / 1.0f);
		if (coverHeight > height * 0.86f) {
			// If cover height is too high, limit it.
			coverHeight = (int)(height * 0.86f);
			itemWidth = (int) (coverHeight * 1.0f);
		}
		
		// The image itself is 4:3, the rest of the cover is the reflection.
		bitmapHeight = (int) (itemWidth / 1.3333334f);
		reflectionHeight = coverHeight - bitmapHeight;
		itemSpacing = (int) (itemWidth * 0.23f);
		// This is how many spacings fit in each side margin, plus one. For example, width 1000
		// gives itemWidth 450 and spacing 103, so 275 / 103 = 2 and the range is 3.
		visibleRange = (width - itemWidth) / 2 / itemSpacing + 1;
		
		topY = (height - coverHeight) / 2;
		// With width 1000: 275 - 51 = 224. Item 0 then starts here, and its center is startX plus
		// half a spacing.
		startX = (width - itemWidth) / 2 - itemSpacing/2;
		// There is one spacing per item plus a startX margin on each end, so every item center is
		// reachable.
		maxScrollX = startX + itemSpacing * items.size() + startX;
		
		// Create a placeholder, made from a dark bitmap with reflection.
		Bitmap blackBitmap = Bitmap.createBitmap(itemWidth, bitmapHeight, Bitmap.Config.RGB_565);
		Paint placeholderPaint = new Paint();
		placeholderPaint.setColor(Color.rgb(30, 30, 30));
		placeholderPaint.setStyle(Paint.Style.FILL);
		Canvas bitmapCanvas = new Canvas(blackBitmap);
		bitmapCanvas.drawRect(0, 0, itemWidth, bitmapHeight, placeholderPaint);
		placeholderPaint.setColor(Color.GRAY);
		placeholderPaint.setStyle(Paint.Style.STROKE);
		bitmapCanvas.drawRect(0, 0, itemWidth-1, bitmapHeight-1, placeholderPaint);
		
		placeholderBitmap = BitmapUtils.addReflection(blackBitmap, reflectionHeight);
		blackBitmap.recycle();
		
		float textSize = 0.09f * coverHeight;
		float subtitleTextSize = 0.066f * coverHeight;
		
		float density = getContext().getResources().getDisplayMetrics().density;
		// The text never gets smaller than 18dp (15dp for the subtitle), rounded to whole pixels.
		textSize = Math.max((int)(18*density+0.5f), textSize);
		subtitleTextSize = Math.max((int)(15*density+0.5f), subtitleTextSize);
		
		titlePaint.setTextSize(textSize);
		subtitlePaint.setTextSize(subtitleTextSize);
		
		int margins = (int) (textSize * 0.3f);
		// ascent() is negative, so subtracting it moves the baseline below the image by the text's
		// ascent.
		titleY = (int) (topY + bitmapHeight - titlePaint.ascent() + margins);
		subtitleY = (int) (titleY + textSize + margins);
	}
	
	/**
	 * Selects an item, and sets the item title.
	 * We need this method because changing selected index does not only change the index, but needs some extra work, such as recalculating item title X size, etc.
	 */
	private void selectItem(int newIndex, boolean force, boolean animation) {
		if (force || newIndex != selectedIndex) {
			int width = getWidth();
			// Without a width, titles cannot be centered. onSizeChanged calls this again with
			// force once the size is known.
			if (width == 0) {
				// We don't know our width yet. Just initialize the index.
				selectedIndex = newIndex;
				return;
			}
			
			int previousIndex = selectedIndex;
			selectedIndex = newIndex;
			title = null;
			subtitle = null;
			
			if(items != null && items.size() > selectedIndex) {
				CoverFlowItem item = items.get(selectedIndex);
				title = item.title;
				subtitle = item.subtitle;
			}
			
			if(title==null) {
				title = "";
			}
			if(subtitle==null) {
				subtitle = "";
			}

			titlePaint.getTextBounds(title, 0, title.length(), textBounds);
			titleX = (width - textBounds.width()) / 2;
			
			subtitlePaint.getTextBounds(subtitle, 0, subtitle.length(), textBounds);
			subtitleX = (width - textBounds.width()) / 2;
			
			if(animation) {
				focusAnimation.targetIndex = newIndex;
				focusAnimation.previousIndex = previousIndex;
				focusAnimation.startTime = System.currentTimeMillis();
				focusAnimation.endTime = focusAnimation.startTime + FOCUS_ANIMATION_DURATION_MILLIS;
				focusAnimation.finished = false;
			} else {
				scrollX = getItemX(newIndex);
			}
			
			// Bitmaps more than visibleRange + 2 items away are released. For example, with
			// selected 10 and range 3, items 0..4 and 15 onward are recycled and 5..14 are kept.
			for(int i=0; i<selectedIndex-visibleRange-2 && i<items.size(); i++) {
				recycleItemBitmap(items.get(i));
			}
			for(int i=selectedIndex+visibleRange+2; i<items.size(); i++) {
				recycleItemBitmap(items.get(i));
			}
			
			invalidate();
	
			if (items != null && selectedIndex < items.size() && onFocusChangeListener != null) {				
				onFocusChangeListener.onItemFocus(items.get(selectedIndex));
			}
		}
	}
	
	private static void recycleItemBitmap(CoverFlowItem item) {
		if (item.bitmap != null) {
			item.bitmap.recycle();
			item.bitmap = null;
			// The flag is cleared so that getItemBitmap queues a new load when the item comes back
			// into range.
			item.loading = false;
		}
	}
	
	/**
	 * Runs the focus animation and changes focus when it's done.
	 */
	private void setFocusedItem(int newIndex) {
		selectItem(newIndex, false, true);
	}
	
	private int getItemX(int index) {
		// This is the item's center in scroll space, and it falls midway through the span that
		// getFocusItemIndexFromPosition maps to the same index. For example, startX 50 and spacing
		// 40 put index 2 at 150.
		return startX + itemSpacing * index + itemSpacing/2;
	}
	
	/**
	 * Gets the offset in pixels between the scroll position and the center of the focused item.
	 * When not circular, offsets beyond one item spacing are damped.
	 */
	private int getFocusItemCenterScrollOffset() {
		int focusedCenterX = getItemX(selectedIndex);
		int offset = scrollX-focusedCenterX;
		
		if(!circular) {
			if (offset<-itemSpacing || offset>itemSpacing){
				float dx = offset < 0 ? -itemSpacing-offset : offset-itemSpacing;
				// Overshoot past one spacing is scaled by 1 - dx/(2*startX). For example, startX
				// 100 and dx 40 give delta 32, and dx 100 gives 50.
				int delta  = (int)(dx *((1f-dx/startX + 1f)/2f));
				offset = offset < 0 ? -itemSpacing - delta : itemSpacing + delta;
			}
		}
		
		return offset;
	}
	
	private int getFocusItemIndexFromPosition() {
		// Integer division buckets the scroll position by spacing, clamped to a valid index. For
		// example, startX 50, spacing 40 and scrollX 130 give index 2.
		return Math.max(0, Math.min((scrollX - startX) / itemSpacing, items.size() - 1));
	}
	
	private void scrollToItem(int itemIndex, int timeMillis) {
		int toScroll = getItemX(itemIndex) - scrollX;
		if ( toScroll != 0 ) {
			scroller.startScroll(scrollX, 0, toScroll, 0, timeMillis);
			pressAnimation.reset();
			invalidate();
		}
	}
	
	private void scrollToSelected(int timeMillis) {
		scrollToItem(selectedIndex, timeMillis);
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		
		centerX = w / 2;
		computeLayout();
		selectItem(selectedIndex, true, false);
		// A resize keeps the selected item centered. On the first layout, scrolling starts from the
		// left edge, or half a spacing before the selected item, and then animates over 3 seconds
		// onto it.
		scrollX = getItemX(selectedIndex);
		
		// Initial scroll, only on the first layout.
		if (oldw == 0) {
			// Center the item.
			if (selectedIndex == 0) {
				scrollX = 0;
			} else {
				scrollX = getItemX(selectedIndex) - itemSpacing / 2;
			}
			scrollToSelected(3000);
		}
	}
	
	private void setScrollX(float newScrollX) {
		if(!circular) {
			// When not circular, the scroll position is clamped to [0, maxScrollX].
			newScrollX = Math.max(0, Math.min(maxScrollX, newScrollX));
		}
		
		int scrollXInt = (int) newScrollX;
		if (scrollX != scrollXInt) {
			previousScrollX = scrollX;
			scrollX = scrollXInt;
			scrollingForward = scrollX > previousScrollX;
			
			// Focus follows the scroll position and animates, so dragging past an item's span
			// moves focus to it.
			setFocusedItem(getFocusItemIndexFromPosition());
			invalidate();
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		if (items.isEmpty()) {
			return;
		}
		
		// The Scroller is stepped from onDraw. Once a fling ends, snapPending triggers a single
		// snap onto the focused item.
		if (scroller.computeScrollOffset()) {
			setScrollX((float) scroller.getCurrX());
			invalidate();
		} else if (snapPending) {
			snapPending = false;
			scrollToSelected(500);
		}
		
		// Advance the focus animation.
		FocusAnimation focus = focusAnimation;
		if (System.currentTimeMillis() >= focus.endTime) {
			focus.finished = true;
		} else {
			float progress = (System.currentTimeMillis() - focus.startTime) / (float) FOCUS_ANIMATION_DURATION_MILLIS;
			float interpolation = decelerateInterpolator.getInterpolation(progress);
			int direction = focus.targetIndex > focus.previousIndex ? 1 : -1;
			// The incoming item goes from scale 0.85 to 1.0 and from 78 degrees to 0. The outgoing
			// item goes from 1.0 to 0.85 and from 0 to 70 degrees.
			focus.targetTransform.scale = interpolation * 0.14999998f + 0.85f;
			focus.targetTransform.rotation = (1.0f - interpolation) * 78.0f * -direction;
			focus.targetTransform.offsetX = (1.0f - interpolation) * direction * (focus.view.itemWidth - focus.view.itemSpacing) / 2.0f;
			focus.previousTransform.scale = (1.0f - interpolation) * 0.14999998f + 0.85f;
			focus.previousTransform.rotation = 70.0f * interpolation * direction;
			focus.previousTransform.offsetX = direction * (1.0f - interpolation) * (focus.view.itemWidth - focus.view.itemSpacing) / 2.0f;
		}
		if (!focusAnimation.finished) {
			invalidate();
		}
		
		// Side items, drawn from the outside in so that nearer items overlap farther ones.
		for (int i = -visibleRange; i < 0; i++) {
			drawItem(canvas, selectedIndex + i);
		}
		for (int i = visibleRange; i > 0; i--) {
			drawItem(canvas, selectedIndex + i);
		}
		
		// Advance the press animation.
		PressAnimation press = pressAnimation;
		if (press.finished) {
			press.justFinished = false;
		} else if (System.currentTimeMillis() >= press.endTime) {
			press.finished = true;
			press.justFinished = true;
			press.progress = 0.0f;
		} else {
			float progress = (System.currentTimeMillis() - press.startTime) / (float) PRESS_ANIMATION_DURATION_MILLIS;
			// Progress rises 0 to 1 over the first half and falls back to 0 over the second. For
			// example, 0.75 uses the accelerate-decelerate curve at 0.5.
			press.progress = progress <= 0.5 ? decelerateInterpolator.getInterpolation(progress * 2.0f) : accelerateDecelerateInterpolator.getInterpolation((1.0f - progress) * 2.0f);
		}
		
		Bitmap bitmap = getItemBitmap(items.get(selectedIndex));
		if (focusAnimation.finished) {
			int focusItemCenterScrollOffset = getFocusItemCenterScrollOffset();
			int left = centerX - itemWidth / 2 - focusItemCenterScrollOffset;
			if (pressAnimation.finished) {
				if (touchedItem) {
					canvas.drawRect(left, topY, itemWidth + left, topY + bitmapHeight, highlightPaint);
				}
				canvas.drawBitmap(bitmap, left, topY, null);
				if (pressAnimation.justFinished && items != null && selectedIndex < items.size() && onSelectListener != null) {
					onSelectListener.onItemSelect(items.get(selectedIndex));
				}
			} else {
				// Move the image and its reflection apart while pressed.
				int shift = (int) (pressAnimation.progress * 0.06f * coverHeight);
				// The reflection band is drawn shifted down and the image band shifted up, which
				// splits the cover apart by 2 * shift.
				canvas.save(Canvas.CLIP_SAVE_FLAG);
				canvas.clipRect(left, topY + shift + bitmapHeight, itemWidth + left, topY + shift + coverHeight);
				canvas.drawBitmap(bitmap, left, topY + shift, null);
				canvas.restore();
				canvas.save(Canvas.CLIP_SAVE_FLAG);
				canvas.clipRect(left, topY - shift, itemWidth + left, topY - shift + bitmapHeight);
				canvas.drawBitmap(bitmap, left, topY - shift, null);
				canvas.restore();
				invalidate();
			}
		} else {
			int focusItemCenterScrollOffset = getFocusItemCenterScrollOffset();
			drawItemBitmap(canvas, bitmap, focusAnimation.targetTransform.rotation, focusAnimation.targetTransform.scale,
					centerX - focusItemCenterScrollOffset + focusAnimation.targetTransform.offsetX);
		}
		
		// Titles are drawn only in non-circular mode.
		if (!circular) {
			canvas.drawText(title, titleX, titleY, titlePaint);
			canvas.drawText(subtitle, subtitleX, subtitleY, subtitlePaint);
		}
	}
	
	/**
	 * Draws a side (not focused) item, rotated towards the center.
	 */
	private void drawItem(Canvas canvas, int index) {
		if (index < 0 || index >= items.size()) {
			return;
		}
		
		int focusItemCenterScrollOffset = getFocusItemCenterScrollOffset();
		int distance = index - selectedIndex;
		int side = index > selectedIndex ? 1 : -1;
		// This is the center of the nearest neighbor on this side: half the item width plus half a
		// spacing from the center.
		int firstItemX = centerX + itemWidth * side / 2 + itemSpacing * side / 2 - focusItemCenterScrollOffset;
		float x = (distance - side) * itemSpacing + firstItemX;
		float rotation;
		float scale;
		if (!focusAnimation.finished && index == focusAnimation.previousIndex) {
			rotation = focusAnimation.previousTransform.rotation;
			scale = focusAnimation.previousTransform.scale;
			x += focusAnimation.previousTransform.offsetX;
		} else {
			scale = 0.85f;
			float angle;
			float pull;
			// While touching, the neighbor we are scrolling towards turns a bit further.
			if (touching && index == selectedIndex + side && (index > selectedIndex) == scrollingForward
					&& (pull = (float) (focusItemCenterScrollOffset * side) / itemSpacing) > 0.0f) {
				// Pull is the offset as a fraction of a spacing. The angle eases from 70 towards
				// 78 degrees, reaching 78 when pull is 0.5 or more.
				angle = decelerateInterpolator.getInterpolation(pull * 2.0f) * 8.0f + 70.0f;
			} else {
				angle = 70.0f;
			}
			rotation = angle * -side;
		}
		drawItemBitmap(canvas, getItemBitmap(items.get(index)), rotation, scale, x);
	}
	
	private void drawItemBitmap(Canvas canvas, Bitmap bitmap, float rotation, float scale, float x) {
		camera.save();
		camera.rotateY(rotation);
		camera.getMatrix(matrix);
		camera.restore();
		matrix.preScale(scale, scale);
		// The bitmap is centered on the origin so that rotation and scale happen about its middle.
		// It is then moved so its center lands at x and at the vertical middle of the cover.
		matrix.preTranslate(-itemWidth / 2, -coverHeight / 2);
		matrix.postTranslate(x, coverHeight / 2 + topY);
		canvas.drawBitmap(bitmap, matrix, bitmapPaint);
	}
	
	/**
	 * Gets the item's bitmap, or the placeholder while it is being loaded.
	 */
	private Bitmap getItemBitmap(CoverFlowItem item) {
		if (item.bitmap != null) {
			// A different width means the bitmap was made for an earlier layout, so it is loaded
			// again at the current size.
			if (item.bitmap.getWidth() == itemWidth) {
				return item.bitmap;
			}
			item.bitmap = null;
			item.loading = false;
		}
		
		if (!item.loading) {
			// The loading flag keeps one item from being queued more than once. The single-thread
			// executor runs loads one at a time.
			item.loading = true;
			loaderExecutor.execute(new ItemBitmapLoader(this, item, itemWidth, bitmapHeight, reflectionHeight, getResources()));
		}
		return placeholderBitmap;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean handled = gestureDetector.onTouchEvent(event);
		int action = event.getAction() & MotionEvent.ACTION_MASK;
		if (action == MotionEvent.ACTION_DOWN) {
			touching = true;
			invalidate();
		} else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && scroller.isFinished()) {
			scrollToSelected(500);
			touching = false;
			invalidate();
		}
		return handled;
	}
	
	@Override
	public boolean onDown(MotionEvent event) {
		stopScrolling();
		invalidate();
		
		int x = (int) event.getX();
		int y = (int) event.getY();
		if (y >= topY && y <= topY + coverHeight && x >= centerX - itemWidth / 2 && x <= centerX + itemWidth / 2) {
			touchedItem = true;
		}
		return true;
	}
	
	private void stopScrolling() {
		scroller.forceFinished(true);
		focusAnimation.finished = true;
		pressAnimation.reset();
		snapPending = false;
	}
	
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		touchedItem = false;
		touching = false;
		snapPending = true;
		// Velocity is negated because dragging right scrolls back. It is halved to match the
		// half-speed drag in onScroll.
		scroller.fling(scrollX, 0, (int) (-velocityX / 2.0f), 0, 0, maxScrollX, 0, 0);
		invalidate();
		return true;
	}
	
	@Override
	public void onLongPress(MotionEvent event) {
		touchedItem = false;
		invalidate();
	}
	
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		touchedItem = false;
		// The drag moves at half speed: 2 px of finger movement scroll 1 px.
		setScrollX(distanceX / 2.0f + scrollX);
		return true;
	}
	
	@Override
	public void onShowPress(MotionEvent event) {
	}
	
	@Override
	public boolean onSingleTapUp(MotionEvent event) {
		touchedItem = false;
		
		int x = (int) event.getX();
		int y = (int) event.getY();
		if (y >= topY && y <= topY + coverHeight) {
			if (x >= centerX - itemWidth / 2 && x <= centerX + itemWidth / 2) {
				// Tapped the focused item: start the press animation.
				if (isEnabled()) {
					pressAnimation.startTime = System.currentTimeMillis();
					pressAnimation.endTime = pressAnimation.startTime + PRESS_ANIMATION_DURATION_MILLIS;
					pressAnimation.finished = false;
					invalidate();
				}
			} else if (x > centerX) {
				// For example, centerX 500, itemWidth 450, spacing 103 and x = 800 give (75 / 103)
				// + 1 = the next item.
				int index = (x - centerX - itemWidth / 2) / itemSpacing + 1 + selectedIndex;
				if (index < items.size()) {
					scrollToItem(index, 500);
				}
			} else {
				int itemsAway = (centerX - itemWidth / 2 - x) / itemSpacing;
				int index = selectedIndex - itemsAway - 1;
				if (index >= 0) {
					scrollToItem(index, 500);
				}
			}
		}
		return true;
	}
}
