/*
 * Holds a timed object for a GL script: a frame range plus animators for position, alpha,
 * rotation, shear, scale, zoom, colour matrix and delay. Each value animator keeps a from/to pair
 * and optional keyframes whose times are progress factors from 0 to 1. Frame-based calls such as
 * fadeTo first turn a frame into progress with progressAt. Setters apply to this object and to its
 * children, and return this so calls can be chained. Animator clones copy their keyframe lists, so
 * keyframes added to a clone do not reach the source.
 */
package com.ixneren.common.android.video;

import android.graphics.ColorMatrix;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RectF;
import android.view.animation.Interpolator;

import com.ixneren.common.android.HandledExceptionLoggerFactory;
import com.ixneren.common.android.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * An object to be animated in a GLES2 video.
 * 
 * This object supports alpha, rotate, scale and translate animations.
 * These animations can also be given intermediate values at specific times.
 */
public abstract class GlScriptObject implements Cloneable {

	public enum Effect {
		/**
		 * Each effect has a fixed int value, read through getValue.
		 */
		RIPPLE(1), LINEAR_RIPPLE(2);

		private int value;

		Effect(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

	/**
	 * Wraps one DynamicMask; instances are collected in dynamicMasks.
	 */
	static class DynamicMaskInfo {
		private DynamicMask mask;

		public DynamicMask getMask() {
			return mask;
		}
	}

	/**
	 * 2D position animator
	 */
	private static class PositionAnimator {
		private float startX = 0;
		private float startY = 0;
		private float endX = 0;
		private float endY = 0;
		private Interpolator interpolator;
		private List<IntermediatePosition> intermediates;

		/**
		 * A non-null path means path mode; setPath refuses to run once intermediates exist, so the
		 * two modes never mix.
		 */
		private Path path = null;
		private PathMeasure pathMeasure;
		private float pathLength;
		private float[] pathPosition;
		private float[] pathTangent;

		/**
		 * The two arguments are an x and y point, used as both the start and the end, which gives
		 * a still position.
		 */
		public PositionAnimator(float start, float end) {
			reset(start, end);
		}

		public PositionAnimator(float startX, float startY, float endX, float endY, Interpolator interpolator) {
			setValues(startX, startY, endX, endY, interpolator);
		}

		public PositionAnimator(Path path, Interpolator interpolator) {
			setPath(path, interpolator);
		}

		@Override
		public PositionAnimator clone() {
			final PositionAnimator clone;
			// Point mode copies each intermediate, while path mode reuses the same Path object
			// with a fresh PathMeasure.
			if (path == null) {
				clone = new PositionAnimator(startX, startY, endX, endY, interpolator);
				if (intermediates != null) {
					clone.intermediates = new ArrayList<IntermediatePosition>(intermediates.size());
					for (IntermediatePosition i : intermediates) {
						clone.intermediates.add(new IntermediatePosition(i));
					}
				}
			} else {
				clone = new PositionAnimator(path, interpolator);

			}
			return clone;
		}

		public void reset(float start, float end) {
			startX = endX = start;
			startY = endY = end;
			// Clearing the interpolator makes the position constant; the intermediates list is
			// left as it is.
			interpolator = null;
		}

		public void setValues(float startX, float startY, float endX, float endY, Interpolator interpolator) {
			this.startX = startX;
			this.startY = startY;
			this.endX = endX;
			this.endY = endY;
			this.interpolator = interpolator;
		}

		/**
		 * Set an animation using a path
		 */
		public void setPath(Path path, Interpolator interpolator) {
			//check only if PositionAnimator has intermediates
			Log.assertTrue(this.intermediates == null, "Can not mix intermediates and path");

			this.path = path;
			this.interpolator = interpolator;

			// forceClosed is false, so the length is measured along the open path; the two-element
			// arrays are sized for an x and y pair.
			pathMeasure = new PathMeasure(path, false);
			pathLength = pathMeasure.getLength();

			pathPosition = new float[2];
			pathTangent = new float[2];
		}
	}

	private static class IntermediatePosition {
		private float x;
		private float y;
		private float time;
		private Interpolator interpolator;

		public IntermediatePosition(IntermediatePosition from) {
			this.time = from.time;
			this.x =from.x;
			this.y = from.y;
			this.interpolator = from.interpolator;
		}
	}

	/**
	 * A keyframe: a value reached at a progress time, with an interpolator for that stretch.
	 */
	private static class IntermediateValue {
		private float value;
		private float time;
		private Interpolator interpolator;

		public IntermediateValue(float time, float value, Interpolator interpolator) {
			this.time = time;
			this.value = value;
			this.interpolator = interpolator;
		}

		public IntermediateValue(IntermediateValue from) {
			time = from.time;
			value = from.value;
			this.interpolator = from.interpolator;
		}
	}
	private static class IntermediateColorMatrix {
		private ColorMatrix matrix;
		private float time;
		private Interpolator interpolator;

		public IntermediateColorMatrix(IntermediateColorMatrix from) {
			this.time = from.time;
			// The matrix is copied, so a cloned keyframe can be changed without affecting the
			// source.
			this.matrix = new ColorMatrix(from.matrix);
			this.interpolator = from.interpolator;
		}
	}

	/**
	 * Animates one float from 'from' to 'to'; keyframes are appended in non-decreasing time order.
	 */
	private static class ValueAnimator {
		private float from;
		private float to;
		private Interpolator interpolator;
		private List<IntermediateValue> intermediates;

		public ValueAnimator(float value) {
			setConstant(value);
		}

		public ValueAnimator(float from, float to, Interpolator interpolator) {
			setValues(from, to, interpolator);
		}

		public void addIntermediate(float time, float value, Interpolator interpolator) {

			// Both 0 and 1 are accepted; only values outside 0 to 1 throw.
			if (time<0 || time > 1) {
				throw new IllegalArgumentException("Time factor must be in range (0,1) "+time);
			}
			if (intermediates == null) {
				intermediates = new ArrayList<IntermediateValue>();
			} else {
				// Example: with a last time of 0.5, adding 0.3 throws, while adding 0.5 logs an
				// IllegalStateException and is still appended.
				final IntermediateValue lastValue = intermediates.get(intermediates.size() - 1);
				if (time < lastValue.time) {
					throw new IllegalArgumentException("Time factor "+time+" can not be < last "+lastValue.time);
				} else if (time == lastValue.time) {

					String msg = "Time factor " + time + " must be > last " + lastValue.time;
					if (value == lastValue.value) {
						msg = msg + " Same value ["+value+"]";
					} else {
						msg = msg + " Old value [" + lastValue.value + "]" + " New value [" + value + "]";
					}
					HandledExceptionLoggerFactory.getLogger().logException(new IllegalStateException(msg));
				}
			}

			intermediates.add(new IntermediateValue(time, value, interpolator));
		}

		@Override
		public ValueAnimator clone() {
			final ValueAnimator clone = new ValueAnimator(from, to, interpolator);
			if (intermediates != null) {
				clone.intermediates = new ArrayList<IntermediateValue>(intermediates.size());
				for (IntermediateValue i : intermediates) {
					clone.intermediates.add(new IntermediateValue(i));
				}
			}
			return clone;
		}

		public boolean isConstant() {
			// Equal ends alone are not enough; any keyframe makes the value animated.
			return  from == to && intermediates == null;
		}

		public void setConstant(float value) {
			setValues(value, value, null);
		}

		public void setRange(float startTo, float endTo) {
			// Unlike setValues callers that pass one, this clears the interpolator and leaves
			// keyframes in place.
			setValues(startTo, endTo, null);
		}

		public void setValues(float from, float to, Interpolator interpolator) {
			this.from = from;
			this.to = to;
			this.interpolator = interpolator;
		}
	}

	private static class ColorMatrixAnimator {
		private ColorMatrix from;
		private ColorMatrix to;
		private Interpolator interpolator;
		private List<IntermediateColorMatrix> intermediates;

		public ColorMatrixAnimator(ColorMatrix matrix) {
			setMatrix(matrix);
		}

		public ColorMatrixAnimator(ColorMatrix from, ColorMatrix to, Interpolator interpolator) {
			setRange(from, to, interpolator);
		}

		@Override
		public ColorMatrixAnimator clone() {
			// The from and to matrices are shared by reference with the clone; only the keyframe
			// list is copied.
			final ColorMatrixAnimator clone = new ColorMatrixAnimator(from, to, interpolator);
			if (intermediates != null) {
				clone.intermediates = new ArrayList<IntermediateColorMatrix>(intermediates.size());
				for (IntermediateColorMatrix i : intermediates) {
					clone.intermediates.add(new IntermediateColorMatrix(i));
				}
			}
			return clone;
		}

		public void setMatrix(ColorMatrix matrix) {
			setRange(matrix, matrix, null);
		}

		public void setRange(ColorMatrix from, ColorMatrix to, Interpolator interpolator) {
			this.from = from;
			this.to = to;
			this.interpolator = interpolator;
		}
	}

	private int startFrame;
	private int endFrame;

	/**
	 * Defaults: position (0,0), fully opaque, no rotation, shear or scale, identity colour matrix,
	 * zero delay.
	 */
	private PositionAnimator position = new PositionAnimator(0, 0);
	private ValueAnimator alpha = new ValueAnimator(1);
	private ValueAnimator rotation = new ValueAnimator(0);
	private ValueAnimator shear = new ValueAnimator(0);
	private ValueAnimator scale = new ValueAnimator(0);

	private float offsetX = 0;
	private float offsetY = 0;

	private float sizeX = 0;
	private float sizeY = 0;

	private RectF clipRect = null;

	private ColorMatrixAnimator colorMatrix = new ColorMatrixAnimator(new ColorMatrix());

	private List<DynamicMaskInfo> dynamicMasks = new ArrayList<DynamicMaskInfo>();

	private List<GlScriptObject> children = null;
	private List<Object> extras = new ArrayList<Object>();

	private ValueAnimator delay = new ValueAnimator(0);

	private GlScriptObject parent = null;

	/**
	 * Scratch arrays sized for a 4x4 float matrix and a 4-component colour.
	 */
	private float[] transform = new float[16];
	private float[] color = new float[4];
	private float[] mvpMatrix = new float[16];

	/**
	 * Zoom values, given as progress between 0 (object start time) and 1 (object end time).
	 */
	private ValueAnimator zoom = new ValueAnimator(0.5f);
	private ValueAnimator zoomEnd = new ValueAnimator(1f);

	private boolean hidden = false;

	/**
	 * A two-float buffer, sized for an x and y pair.
	 */
	private float point[] = new float[2];

	GlScriptObject(int startFrame, int endFrame) {
		// Negative frames are raised to 0, so ranges never start before frame 0.
		this.startFrame = Math.max(0, startFrame);
		this.endFrame = Math.max(0, endFrame);
	}

	private static void addKeyframe(ValueAnimator animator, float time, float value, Interpolator interpolator) {
		animator.addIntermediate(time, value, interpolator);
	}

	/**
	 * Example: start 10 and end 50 give 0.5 at frame 30; frames outside the range clamp to 0 or 1,
	 * and a zero or negative duration always yields 1.
	 */
	private float progressAt(int atFrame) {
		int durationFrames = endFrame -startFrame;
		if (durationFrames <= 0) {
			return 1;
		} else if (atFrame <= startFrame) {
			return 0;
		} else if (atFrame >= endFrame) {
			return 1;
		}

		return (float)(atFrame - startFrame) / (float) durationFrames;
	}

	public GlScriptObject fadeTo(int atFrame, float alpha) {
		return fadeToWithInterpolator(atFrame, alpha, null);
	}

	/**
	 * Children get a keyframe at this object's progress, not at progress computed from their own
	 * frame ranges.
	 */
	public GlScriptObject fadeToWithInterpolator(int downToFrame,
			float endAlpha, Interpolator interpolator) {
		float progress = progressAt(downToFrame);
		addKeyframe(alpha, progress, endAlpha, interpolator);

		if (null != children) {
			for (GlScriptObject child : children) {
				addKeyframe(child.alpha, progress, endAlpha, interpolator);
			}
		}
		return this;
	}

	RectF getClipRect() {
		return clipRect;
	}

	public List<DynamicMaskInfo> getDynamicMasks() {
		return dynamicMasks;
	}

	/**
	 * Takes the largest of from, to and every keyframe value; for example, from 0.5, to 1.2 and a
	 * keyframe of 2 give 2.
	 */
	public float getMaxZoom() {
		if (zoom.isConstant()) {
			return zoom.from;
		} else {
			float maxZoom = Math.max(zoom.from, zoom.to);
			if (zoom.intermediates != null) {
				for (IntermediateValue i : zoom.intermediates) {
					if (i.value > maxZoom) {
						maxZoom = i.value;
					}
				}
			}
			return maxZoom;
		}
	}

	public int getStartFrame() {
		return startFrame;
	}

	public boolean isActiveAt(long frameIndex) {
		// The end frame is exclusive.
		return frameIndex >= startFrame &&	frameIndex < endFrame;
	}

	/**
	 * Set the alpha range
	 */
	public GlScriptObject setAlphaRange(float start, float end) {
		// Direct children are updated here, but not grandchildren.
		alpha.setRange(start, end);

		if (null != children) {
			for (GlScriptObject child : children) {
				child.alpha.setRange(start, end);
			}
		}

		return this;
	}

	/**
	 * Set the position of the object
	 */
	public GlScriptObject translateTo(float x, float y) {
		position.reset(x, y);

		if (null != children) {
			for (GlScriptObject child : children) {
				// The call recurses through translateTo, so every level of descendants gets the
				// same position.
				child.translateTo(x, y);
			}
		}

		return this;
	}

	/**
	 * Set the scale animation range
	 */
	public GlScriptObject setScaleRange(float start, float end) {
		scale.setRange(start, end);

		if (null != children) {
			for (GlScriptObject child : children) {
				child.scale.setRange(start, end);
			}
		}

		return this;
	}

	/**
	 * Set a constant {@link GlScriptObject#zoom} value, for this object and its children.
	 * @param progress  a value between 0-1
	 */
	public GlScriptObject setZoom(float progress) {
		// zoomEnd is always reset to 1 alongside the constant zoom.
		this.zoom.setConstant(progress);
		this.zoomEnd.setConstant(1);

		if (null != children) {
			for (GlScriptObject child : children) {
				child.zoom.setConstant(progress);
				child.zoomEnd.setConstant(1);
			}
		}

		return this;
	}
}
