package com.ixneren.common.android.collagemaker;

import android.graphics.Path;

import com.ixneren.common.android.collagemaker.model.BackgroundShape;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BackgroundShapeProvider {
	/**
	 * Static registries are shared by every instance of every subclass.
	 */
	private static List<BackgroundShape> shapes = new ArrayList<BackgroundShape>(); 
	private static Map<String, BackgroundShape> shapesByName = new HashMap<String, BackgroundShape>();
	
	public static BackgroundShape createShape(String name, int resId, float safeFraction) {
		BackgroundShape shape = new BackgroundShape(name, resId, safeFraction);
		// The first shape registered under a name is kept. A later call with the same name returns
		// a new, unregistered shape.
		if (!shapesByName.containsKey(name)) {
			shapesByName.put(shape.getName(), shape);
			// A shape with resId 0 can be found by name but is never picked at random.
			if (resId != 0) {
				shapes.add(shape);
			}
		}
		return shape;
	}
	
	/**
	 * Creates a path of a rect with rounded corners.
	 * 
	 * @param cornerSizeFraction the radius of the corners, relative to the width/height of the rect (0.5 is basically a circle)
	 */
	public static Path createRoundedRectPath(float cornerSizeFraction) {
		// Coordinates are in a unit square from 0 to 1. Example: with 0.25, each straight edge
		// runs from 0.25 to 0.75.
		Path p = new Path();
		
		//top edge
		p.moveTo(0, cornerSizeFraction);
		p.quadTo(0,0,cornerSizeFraction,0);
		p.lineTo(1-cornerSizeFraction, 0);
		
		//right edge
		p.quadTo(1,0,1,cornerSizeFraction);
		p.lineTo(1, 1-cornerSizeFraction);
		
		//bottom edge
		p.quadTo(1,1,1-cornerSizeFraction,1);
		p.lineTo(cornerSizeFraction, 1);
		
		//left edge
		p.quadTo(0,1,0,1-cornerSizeFraction);
		
		p.close();

		return p;
	}
	
	public BackgroundShape getShapeByName(String name) {
		return shapesByName.get(name);
	}
	
	public BackgroundShape getRandomShape() {
		// Math.random() is below 1, so the index stays below size.
		return shapes.get((int)(Math.random() * shapes.size()));
	}
}
