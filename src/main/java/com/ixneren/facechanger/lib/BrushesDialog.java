/*
 * Lets the user pick one of the five brushes in a dialog with no title. Each button is wired to
 * this dialog as its click listener. A click looks up the button's position in BRUSH_IDS, stores
 * it as the selected index, refreshes the images and dismisses the dialog. Callers then read
 * getSelectedIndex.
 */
package com.ixneren.facechanger.lib;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;

import com.ixneren.facechanger.R;

public class BrushesDialog extends Dialog implements OnClickListener {

	/**
	 * Button ids in the same order as Brush's table, so position i here always stands for brush i.
	 */
	private static int[] BRUSH_IDS = new int[] {
		R.id.brush_0,
		R.id.brush_1,
		R.id.brush_2,
		R.id.brush_3,
		R.id.brush_4
	};
	
	
	private int selectedIndex;

	public BrushesDialog(Context context, int brushIndex) {
		super(context);

		// Set before updateBrushImages runs, so the initial highlight matches the index passed in.
		selectedIndex = brushIndex;
				
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.dialog_brushes);
		for (int i = 0; i < BRUSH_IDS.length; i++) {
        	ImageButton button = (ImageButton)findViewById(BRUSH_IDS[i]);
        	button.setOnClickListener(this);
        }
		updateBrushImages();
	}
	
	private void select(int index) {
		selectedIndex = index;
		updateBrushImages();
	}
	
	/**
	 * The selected button shows its brush's normal drawable; every other button shows its inactive
	 * one.
	 */
	private void updateBrushImages() {
		for (int i = 0; i < BRUSH_IDS.length; i++) {
        	ImageButton button = (ImageButton)findViewById(BRUSH_IDS[i]);
        	if (i == selectedIndex) {
        		button.setImageResource(Brush.get(i).getNormalResId());
        	} else {
        		button.setImageResource(Brush.get(i).getInactiveResId());
        	}
        }
	}

	int getSelectedIndex() {
		return selectedIndex;
	}

	@Override
	public void onClick(View view) {
		for (int i = 0; i < BRUSH_IDS.length; i++) {
			if (view.getId() == BRUSH_IDS[i]) {
				select(i);
				// The index is updated before dismiss, so a dismiss listener already sees the new
				// choice.
				dismiss();
				break;
			}
		}
	}
}
