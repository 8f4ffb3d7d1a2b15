/*
 * A circular colour swatch: a filled circle centred in the view, with an outline drawn in a second
 * pass. setColor picks a dark grey outline for near-white colours and redraws only when the colour
 * actually changes.
 */
package com.ixneren.facechanger.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class ColorButton extends View {

	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int color = Color.BLACK;
	private int outlineColor = Color.WHITE;
	
	
	public ColorButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	int getColor() {
		return color;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		
		int s = Math.min(w, h);
		// The radius is 26% of the shorter side; for example, a 100x80 view gives s=80 and a
		// radius of 20.
		int cr = (int) (s * 0.26f);
		
		int cx = w / 2;
		int cy = h / 2;

		paint.setColor(color);
		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeWidth(0.5f);
		canvas.drawCircle(cx, cy, cr, paint);
		
		paint.setColor(outlineColor);
		paint.setStrokeWidth(2);
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawCircle(cx, cy, cr, paint);
	}
	
	void setColor(int newColor) {
		// An unchanged colour returns early and skips invalidate.
		if (color == newColor) {
			return;
		}
		
		this.color = newColor;
		// Darker outline so near-white colors stay visible
		if (Color.red(newColor) > 224 && Color.green(newColor) > 224 && Color.blue(newColor) > 224) {
			outlineColor = 0xff444444;
		} else {
			outlineColor = Color.WHITE;
		}
		
		invalidate();
	}
}
