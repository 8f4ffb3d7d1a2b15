/*
 * Defines the fixed table of five drawing brushes. Each brush pairs a stroke size and an alpha
 * (0–255) with a normal and an inactive drawable. Brushes are fetched by table position, which is
 * how BrushesDialog maps its buttons to brushes.
 */
package com.ixneren.facechanger.lib;

import com.ixneren.facechanger.R;

public class Brush {
	private static Brush[] BRUSHES = {
		new Brush(2, 255, R.drawable.brush_0_normal, R.drawable.brush_0_inactive),
		new Brush(5, 240, R.drawable.brush_1_normal, R.drawable.brush_1_inactive),
		new Brush(9, 255, R.drawable.brush_2_normal, R.drawable.brush_2_inactive),
		new Brush(12, 160, R.drawable.brush_3_normal, R.drawable.brush_3_inactive),
		new Brush(16, 130, R.drawable.brush_4_normal, R.drawable.brush_4_inactive)
	};
	
	static Brush get(int index) {
		// The index must be 0 to 4; any other value throws ArrayIndexOutOfBoundsException.
		return BRUSHES[index];
	}
	
	private float size;
	private int alpha;
	private int normalResId;
	private int inactiveResId;
	
	Brush(float size, int alpha, int normalResId, int inactiveResId) {
		this.size = size;
		this.alpha = alpha;
		this.normalResId = normalResId;
		this.inactiveResId = inactiveResId;
	}


	int getAlpha() {
		return alpha;
	}

	int getNormalResId() {
		return normalResId;
	}

	int getInactiveResId() {
		return inactiveResId;
	}

	float getSize() {
		return size;
	}
}
