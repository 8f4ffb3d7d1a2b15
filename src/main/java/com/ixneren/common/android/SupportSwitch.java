/*
 * Draws a two-state switch itself: a grey track inside the top and bottom padding, with one half
 * colored and labeled "ON" on the right or "OFF" on the left depending on the checked state, in a
 * different color while pressed. Touch handling sets the pressed state on down, clears it on
 * cancel, and clicks on up, which toggles the inherited checked state. setChecked and each handled
 * touch invalidate the view, so onDraw runs again with the new state.
 */
package com.ixneren.common.android;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.widget.CompoundButton;

/**
 * A default-look Switch implementation.
 * 
 */
public class SupportSwitch extends CompoundButton {

	/**
	 * Allocated once and reused by every onDraw, which resets their colors and text size each
	 * time.
	 */
	Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	
	public SupportSwitch(Context context) {
		super(context);
	}
	
	public SupportSwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The track spans the full width and ignores left and right padding. super.onDraw is never
		// called, so none of CompoundButton's own drawing appears.
		int w = getWidth();
		int h = getHeight();
		
		int trackTop = getPaddingTop();
		int trackBottom = h - getPaddingBottom();
		final int onColor = 0xFF28A2CB;
		final int onPressedColor = 0xFF33B5E5;
		final int offColor = 0xFFB5B5B5;
		final int offPressedColor = 0xFF33B5E5;
		final int bgColor = 0xFFc7c7c7;
		final int onTextColor = 0xFFFFFFFF;
		final int textColor = 0xfff0f0f0;
		
		// draw the track background
		trackPaint.setStyle(Paint.Style.FILL);
		trackPaint.setColor(bgColor);
		canvas.drawRect(0, trackTop, w, trackBottom, trackPaint);
		
		// the track is split into an "off" half and an "on" half
		final int labelSep = w/2;
		
		// Uses the inherited TextView text size, so XML or setTextSize changes reach the label.
		textPaint.setTextSize(getTextSize());
		
		String text;
		float tx, ty;
		
		if (isChecked()) {
			// color the right part of the track
			trackPaint.setColor(isPressed() ? onPressedColor : onColor);
			canvas.drawRect(labelSep, trackTop, w, trackBottom, trackPaint);
			
			text = "ON";
			// For a 200-pixel width labelSep is 100. Checked fills 100..200 and passes those
			// bounds with CENTER alignment for "ON". Unchecked uses 0..100 for "OFF".
			tx = TextDrawUtil.getAlignedX(labelSep, w, HorizontalAlignment.CENTER, textPaint, text);
			textPaint.setColor(onTextColor);
		} else {
			// color the left part of the track
			trackPaint.setColor(isPressed() ? offPressedColor : offColor);
			canvas.drawRect(0, trackTop, labelSep, trackBottom, trackPaint);
			
			text = "OFF";
			tx = TextDrawUtil.getAlignedX(0, labelSep, HorizontalAlignment.CENTER, textPaint, text);
			textPaint.setColor(textColor);
		}
		ty = TextDrawUtil.getAlignedY(trackTop, trackBottom, VerticalAlignment.CENTER, textPaint);
		canvas.drawText(text, tx, ty, textPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getActionMasked();
		boolean result;
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			setPressed(true);
			invalidate(); // redraw with the new pressed state
			result = true;
			break;
		case MotionEvent.ACTION_CANCEL:
			setPressed(false);
			invalidate();
			result = true;
			break;
		case MotionEvent.ACTION_UP:
			playSoundEffect(SoundEffectConstants.CLICK);
			// On a CompoundButton, performClick toggles the checked state, which goes through the
			// setChecked override below and redraws.
			performClick();
			setPressed(false);
			invalidate();
			result = true;
			break;
		default:
			// Move and any other actions fall through to the default handling.
			result = super.onTouchEvent(event);
		}
		return result;
	}

	@Override
	public void setChecked(boolean checked) {
		super.setChecked(checked);
		invalidate(); // marks this view invalid for a re-draw
	}
}
