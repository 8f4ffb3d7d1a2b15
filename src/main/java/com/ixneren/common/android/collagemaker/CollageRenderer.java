/*
 * Resolves everything a Collage names by id through the providers: the background shape by name,
 * its texture, and the layout. The background is composed in its own layer and then drawn over the
 * colour. Hole images are decoded from their files on every call and drawn in layout order.
 * Floating images and stickers are not drawn.
 */
package com.ixneren.common.android.collagemaker;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import com.ixneren.common.android.collagemaker.model.Background;
import com.ixneren.common.android.collagemaker.model.BackgroundShape;
import com.ixneren.common.android.collagemaker.model.Collage;
import com.ixneren.common.android.collagemaker.model.Layout;
import com.ixneren.common.android.collagemaker.model.StickerProvider;
import com.ixneren.common.android.collagemaker.model.Texture;
import com.ixneren.common.android.media.model.Image;

import java.util.List;

/**
 * Draws a collage into a square bitmap: the background colour, the background shape filled with
 * its tiled texture, then each hole's image fitted into its hole and turned by its rotation.
 */
public class CollageRenderer {

  /** The slots passed as null (unused1..3) are not used. */
  public Bitmap render(Context context, Collage collage, int size, int backgroundColor,
      Object unused1, LayoutProvider layoutProvider, BackgroundShapeProvider shapeProvider,
      Object unused2, TextureProvider textureProvider, StickerProvider stickerProvider,
      Object unused3) {
    // Four bytes per pixel: a size of 1000 takes about 4 MB.
    Bitmap result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(result);
    // 0 is transparent: the bitmap stays clear.
    canvas.drawColor(backgroundColor);

    Background background = collage.getBackground();
    // Shape ids are shape names, since BackgroundShape.getId returns the name.
    BackgroundShape shape = shapeProvider.getShapeByName(background.getShapeId());
    Texture texture = textureProvider.getTextureById(background.getTextureId());
    // Drawn from a separate layer because its SRC_IN fill would otherwise keep texture wherever
    // the colour had already made the canvas opaque.
    canvas.drawBitmap(renderBackground(context.getResources(), shape, texture, size), 0, 0, null);

    Layout layout = layoutProvider.getLayoutById(collage.getLayoutId());
    List<RectF> holes = layout.getHoles();
    List<Image> images = collage.getHoleImages();
    float shrink = collage.getAreaShrinkFactor();
    Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    // Image i goes into hole i; extra images and extra holes are both left out.
    for (int i = 0; i < images.size() && i < holes.size(); i++) {
      RectF hole = holes.get(i);
      // The hole, moved towards the centre by the shrink factor, in pixels.
      RectF target = new RectF(scale(hole.left, shrink, size), scale(hole.top, shrink, size),
          scale(hole.right, shrink, size), scale(hole.bottom, shrink, size));
      // Decoded at full resolution with no sampling, so large photos cost their whole size in
      // memory.
      Bitmap bitmap = BitmapFactory.decodeFile(images.get(i).getPath());
      // An image that can't be decoded, such as a drawing's broken thumbnail, is left out.
      if (bitmap == null) {
        continue;
      }
      Matrix matrix = new Matrix();
      // CENTER keeps the aspect ratio and fits the whole image: a 400x200 image in a 100x100
      // target becomes 100x50, with 25 px free above and below.
      matrix.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), target,
          Matrix.ScaleToFit.CENTER);
      // Rotating after the fit turns the image about the target's centre, so its corners may leave
      // the hole.
      matrix.postRotate(images.get(i).getRotation(), target.centerX(), target.centerY());
      canvas.drawBitmap(bitmap, matrix, paint);
    }
    return result;
  }

  private static float scale(float unit, float shrink, int size) {
    // Maps a unit coordinate around 0.5: with shrink 0.9 and size 1000, 0.25 becomes 275; shrink 1
    // gives unit times size.
    return (0.5f + (unit - 0.5f) * shrink) * size;
  }

  /** The shape's drawable stretched over the square, its opaque part painted with the texture. */
  private static Bitmap renderBackground(Resources resources, BackgroundShape shape,
      Texture texture, int size) {
    Bitmap layer = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(layer);
    Drawable mask = resources.getDrawable(shape.getResId(), null);
    mask.setBounds(0, 0, size, size);
    mask.draw(canvas);

    Paint paint = new Paint();
    Bitmap tile = BitmapFactory.decodeResource(resources, texture.getResId());
    paint.setShader(new BitmapShader(tile, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
    // SRC_IN keeps the texture only where the mask drew, weighted by the mask's alpha, so the
    // shape's transparent parts stay clear.
    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
    canvas.drawRect(0, 0, size, size, paint);
    return layer;
  }
}
