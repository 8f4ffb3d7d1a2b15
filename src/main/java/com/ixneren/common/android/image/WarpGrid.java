/*
 * Keeps point coordinates in two parallel arrays indexed row * cols + col, which GridWarpFilter
 * reads directly.
 */
package com.ixneren.common.android.image;

/**
 * A grid of points over an image of width x height: rows x cols points, evenly spaced from edge to
 * edge until moved.
 */
public class WarpGrid {
  final int rows;
  final int cols;
  /** The points' coordinates, row by row. */
  final float[] xGrid;
  final float[] yGrid;

  public WarpGrid(int rows, int cols, int width, int height) {
    this.rows = rows;
    this.cols = cols;
    xGrid = new float[rows * cols];
    yGrid = new float[rows * cols];
    for (int row = 0; row < rows; row++) {
      for (int col = 0; col < cols; col++) {
        // Width 300 and cols 4 give x 0, 100, 200, 300; max keeps a single column from dividing by
        // zero.
        xGrid[row * cols + col] = col * width / (float) Math.max(1, cols - 1);
        yGrid[row * cols + col] = row * height / (float) Math.max(1, rows - 1);
      }
    }
  }

  /**
   * Takes col before row; a col of cols or more moves a point of the next row.
   */
  public void movePoint(int col, int row, float dx, float dy) {
    xGrid[row * cols + col] += dx;
    yGrid[row * cols + col] += dy;
  }
}
