/*
 * A square button view that draws a play triangle or a share glyph over a filled circle. It
 * renders them into two bitmaps, normal and pressed, which are rebuilt when the size changes. A
 * touch shows the pressed bitmap, and releasing inside the bounds calls performClick.
 */
package com.ixneren.common.android.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;

import com.ixneren.common.android.Colors;

public class GlMoviePlayerActionButtonView extends View {
  public static enum Type {
    PLAY, SHARE
  };
  
  private Bitmap normalBitmap;
  private Bitmap pressedBitmap;
  private boolean pressed = false;
  
  private Type type;

  public GlMoviePlayerActionButtonView(Context context, Type type) {
    super(context);
    this.type = type;
  }
  
  private void drawButton(Bitmap b, Path p, Paint paint, int color) {
    Canvas c = new Canvas(b);
    
    // The circle fills 88% of the width.
    float radius=b.getWidth()*0.44f;
    
    paint.setStyle(Paint.Style.FILL);
    paint.setColor(color);
    c.drawCircle(b.getWidth()*0.5f, b.getHeight()*0.5f, radius, paint);
    
    // The glyph is drawn in the circle colour and then again in white at alpha 0xc0, so it shows
    // as mostly white tinted by the circle colour.
    c.drawPath(p, paint);
    paint.setColor(0xc0ffffff);
    c.drawPath(p, paint);    
  }

  @Override
  protected void onDraw(Canvas canvas) {
    final Bitmap bitmap = pressed ? pressedBitmap : normalBitmap;
    
    canvas.drawBitmap(bitmap, 0,0,null);
  }
  
  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    // The first pass fixes the height; the second pass forces the width to the same value.
    int height = getMeasuredHeight();
    
    // This view needs to be a square.
    super.onMeasure(MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);

    // Bitmaps are rebuilt only on a real size change. They are w by w, so this relies on the
    // square from onMeasure.
    if (w==oldw && h==oldh) {
      return;
    }
    
    if (w!=0 && h!=0) {
      normalBitmap= Bitmap.createBitmap(w, w, Bitmap.Config.ARGB_8888);
      pressedBitmap= Bitmap.createBitmap(w, w, Bitmap.Config.ARGB_8888);
      
      int markSize = (int) (w*0.33f);
      Path path = new Path();

      
      switch (type) {
        case PLAY:
          // Example w 300: markSize 99 and dl 15 give the points (114,99), (216,150) and
          // (114,201), a right-pointing triangle shifted right by dl.
          float dl=w*0.05f;
          path.moveTo(markSize+dl, markSize);
          path.lineTo(w-markSize+dl,w/2);
          path.lineTo(markSize+dl, w-markSize);
          path.close();
          break;
        case SHARE:
          path.setFillType(Path.FillType.WINDING);
          
          // Example w 300: dots of radius 18 at (96,150), (186,105) and (186,195). Each joining
          // bar is 12 px thick at its ends.
          float dotSize = 0.06f*w;
          float centerX = 0.32f*w;
          float rightX = 0.62f*w;
          float rightTopY = 0.35f*w;
          float rightBottomY = w-rightTopY;
          float cy = w*0.5f;
          
          path.addCircle(centerX, cy, dotSize, Path.Direction.CW);
          path.addCircle(rightX, rightTopY, dotSize, Path.Direction.CW);
          path.addCircle(rightX, rightBottomY, dotSize, Path.Direction.CW);
          
          float diff=w*0.02f;
          
          path.moveTo(centerX, cy-diff);
          path.lineTo(rightX, rightTopY-diff);
          path.lineTo(rightX, rightTopY+diff);
          path.lineTo(centerX, cy+diff); 
          path.close();
          
          path.moveTo(centerX, cy-diff);
          path.lineTo(rightX, rightBottomY-diff);
          path.lineTo(rightX, rightBottomY+diff);
          path.lineTo(centerX, cy+diff); 
          
          path.close();          
          break;
      }
      
      
      Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
      
      // Normal uses translucent dark grey; pressed uses the app accent colour.
      drawButton(normalBitmap, path, paint, 0x80333333);
      drawButton(pressedBitmap, path, paint, Colors.getAccentColor(getContext()));
      
    }
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    final int action = event.getActionMasked();
    final float x = event.getX();
    final float y = event.getY();
    
    if (action == MotionEvent.ACTION_DOWN) {
      pressed = true;
      invalidate();
    } else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && pressed) {
      pressed = false;
      invalidate();
      
      // The final event's coordinates decide the click. A cancel only clears the pressed state.
      boolean inside = x>=0 && y>=0 && x<getWidth() && y<getHeight(); 
      if (inside && action == MotionEvent.ACTION_UP) {
        performClick();
      }
    }
    
    // Always consumed, so the view keeps getting the rest of the gesture after ACTION_DOWN.
    return true;
  }

}
