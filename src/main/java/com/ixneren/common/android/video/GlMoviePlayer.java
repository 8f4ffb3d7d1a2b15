/*
 * Plays a timed script of bitmap and video objects as a GLSurfaceView renderer. It tracks the
 * playback position with a start and end time in milliseconds, kept in a synchronized holder. On
 * each onDrawFrame it releases one queued script's bitmap resources and works out the current
 * millisecond, from the clock while playing or from the frozen pair while paused. It then prepares
 * and updates video renderers for active objects, clears the surface, and releases providers that
 * are far from the current time. pause() records an end time, and seekTo() shifts the start time,
 * but only while paused. The surface callbacks supply the view size and build a ring bitmap shared
 * by the scroll and overlay objects.
 */
package com.ixneren.common.android.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import com.ixneren.android.opengl.OpenGLUtil;
import com.ixneren.common.Clocks;
import com.ixneren.common.android.HandledExceptionLoggerFactory;
import com.ixneren.common.android.Log;
import com.ixneren.common.android.media.MediaLoadFailureReason;
import com.ixneren.common.math.Range2F;

import java.io.IOException;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Helper class to play a GlScript as a {@link GLSurfaceView.Renderer}.
 * 
 * you can use {@link #pause()}, {@link #seekTo(float)}
 */
public class GlMoviePlayer implements GLSurfaceView.Renderer {
  /**
   * View size in pixels, set by onSurfaceChanged and 0 before it; a zero size makes
   * updateScrollPosition return early and prefetchRange do nothing.
   */
  private int viewWidth;
  private int viewHeight;
  
  /**
   * Time in milliseconds of the last drawn frame, clamped to the script length; getPositionMillis
   * reports it while playing, and seekTo resets it to 0.
   */
  private int currentFrameTime;
  
  /**
   * Once a render failure is stored here, onDrawFrame returns at its first check on every later
   * call.
   */
  private Exception error = null;
  private MediaLoadFailureReason loadFailure;
  private String tag = "GlMoviePlayer";
  
  private FrameInvalidator frameInvalidator;
  
  /**
   * Scale per bitmap provider id, filled by computeBitmapScale.
   */
  private Map<String, Float> scaleCache = new HashMap<String, Float>();
  
  private PlayTimes playTimes = new PlayTimes();
  
  /**
   * An endTime of 0 means playing; any other endTime means paused at position endTime - startTime.
   * Both values are only read and written under the object's lock, so copyTimesTo always yields a
   * matching pair.
   */
  private static class PlayTimes {
    private long startTime; // in millis
    private long endTime; // in millis

    public synchronized void copyTimesTo(long[] result) {
      result[0] = this.startTime;
      result[1] = this.endTime;
    }
    
    public synchronized long getEndTime() {
      return this.endTime;
    }
    
    public synchronized void setTimes(long startTime, long endTime) {
      this.startTime = startTime;
      this.endTime = endTime;
    }

    public synchronized void setEndTime(long endTime) {
      this.endTime = endTime;
    }

    public synchronized void rewindBy(int progress) {
      // The paused position becomes exactly progress: endTime 50000 and progress 1200 give
      // startTime 48800, so the position is 50000 - 48800 = 1200.
      startTime = endTime - progress;
    }
  }
  
  /**
   * Two-slot buffers for copyTimesTo: drawTimes is filled in onDrawFrame and elapsedTimes in
   * getPositionMillis, so the two readers never share an array.
   */
  private long[] drawTimes = new long[2];
  private long[] elapsedTimes = new long[2];
  
  private GlMoviePlayerBitmapRenderer bitmapRenderer;
  
  class ActiveBitmaps {
  }
  
  /**
   * Per-script state. frameCount is used as the script length in milliseconds (lastMillis =
   * frameCount - 1), while frames is indexed by whole seconds of script time.
   */
  private class ScriptData {
    private Map<GlVideoProvider, VideoProviderRenderingInfo> videoInfos;
    private Map<BitmapProvider, BitmapProviderRenderingInfo> bitmapInfos;
    private List<GlScriptVideoObject> videoObjects;
    private List<GlScriptBitmapObject> bitmapObjects;
    private int frameCount;
    private ActiveBitmaps activeBitmaps;
    private List<GlScriptObject>[] frames;
    private VideoProviderSet videoProviderSet;
    private boolean prefetchPending;
    private boolean scissorEnabled;
  }
  
  private ScriptData scriptData = null;
  private Context appContext;
  /**
   * Scripts queued for release; onDrawFrame removes and releases at most one per call, on the GL
   * thread.
   */
  private List<ScriptData> pendingScripts = Collections.synchronizedList(new ArrayList<GlMoviePlayer.ScriptData>());
  
  /**
   * Active bitmap prefetchers keyed by provider id; each prefetcher receives this map, and
   * prefetchBitmap starts a new one only when the id is absent.
   */
  private Map<String, GlBitmapPrefetcher> prefetchers = Collections.synchronizedMap(new HashMap<String, GlBitmapPrefetcher>());
  
  private OnGlErrorListener glErrorListener;
  private OnDrawFrameListener drawFrameListener;
  private OnPlayEndListener playEndListener;
  
  private BitmapProviderRenderingInfo bitmapRenderingInfo = new BitmapProviderRenderingInfo();
  private ObjectRenderingInfo objectRenderingInfo = new ObjectRenderingInfo();
  
  private Clocks.Clock clock;
  private long lastSeekTime;
  /**
   * -1 means the scroll height follows viewHeight.
   */
  private int scrollHeight = -1;
  
  /**
   * Shared with every video renderer and video prefetcher created here.
   */
  private Map<Integer, Integer> frameCounts = new HashMap<Integer, Integer>();
  
  private boolean prefetchEnabled;
  private boolean seekPending;
  private GlContextFields contextFields;
  private GlScriptBitmapObject scrollObject;
  private GlScriptBitmapObject overlayObject;

  public static interface OnDrawFrameListener {
    public void onFrameDrawn();
  }

  public static interface OnGlErrorListener {
    public void onGlError(Exception e);
  }

  public static interface OnPlayEndListener {
    public void onPlayEnd();
  }

  public static interface FrameInvalidator {
    public void invalidate();
  }

  /**
   * Start and end are both set to the current time, so a new player counts as paused (endTime is
   * not 0) at position 0.
   */
  public GlMoviePlayer(Context context, Clocks.Clock clock, boolean prefetchEnabled) {
    this.appContext = context.getApplicationContext();
    this.clock = clock;
    this.prefetchEnabled = prefetchEnabled;
    long startTime = clock.getCurrentTimeMillis();
    this.playTimes.setTimes(startTime, startTime);
    bitmapRenderer = new GlMoviePlayerBitmapRenderer(context);
    // Records whether the device reports the OpenGL ES AEP feature as a custom key on the
    // exception logger.
    boolean aepExtension = context.getPackageManager().hasSystemFeature("android.hardware.opengles.aep");
    HandledExceptionLoggerFactory.getLogger().setCustomKey("OpenGLSupportsAEP", String.valueOf(aepExtension));
  }
  
  public void setContextFields(GlContextFields contextFields) {
    this.contextFields = contextFields;
  }

  private void updateScrollPosition() {
    if (viewHeight==0) {
      return;
    }

    // Example: viewHeight 1000, viewWidth 800 and scrollHeight 600 give topOffset 500, (500 - 300)
    // / 800 = 0.25 and translateY 0.5. With the default scrollHeight the translation is 0.
    int scrollHeight = this.scrollHeight == -1 ? viewHeight : this.scrollHeight;

    int topOffset = viewHeight/2;

    float relativeScrollY = ((float) topOffset - scrollHeight / 2) / viewWidth;
    float translateY = 2f*relativeScrollY;
    if (scrollObject!=null) {
      scrollObject.translateTo(0, translateY);
    }
  }

  public void setScrollHeight(int scrollHeight) {
    this.scrollHeight = scrollHeight;
    updateScrollPosition();
  }
  
  /** Provides a hint for us to call {@link FrameInvalidator#invalidate()} */
  public void setFrameInvalidator(FrameInvalidator frameInvalidator) {
    this.frameInvalidator = frameInvalidator;
  }
  
  /**
   * Does nothing when the object has no provider, when the info already has a renderer, or when
   * another caller already claimed preparation through tryStartPreparing. The videoInfos entry for
   * the provider is assumed to exist.
   */
  private void prepareVideo(ScriptData data, GlScriptVideoObject videoObject, boolean startTimeoutBeforePrepare) {
    GlVideoProvider provider = videoObject.getVideoProvider();
    if (provider == null) {
      return;
    }
    VideoProviderRenderingInfo info = data.videoInfos.get(provider);
    if (info.getRenderer() == null && info.tryStartPreparing()) {
      // The prefetch path passes true and prepares the renderer on a new thread. The draw path
      // passes false and builds the renderer on the calling thread.
      if (startTimeoutBeforePrepare) {
        GlVideoPrefetcher prefetcher = new GlVideoPrefetcher(contextFields, provider, viewWidth, viewHeight, clock, frameCounts, info);
        new Thread(prefetcher).start();
      } else {
        try {
          info.setRenderer(new GlMoviePlayerVideoRenderer(clock, provider, frameCounts, viewWidth, viewHeight));
        } catch (IOException e) {
          // Load failures still install a renderer, one that stands in for the missing video. That
          // leaves the info non-null, so later calls do not try again.
          HandledExceptionLoggerFactory.getLogger().logException(new IllegalStateException("Couldn't load user video. Assuming the user deleted it. " + e.getMessage() + " " + provider.getPath()));
          info.setRenderer(new GlMoviePlayerVideoRendererMissingVideo(MediaLoadFailureReason.FILE_NOT_FOUND));
        } catch (OutOfMemoryError e) {
          HandledExceptionLoggerFactory.getLogger().logException(e);
          info.setRenderer(new GlMoviePlayerVideoRendererMissingVideo(MediaLoadFailureReason.OUT_OF_MEMORY));
        }
      }
    }
  }
  
  /**
   * Scale is the largest zoom times 1/clip width over the objects that use this provider.
   * Example: zoom 0.5 with clip width 0.25 gives 2. It is cached per provider id, a result
   * of 0 included, so later scripts with the same id get the first value.
   */
  private float computeBitmapScale(ScriptData data, BitmapProvider provider) {
    String id = provider.getId();
    if (scaleCache.get(id) != null) {
      return scaleCache.get(id);
    }
    float scale = 0f;
    
    for (GlScriptBitmapObject bitmapObject : data.bitmapObjects) {
      if (bitmapObject.getProvider() == provider) {
        float imageScale = 1.0f;
        
        RectF clipRect = bitmapObject.getClipRect();
        if (clipRect != null) {
          // The clip width is a fraction of the image: a width of 0.25 yields a factor of 4, and a
          // width of 0 yields float infinity.
          imageScale = 1.0f/clipRect.width();
        }
        scale = Math.max(scale, bitmapObject.getMaxZoom()*imageScale);
      } else {
        for (GlScriptObject.DynamicMaskInfo dm : bitmapObject.getDynamicMasks()) {
          dm.getMask();
          throw null;
        }
      }
    }
    if (scale == 0f) {
      List<GlScriptVideoObject> videos = data.videoObjects;
      
      for (int i=0; i<videos.size() && scale==0; ++i) {
        GlScriptVideoObject obj = videos.get(i);

        List<GlScriptObject.DynamicMaskInfo> dmis = obj.getDynamicMasks();  
        if (dmis.size()>0 && scale==0) {
          dmis.get(0).getMask();
          throw null;
        }
      }
    }
    
    scaleCache.put(id, scale);
    return scale;
  }
  
  private void invalidateFrame() {
    if (frameInvalidator != null) {
      frameInvalidator.invalidate();
    }
  }
  
  private void prepareSeek(int newTimeMillis) {
    ScriptData data = scriptData;
    if (data != null) {
      VideoProviderSet vps = data.videoProviderSet;
      throw null;
    }
  }
  
  /**
   * Seek to within [0.0 - 1.0]
   */
  public void seekTo(float progress) {
    // Ignored while playing or without a script. Example: frameCount 10000 and progress 0.25 give
    // target 2500 ms, and progress 1.0 is clamped to 9999. seekPending makes the next onDrawFrame
    // call prepareSeek with the new time.
    ScriptData data = scriptData; 
    if (data == null) {
      return;
    }
    if (!isPaused()) {
      return;
    }
    int frameCount = data.frameCount;
    int newFrame = Range2F.clamp((int)(progress*frameCount), 0, frameCount-1);
    
    playTimes.rewindBy(newFrame);
    
    currentFrameTime = 0;
    lastSeekTime = clock.getCurrentTimeMillis();
    
    seekPending = true;
    
    invalidateFrame();
  }
  
  public boolean isPaused() {
    // This relies on the clock never reporting 0 as the pause time.
    return playTimes.getEndTime() != 0;
  }
  
  void pause () {
    // Only the first call while playing has any effect. It pauses every existing video renderer
    // and then freezes endTime at the current clock time.
    if (!isPaused()) {
      ScriptData data = scriptData;
      if(data!=null) {
        for (VideoProviderRenderingInfo vpri : data.videoInfos.values()) {
          final GlMoviePlayerVideoRenderer r = vpri.getRenderer();
          
          if (r!=null) {
            r.pause();
          }
        }
      }
      
      playTimes.setEndTime(clock.getCurrentTimeMillis());
    
      // Requests one more draw so the frozen position is shown.
      invalidateFrame();
    }
  }
  
  /**
   * Called after each successful frame with the clamped frame time.
   */
  private void releaseUnused(ScriptData data, long timeMillis) {
    // release videos, that aren't needed anymore
    for (Map.Entry<GlVideoProvider, VideoProviderRenderingInfo> entry : data.videoInfos.entrySet()) {
      VideoProviderRenderingInfo pri = entry.getValue();
      GlMoviePlayerVideoRenderer renderer = pri.getRenderer();
      if (renderer!=null && isOutOfRange(pri, timeMillis)) {        
        // release() also clears the preparing flag, so prepareVideo can create a renderer again if
        // the time comes back into range.
        renderer.release(true, false);
        pri.release();
      }
    }
    
    // release images, that aren't needed anymore
    for (Map.Entry<BitmapProvider, BitmapProviderRenderingInfo> entry : data.bitmapInfos.entrySet()) {
      BitmapProviderRenderingInfo pri = entry.getValue();
      // Only bitmap providers with a nonzero use count are released.
      if (pri.isInUse()) {
        if (isOutOfRange(pri, timeMillis)) {
          BitmapProvider provider = entry.getKey();
          provider.release(appContext);
          bitmapRenderer.releaseTexture(pri);
        }
      }
    }
  }
  
  private void handleRenderError(int timeMillis, ScriptData data) {
    VideoProviderSet vps = data.videoProviderSet;
    throw null;
  }

  /**
   * Takes the oldest queued script and releases all of its bitmap providers. With releaseTextures
   * it also frees their textures, then empties the map so they are not released twice.
   */
  private void processPendingScript(boolean releaseTextures, boolean keepOldScript) {
    if (pendingScripts.size() > 0) {
      ScriptData toRelease = pendingScripts.remove(0);
      
      for (BitmapProvider p : toRelease.bitmapInfos.keySet()) {
        p.release(appContext);
        
        if (releaseTextures) {
          BitmapProviderRenderingInfo rInfo = toRelease.bitmapInfos.get(p);
          if (rInfo != null) {
            bitmapRenderer.releaseTexture(rInfo);
          }
        }        
      }
      toRelease.bitmapInfos.clear();

      VideoProviderSet vps = toRelease.videoProviderSet;
      throw null;
    }
  }

  /**
   * The window stretches 3100 ms before the start and 100 ms after the end. Example: start 10000
   * and end 15000 put times below 6900 or above 15100 out of range.
   */
  private boolean isOutOfRange(ProviderRenderingInfo pri, long timeMillis) {
    final long boundary = 3000;
    final long border = 100;
    return timeMillis < pri.getStartTime() - boundary - border || timeMillis > pri.getEndTime() + border;
  } 

  /**
   * Skipped when the provider's use count is already nonzero or a prefetcher for its id is
   * registered. Prefetching needs contextFields, set through setContextFields, to share the GL
   * context with the new thread.
   */
  private void prefetchBitmap(ScriptData data, BitmapProvider provider) {
    BitmapProviderRenderingInfo rInfo = data.bitmapInfos.get(provider);
    if (rInfo.isInUse()) {
      return;
    }

    String id = provider.getId();
    if (!prefetchers.containsKey(id)) {
      Log.assertTrue(contextFields != null, "Can't prefetch bitmaps without ready glContext to share with");
        
      BitmapProviderRenderingInfo pri = data.bitmapInfos.get(provider);
      GlBitmapPrefetcher prefetcher = new GlBitmapPrefetcher(contextFields, appContext, provider, computeBitmapScale(data, provider), viewWidth, viewHeight, pri, prefetchers);
      try {
        new Thread(prefetcher).start();
      } catch(OutOfMemoryError err) {
        Log.e(tag,"OOM when trying to create a prefetcher thread.");
      }
    }
  }
  
  /**
   * The bounds are indices into frames, one per second, and both are inclusive. The loop stops at
   * the end of the array. prefetchPending is cleared first, so onDrawFrame asks only once per
   * pending request.
   */
  private void prefetchRange(int startTimeSeconds, int endTimeSeconds) {
    if (!prefetchEnabled || viewWidth == 0 || viewHeight == 0) return;
    
    ScriptData data = scriptData;
    if (data == null) {
      return;
    }
    
    data.prefetchPending = false;
    
    int lastFrame = endTimeSeconds;
    int firstFrame = startTimeSeconds;
    
    int frame;
    for (frame = firstFrame; frame<=lastFrame; ++frame) {
      if (frame >= data.frames.length) {
        break;
      }
      List<GlScriptObject> objects = data.frames[frame];
      
      for (GlScriptObject object : objects) {
        if (object instanceof GlScriptBitmapObject) {
          GlScriptBitmapObject bitmapObject = (GlScriptBitmapObject) object;
          
          prefetchBitmap(data, bitmapObject.getProvider());
          List<GlScriptObject.DynamicMaskInfo> dynamicMasks = bitmapObject.getDynamicMasks();
          for (GlScriptObject.DynamicMaskInfo dynamicMaskInfo : dynamicMasks) {
            dynamicMaskInfo.getMask();
            throw null;
          }
        } else if (object instanceof GlScriptVideoObject) {
          GlScriptVideoObject videoObject = (GlScriptVideoObject) object;

          GlVideoProvider provider = videoObject.getVideoProvider();
          VideoProviderRenderingInfo info = data.videoInfos.get(provider);
          GlMoviePlayerVideoRenderer renderer = info.getRenderer();
          
          // Videos without a renderer are prepared on a background thread here, not on the GL
          // thread.
          if (renderer == null) {
            prepareVideo(data, videoObject, true);
          }

          List<GlScriptObject.DynamicMaskInfo> dynamicMasks = videoObject.getDynamicMasks();
          for (GlScriptObject.DynamicMaskInfo dynamicMaskInfo : dynamicMasks) {
            dynamicMaskInfo.getMask();
            throw null;
          }
        }
      }
    }
  }

  int getPositionMillis() {
    ScriptData data = scriptData;
    if (data==null) {
      return 0;
    }

    playTimes.copyTimesTo(elapsedTimes);
    
    long startTime = elapsedTimes[0];
    long endTime = elapsedTimes[1];
    
    // While paused the frozen pair gives the position; while playing, the last drawn frame time
    // gives it, not the clock.
    if (isPaused()) {
      return (int) (endTime - startTime);
    } else {
      return currentFrameTime;
    }    
  }
  
  float getProgress() {
    ScriptData data = scriptData;
    if (data == null) {
      return 0f;
    }
    float progressMillis = getPositionMillis();
    float totalMillis = data.frameCount;
    // Example: position 2500 with frameCount 10000 gives 0.25. A frameCount of 0 makes this float
    // division return NaN or infinity.
    return progressMillis / totalMillis;
  }

  boolean hasScript() {
    return scriptData != null;
  }

  public void setOnDrawFrameListener(OnDrawFrameListener drawFrameListener) {
    this.drawFrameListener = drawFrameListener;
  }

  public void setOnPlayEndListener(OnPlayEndListener playEndListener) {
    this.playEndListener = playEndListener;
  }

  @Override
  public void onDrawFrame(GL10 gl) {
    if (error!=null) {
      return;
    }
    // Releases at most one queued script per frame before drawing.
    processPendingScript(true, true);
    loadFailure = null;
    
    OpenGLUtil.clearGlErrors();
    
    playTimes.copyTimesTo(drawTimes);
    
    long startTime = drawTimes[0];
    long endTime = drawTimes[1];
    
    int timeMillis;
    // A paused player draws the frozen position. A playing one draws clock now - startTime, so
    // position advances with wall time, not with how many frames were drawn.
    if (endTime!=0) {
      timeMillis = (int) (endTime - startTime);
    } else { 
      timeMillis = (int) (clock.getCurrentTimeMillis() - startTime);
    }
    
    ScriptData data = scriptData;
    if (data!=null) {
      if (seekPending) {
        seekPending = false;
        prepareSeek(timeMillis);
      }
      // Active videos get their renderer built synchronously on the GL thread, so the frame can
      // use it.
      for (GlScriptVideoObject videoObject : data.videoObjects) {
        if (videoObject.isActiveAt(timeMillis)) {
          prepareVideo(data, videoObject, false);
        }
      }
      boolean readyForFrame = false;
      
      for (VideoProviderRenderingInfo vpri : data.videoInfos.values()) {
        final GlMoviePlayerVideoRenderer r = vpri.getRenderer();
        
        if (r!=null) {
          // If any renderer has a new frame, the view is asked to draw again.
          readyForFrame |= r.updateFrameIfAvailable();
        }
      }
      
      if (readyForFrame) {
        invalidateFrame();
      }
      
      // the first active looping video sets timeMillis from the frame it currently displays
      boolean timeMillisChanged = false;
      for (GlScriptVideoObject videoObject : data.videoObjects) {
        if (videoObject.isActiveAt(timeMillis)) {
          if (videoObject.getVideoProvider().isLooping()) { 
            final GlMoviePlayerVideoRenderer r = data.videoInfos.get(videoObject.getVideoProvider()).getRenderer();
            if(r!=null) {
              int displayedFrameTime = r.getDisplayedFrameTime(); 
              // Example: displayed frame 4200, provider start offset 1000 and object start frame
              // 3000 give script time 6200. Only the first active looping video is consulted,
              // because of the break.
              int frameTimeMillis = displayedFrameTime - videoObject.getVideoProvider().getStartOffsetMillis() + videoObject.getStartFrame();
              if (frameTimeMillis != timeMillis) {
                timeMillis = frameTimeMillis;
                timeMillisChanged = true;
              }
            }
            break;
          }
        }
      }
      if (timeMillisChanged) { // renderer might have changed? reprepare video providers.
        for (GlScriptVideoObject videoObject : data.videoObjects) {
          if (videoObject.isActiveAt(timeMillis)) {
            prepareVideo(data, videoObject, false);
          }
        }
      }
    }
    
    // With scissoring on, drawing and clearing are limited to the full view rectangle.
    if (data !=null && data.scissorEnabled) {
      GLES20.glEnable(GLES20.GL_SCISSOR_TEST);
      GLES20.glScissor(0, 0, viewWidth, viewHeight);
    } else {
      GLES20.glDisable(GLES20.GL_SCISSOR_TEST);
    }

    GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
    
    OpenGLUtil.checkGlError("glClear");
    
    int lastMillis = 0;
    try {
      if (data != null) {
        if (data.prefetchPending) {
          prefetchRange(0, 1);
        }
        lastMillis = data.frameCount - 1;
        
        // Example: frameCount 10000 and timeMillis 12000 clamp to 9999; a negative time clamps to
        // 0.
        timeMillis = Range2F.clamp(timeMillis, 0, lastMillis);
        
        int timeSeconds = timeMillis / 1000;
        
        ActiveBitmaps activeBitmaps = data.activeBitmaps;
        throw null;
      }
    } catch (Exception e) {
      error = e;
      handleRenderError(timeMillis, data);
    }

    GLES20.glFinish();

    if (error == null) {
      boolean isEndReached;
      if (data != null) {
        // The end is detected only while playing (endTime 0) and once the clamped time reaches the
        // last millisecond. After pause() sets endTime, later frames no longer match.
        isEndReached = endTime == 0 && timeMillis >= lastMillis && currentFrameTime <= lastMillis;  
        currentFrameTime = timeMillis;
        if (drawFrameListener != null) {
          drawFrameListener.onFrameDrawn(); 
        }
        if (isEndReached) {
          pause();
          // Example: lastMillis 9999 and now 50000 give start 40001 and end 50000, a paused
          // position of 9999 however late this frame was drawn.
          long nowMillis = clock.getCurrentTimeMillis();
          // Freezes the position at the last millisecond, lastMillis.
          playTimes.setTimes(nowMillis - lastMillis, nowMillis);

          if (playEndListener != null) {
            playEndListener.onPlayEnd();
          }
        }
      }

      // While playing, each frame asks for the next, which keeps playback continuous.
      if (!isPaused()) {
        invalidateFrame();
      }
      
      if (data != null) {
        // Releasing happens after drawing, using the clamped time of this frame.
        releaseUnused(data, timeMillis);
      }
    } else {
      HandledExceptionLoggerFactory.getLogger().logException(error);
      if (glErrorListener != null) {
        glErrorListener.onGlError(error);
      }
    }
  }
  
  public void setOnGlErrorListener(OnGlErrorListener glErrorListener) {
    this.glErrorListener = glErrorListener;
  }

  @Override
  public void onSurfaceChanged(GL10 gl, int width, int height) {
    // The size is stored first, because updateScrollPosition and the renderer setup both read it.
    viewWidth = width;
    viewHeight = height;
    
    updateScrollPosition();
    
    GLES20.glViewport(0, 0, width, height);
    bitmapRenderer.setViewSize(width, height);
  } 

  @Override
  public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    GLES20.glDisable(GLES20.GL_DEPTH_TEST);
    GLES20.glDisable(GLES20.GL_DITHER);
    GLES20.glEnable(GLES20.GL_BLEND);
    
    GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
    OpenGLUtil.checkGlError("glClearColor");
    
    bitmapRenderer.initialize();
    
    // The ring bitmap is 400 px square, drawn with a 28 px stroke at radius 180 px. A sweep
    // gradient runs from white to black around the centre.
    final int SIZE = 400;
    final float THICKNESS = 0.07f*SIZE;
    final float RADIUS = SIZE * 0.45f;
    
    Bitmap b = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
    Canvas c = new Canvas(b);
    
    Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
    p.setStrokeWidth(THICKNESS);
    p.setStyle(Paint.Style.STROKE);
    
    SweepGradient sg = new SweepGradient(SIZE/2, SIZE/2, new int[] {Color.WHITE, Color.BLACK}, null);
    p.setShader(sg);
    
    c.drawCircle(SIZE/2, SIZE/2, RADIUS, p);
    
    BitmapProvider bp = new MemoryBitmapProvider(b);
    
    // Both objects share the ring bitmap over 0 to 1000. The overlay object also gets an alpha
    // range and a fade to 0 at 600.
    scrollObject = GlScriptBitmapObject.create(bp, 0,1000);
    scrollObject.setZoom(0.25f);
    scrollObject.setScaleRange(360, 0);
    
    overlayObject = GlScriptBitmapObject.create(bp, 0,1000);
    overlayObject.setZoom(0.25f);
    overlayObject.setScaleRange(360, 0);
    overlayObject.setAlphaRange(0, 1);
    overlayObject.fadeTo(600, 0f);
  }

  static class ObjectRenderingInfo {
    private FloatBuffer vertexBuffer = null;
    private FloatBuffer textureBuffer = null;
    private int vertexCount = 0;
  }

  static abstract class ProviderRenderingInfo {
    /**
     * These stay null until set; isOutOfRange unboxes them.
     */
    private Integer startTime = null;
    private Integer endTime = null;

    public Integer getStartTime() {
      return startTime;
    }

    public Integer getEndTime() {
      return endTime;
    }
  }

  static class BitmapProviderRenderingInfo extends ProviderRenderingInfo {
    /**
     * A nonzero count marks the provider as loaded. releaseUnused then frees it once out of range,
     * and prefetchBitmap skips it.
     */
    private int useCount = 0;
    private FloatBuffer buffer = null;

    public int getUseCount() {
      return useCount;
    }

    FloatBuffer getBuffer() {
      return buffer;
    }

    boolean isInUse() {
      return useCount != 0;
    }

    public void setUseCount(int useCount) {
      this.useCount = useCount;
    }

    void setBuffer(FloatBuffer buffer) {
      this.buffer = buffer;
    }
  }

  static class VideoProviderRenderingInfo extends ProviderRenderingInfo {
    private GlMoviePlayerVideoRenderer renderer;
    
    /**
     * compareAndSet lets only one caller start preparing. release() clears the flag along with the
     * renderer, so the provider can be prepared again.
     */
    private AtomicBoolean preparing = new AtomicBoolean(false);

    void release () {
      renderer = null;
      preparing.set(false);
    }
    
    GlMoviePlayerVideoRenderer getRenderer() {
      return renderer;
    }

    boolean tryStartPreparing() {
      return preparing.compareAndSet(false, true);
    }

    void setRenderer(GlMoviePlayerVideoRenderer renderer) {
      this.renderer = renderer;
    }
    
  }

}
