/*
 * Each apply builds a triangle mesh whose vertices sit at the destination grid's points and whose
 * texture coordinates are the source grid's points, in src pixels. It then draws that mesh with
 * src as a shader.
 */
package com.ixneren.common.android.image;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

/**
 * Warps an image so that what lies at each point of the source grid moves to the same point of the
 * destination grid. Each grid cell is mapped as two triangles.
 */
public class GridWarpFilter {
  private final WarpGrid sourceGrid;
  private final WarpGrid destGrid;

  public GridWarpFilter(WarpGrid sourceGrid, WarpGrid destGrid) {
    this.sourceGrid = sourceGrid;
    this.destGrid = destGrid;
  }

  /** Draws the warped src into dst, or into a new bitmap of src's size when dst is null. */
  public Bitmap apply(Bitmap src, Bitmap dst) {
    if (dst == null) {
      dst = Bitmap.createBitmap(src.getWidth(), src.getHeight(), src.getConfig());
    }
    Canvas canvas = new Canvas(dst);
    // Beneath the mesh, so that pixels the moved cells leave uncovered keep the image.
    canvas.drawBitmap(src, 0, 0, null);

    int cols = sourceGrid.cols;
    // A grid of 3 rows and 4 columns has 6 cells and 36 indices.
    int cells = (sourceGrid.rows - 1) * (cols - 1);
    short[] indices = new short[cells * 6];
    int i = 0;
    for (int row = 0; row < sourceGrid.rows - 1; row++) {
      for (int col = 0; col < cols - 1; col++) {
        int topLeft = row * cols + col;
        int bottomLeft = topLeft + cols;
        // With cols 4, row 1 and col 2: topLeft is 6, bottomLeft is 10, and the triangles are
        // 6-7-10 and 7-11-10. Indices are shorts, so a grid may hold at most 32768 points.
        short[] cell = {(short) topLeft, (short) (topLeft + 1), (short) bottomLeft,
            (short) (topLeft + 1), (short) (bottomLeft + 1), (short) bottomLeft};
        System.arraycopy(cell, 0, indices, i, 6);
        i += 6;
      }
    }
    Paint paint = new Paint();
    // CLAMP repeats src's edge pixels for source points that fall outside it.
    paint.setShader(new BitmapShader(src, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
    // The count is in floats, two per point; both grids need the same number of points.
    canvas.drawVertices(Canvas.VertexMode.TRIANGLES, destGrid.xGrid.length * 2,
        interleave(destGrid), 0, interleave(sourceGrid), 0, null, 0, indices, 0, indices.length,
        paint);
    return dst;
  }

  private static float[] interleave(WarpGrid grid) {
    float[] xy = new float[grid.xGrid.length * 2];
    for (int i = 0; i < grid.xGrid.length; i++) {
      xy[i * 2] = grid.xGrid[i];
      xy[i * 2 + 1] = grid.yGrid[i];
    }
    return xy;
  }
}
