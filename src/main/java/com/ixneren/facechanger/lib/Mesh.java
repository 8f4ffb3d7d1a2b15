/*
 * Keeps a grid of control points spaced cellSize apart over a width by height image and uses it to
 * warp a bitmap. dragPoint shifts the point nearest a drag start, plus two rings of neighbours, by
 * shrinking shares of the drag. findWarpedBounds finds the cell-aligned area whose points have
 * moved. applyWarp turns the offsets inside such an area into a grid warp. For drags that start
 * inside the image, the outer ring of points stays put; initPoints resets all points.
 */
package com.ixneren.facechanger.lib;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.ixneren.common.android.image.GridWarpFilter;
import com.ixneren.common.android.image.WarpGrid;
import com.ixneren.common.math.Point2F;
import com.ixneren.common.math.Range2F;

public class Mesh {
	/**
	 * columns and rows count grid points, not cells.
	 */
	int width, height, columns, rows;
	int cellSize;
	/**
	 * Indexed [column][row]; a point's rest position is (col*cellSize, row*cellSize).
	 */
	Point2F[][] points;
	
	Mesh(int width, int height, int cellSize) {
		this.width = width;
		this.height = height;
		this.cellSize = cellSize;
		
		// Uses one more point than cells so the last line reaches the far edge; width 100 with
		// cellSize 30 gives ceil(3.33)+1 = 5 columns at x 0, 30, 60, 90 and 120.
		columns = (int)Math.ceil(width / (float)cellSize) + 1;
		rows = (int)Math.ceil(height / (float)cellSize) + 1;
		points = new Point2F[columns][rows];
		initPoints();
	}
	
	/**
	 * Returns a cell-aligned rectangle around the moved inner points, or null if none moved. The
	 * left edge is one cell before the first column with a moved point, and the right edge is one
	 * cell after the last such column. Top is one cell above the highest moved point and bottom one
	 * cell below the lowest, over all columns.
	 */
	Rect findWarpedBounds() {
		int x1 = -1;
		int y1 = Integer.MAX_VALUE;
		int x2 = -1;
		int y2 = -1;
		
		// Scans left to right. In each column it stops at the topmost moved point, which bounds
		// top, and the first such column sets left.
		for (int col=1; col<columns-1; col++) {
			int expectedX = col * cellSize;
			for (int row=1; row<rows; row++) {
				int expectedY = row * cellSize;
				Point2F point = points[col][row];
				if (point.x!=expectedX || point.y!= expectedY) {
					x1 = x1 < 0 ? (col-1) * cellSize : x1;
					y1 = Math.min(y1, (row-1) * cellSize);
					break;
				}
			}
		}
		
		if (x1==-1) {
			return null;
		}
		
		// Mirrors the first pass from the right and from the bottom to find right and bottom.
		for (int col = columns-2; col > 0; col--) {
			int expectedX = col * cellSize;
			for (int row = rows-2; row >= 0; row--) {
				int expectedY = row * cellSize;
				Point2F point = points[col][row];
				if (point.x!=expectedX || point.y!= expectedY) {
					x2 = x2 < 0 ? (col+1) * cellSize : x2;
					y2 = Math.max(y2, (row+1) * cellSize);
					break;
				}
			}
		}

		// With cellSize 20 and only point (3,4) moved, this gives left 40, top 60, right 80,
		// bottom 100.
		return new Rect(x1, y1, x2, y2);
	}
	
	/**
	 * Moves the point nearest (x1,y1) by 30% of the drag, capped at 0.9 cell per axis. Its 8
	 * neighbours move by 70% of that and the 16 points two steps away by 25%. Each moved point is
	 * clamped to the image.
	 */
	void dragPoint(float x1, float y1, float x2, float y2) {
		// A snap onto the border moves one step inward; x1 = 4 with cellSize 20 rounds to column 0
		// and becomes column 1.
		int snappedGridX = Math.round(x1/cellSize);
		int snappedGridY = Math.round(y1/cellSize);
		
		if (snappedGridX == 0) {
			snappedGridX = 1;
		} else if (snappedGridX == columns - 1) {
			snappedGridX--;
		}
		if (snappedGridY == 0) {
			snappedGridY = 1;
		} else if (snappedGridY == rows - 1) {
			snappedGridY--;
		}
		
		//move by a fraction of the drag distance.
		float mx = (x2 - x1) * 0.3f;
		float my = (y2 - y1) * 0.3f;
		
		//dont move more than it can.
		float maxMove = cellSize * 0.9f;
		mx = Range2F.clamp(mx, -maxMove, maxMove);
		my = Range2F.clamp(my, -maxMove, maxMove);

		Point2F draggedPoint = points[snappedGridX][snappedGridY];
		draggedPoint.x+=mx;
		draggedPoint.y+=my;
		draggedPoint.x = Range2F.clamp(draggedPoint.x, 0, width - 1);
		draggedPoint.y = Range2F.clamp(draggedPoint.y, 0, height - 1);

		float mxNear = mx * 0.7f;
		float myNear = my * 0.7f;
		// The eight surrounding points, clockwise starting from the left.
		int[] closePointsOffsetsX = new int[]{-1, -1, 0, 1, 1, 1, 0, -1};
		int[] closePointsOffsetsY = new int[]{0, -1, -1, -1, 0, 1, 1, 1};
		for (int i=0; i<closePointsOffsetsX.length; i++) {
			int x = snappedGridX+closePointsOffsetsX[i];
			int y = snappedGridY+closePointsOffsetsY[i];
			//don't move border points.
			if (x>0 && x<columns -1 && y>0 && y<rows - 1) {
				Point2F nearPoint = points[x][y];
				nearPoint.x+=mxNear;
				nearPoint.y+=myNear;
				nearPoint.x = Range2F.clamp(nearPoint.x, 0, width - 1);
				nearPoint.y = Range2F.clamp(nearPoint.y, 0, height - 1);
			}
		}

		float mxMid = mx * 0.25f;
		float myMid = my * 0.25f;
		// The 16 points on the square ring at distance two.
		int[] midPointsOffsetsX = new int[]{-2, -2, -2, -1, 0, 1, 2, 2, 2, 2, 2, 1, 0, -1, -2, -2};
		int[] midPointsOffsetsY = new int[]{0, -1, -2, -2, -2, -2, -2, -1, 0, 1, 2, 2, 2, 2, 2, 1};
		for (int i=0; i<midPointsOffsetsX.length; i++) {
			int x = snappedGridX+midPointsOffsetsX[i];
			int y = snappedGridY+midPointsOffsetsY[i];
			//don't move border points.
			if (x>0 && x<columns -1 && y>0 && y<rows - 1){
				Point2F nearPoint = points[x][y];
				nearPoint.x+=mxMid;
				nearPoint.y+=myMid;
				nearPoint.x = Range2F.clamp(nearPoint.x, 0, width - 1);
				nearPoint.y = Range2F.clamp(nearPoint.y, 0, height - 1);
			}
		}
	}
	
	/**
	 * Allocates fresh points at every rest position, which discards all moves.
	 */
	void initPoints() {
		for (int col=0; col < columns; col++) {
			int x = col * cellSize;
			for (int row=0; row < rows; row++) {
				int y=row * cellSize;
				points[col][row] = new Point2F(x, y);
			}
		}
	}

	/**
	 * Builds a grid with one more point than cells on each side of bounds and records each
	 * interior point's offset from rest in gridDelta. bounds must be cell-aligned, as
	 * findWarpedBounds returns it, because left and top are divided by cellSize to index points.
	 * Points on the edge of the area get no offset.
	 */
	Bitmap applyWarp(Bitmap bitmap, Rect bounds) {
		int rowCount = bounds.height() / cellSize;
		int colCount = bounds.width() / cellSize;
		int colOffset = Math.round(bounds.left / cellSize);
		int rowOffset = Math.round(bounds.top / cellSize);

		WarpGrid grid = new WarpGrid(rowCount + 1, colCount + 1, bitmap.getWidth(), bitmap.getHeight());
		WarpGrid gridDelta = new WarpGrid(rowCount + 1, colCount + 1, bitmap.getWidth(), bitmap.getHeight());

		for (int col=1; col < colCount; col++) {
			int cellOriginX = (col+colOffset) * cellSize;
			for (int row=1; row < rowCount; row++) {
				int cellOriginY =(row+rowOffset) * cellSize;
				Point2F point = points[col + colOffset][row + rowOffset];
				float deltaX = point.x - cellOriginX;
				float deltaY = point.y - cellOriginY;
				if (deltaX!=0 || deltaY!=0) {
					gridDelta.movePoint(col, row, deltaX, deltaY);
				}
			}
		}

		GridWarpFilter filter = new GridWarpFilter(grid, gridDelta);
		return filter.apply(bitmap, null);
	}
}
