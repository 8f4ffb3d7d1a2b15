/*
 * Lays out a GL movie player: an inner movie frame holding the render view, a seek bar pinned to
 * its bottom and a centred row of play and share buttons, all built once by createViews from the
 * constructor. The render view reports each drawn frame, the end of play and errors back to this
 * view. Each frame moves the seek bar, while end, error and touch-driven pauses show the controls
 * and notify the state listener. Dragging the seek bar seeks the render view and hides the
 * controls while the drag lasts. The movie frame is sized from the aspect ratio and scale type
 * whenever this view's size changes. The seek bar and controls can be lifted with animated bottom
 * margins so they sit above a given window bottom.
 */
package com.ixneren.common.android.video;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

import com.ixneren.common.android.UnitsHelper;
import com.ixneren.common.math.Range2F;

/**
 * UI module for showing and controlling video
 */
@TargetApi(18)
public class GlMoviePlayerView extends FrameLayout
	implements GlMoviePlayerSeekBarView.OnSeekBarChangeListener,
	GlMoviePlayerRenderView.OnDrawFrameListener,
	GlMoviePlayerRenderView.OnPlayEndListener, GlMoviePlayerRenderView.OnPlayErrorListener {

	/**
	 * One static FastOutSlowIn easing shared by every player for the margin animations in
	 * setVisibleBottomForActionControls.
	 */
	public static final Interpolator interpolator = new FastOutSlowInInterpolator();

	/**
	 * In updateLayout, FIT_CENTER fits the frame inside this view at movieAspectRatio, and
	 * CENTER_CROP makes the frame exactly this view's size.
	 */
	public enum ScaleType {
		FIT_CENTER,
		CENTER_CROP
	}

	/**
	 * setShowTimeLine hides the seek bar for NONE; for the other two modes it shows the bar and
	 * enables the slider on pause only for SLIDER_ON_PAUSE.
	 */
	public enum TimeLineMode {
		NONE,
		THIN_LINE,
		SLIDER_ON_PAUSE
	}

	/**
	 * Fired by pauseMovie, onPlayEnd and onPlayError, each time after keep-screen-on has been
	 * cleared.
	 */
	public interface OnMovieStateChangeListener {

		void onMovieStateChanged(GlMoviePlayerView glMoviePlayerView);
	}

	public interface OnPlayEndListener {
		void onPlayEnd();
	}

	public interface OnPlayErrorListener {
		void onPlayError();
	}

	public interface OnPlayerActionListener {
		void onPlayClicked(GlMoviePlayerView glMoviePlayerView);
		void onShareClicked(GlMoviePlayerView glMoviePlayerView);
		void onTouched(GlMoviePlayerView glMoviePlayerView);
	}

	public interface OnSeekListener {
		void onSeek();
	}

	/**
	 * Width divided by height, used only in FIT_CENTER; the default of 1 gives a square frame.
	 */
	private float movieAspectRatio = 1f;
	/**
	 * Kept so that createViews can apply it to the movie frame, and setMovieGravity can apply it
	 * afterwards.
	 */
	private int movieGravity = Gravity.CENTER;
	private ScaleType movieScaleType = ScaleType.FIT_CENTER;

	private GlMoviePlayerSeekBarView seekBar;
	private GlMoviePlayerActionButtonView playButton;
	private GlMoviePlayerActionButtonView shareButton;
	private LinearLayout controlsLayout;

	private FrameLayout movieFrame;

	private GlMoviePlayerRenderView renderView;

	private OnMovieStateChangeListener onMovieStateChangeListener;
	private OnPlayEndListener onPlayEndListener;
	private OnPlayErrorListener onPlayErrorListener;
	private OnPlayerActionListener onPlayerActionListener;
	private OnSeekListener onSeekListener;

	/**
	 * Read by both onPlayEnd and onPlayError.
	 */
	private boolean showControlsOnMovieEnd = true;
	/**
	 * When true, each ACTION_DOWN on this view pauses the movie before the touch listener is told.
	 */
	private boolean pauseOnTouch = true;

	public GlMoviePlayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Children exist from here on, so the setters that reach seekBar, playButton and
		// controlsLayout can use them at any time after construction.
		init(context);
	}

	private FrameLayout.LayoutParams getMovieFrameLayoutParams() {
		return (FrameLayout.LayoutParams) movieFrame.getLayoutParams();
	}

	/**
	 * Fades in the controls only when at least one button is VISIBLE, but always switches the seek
	 * bar to PAUSED so its look matches a stopped movie.
	 */
	private void showControls() {

		if (areControlsVisible()) {
			controlsLayout.setVisibility(VISIBLE);
			AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
			fadeIn.setDuration(200);
			controlsLayout.startAnimation(fadeIn);
		}

		seekBar.setMovieState(GlMoviePlayerSeekBarView.MovieState.PAUSED);
	}

	private void notifyMovieStateChanged() {
		// All callers are stop events (pause, end or error), so the screen is allowed to sleep
		// before the listener runs.
		setKeepScreenOn(false);
		if (onMovieStateChangeListener != null) {
			onMovieStateChangeListener.onMovieStateChanged(this);
		}
	}

	private boolean areControlsVisible() {
		// Only the buttons are checked, not controlsLayout itself; a GONE button counts as hidden.
		return playButton.getVisibility() == View.VISIBLE || shareButton.getVisibility() == View.VISIBLE;
	}

	private void init(Context context) {
		createViews();
	}

	private void notifyPlayClicked() {
		if (onPlayerActionListener != null) {
			onPlayerActionListener.onPlayClicked(this);
		}
	}

	private void notifyShareClicked() {
		if (onPlayerActionListener != null) {
			onPlayerActionListener.onShareClicked(this);
		}
	}

	/**
	 * Sets the frame for the movie view in the layout
	 */
	private void updateLayout() {
		int parentWidth = getWidth();
		int parentHeight = getHeight();
		// Before the first layout the size is zero, and the frame would be sized to nothing, so
		// sizing waits for onSizeChanged.
		if (parentWidth == 0 || parentHeight == 0) {
			return;
		}

		FrameLayout.LayoutParams lp = getMovieFrameLayoutParams();

		if (movieScaleType == ScaleType.CENTER_CROP) {
			lp.width = parentWidth;
			lp.height = parentHeight;
		} else {
			// Example: a 1080x1920 view at ratio 16/9 gives correctHeight 607, which fits, so the
			// frame is 1080x607; a 1080x500 view does not fit 607, so the frame becomes 500 high
			// and 888 wide.
			int correctHeight = (int) (parentWidth/ movieAspectRatio);
			if (parentHeight >= correctHeight) {
				lp.width = parentWidth;
				lp.height = correctHeight;
			} else {
				lp.height = parentHeight;
				lp.width = (int) (parentHeight * movieAspectRatio);
			}
		}

		//request the new layout in the next event loop
		Handler handler = new Handler();
		// new Handler() binds to the calling thread's Looper, so this needs the UI thread; the
		// posted call applies the params changed above.
		handler.post(new Runnable() {
			@Override
			public void run() {
				movieFrame.requestLayout();
			}
		});

		// The controls are at most 96dp high and never more than half the frame; for example, a
		// 150px frame gives 75px.
		int controlsHeight = Math.min(lp.height/2, (int)UnitsHelper.dpToPx(getContext(), 96));

		// Only the params are changed here; the posted movieFrame.requestLayout re-lays out its
		// children, which applies this height.
		FrameLayout.LayoutParams controlsLP = (FrameLayout.LayoutParams) controlsLayout.getLayoutParams();
		controlsLP.height = controlsHeight;
	}

	// GlMoviePlayerRenderView.OnPlayEndListener
	@Override
	public void onPlayEnd() {
		// Order: controls first, then the state listener, then the end listener, so listeners see
		// the paused seek bar state.
		if (showControlsOnMovieEnd) {
			showControls();
		}
		notifyMovieStateChanged();
		if (onPlayEndListener != null) {
			onPlayEndListener.onPlayEnd();
		}
	}

	// GlMoviePlayerRenderView.OnDrawFrameListener
	@Override
	public void onDrawFrame() {
		// While paused the seek bar keeps the position set by the user's drag instead of being
		// overwritten each frame.
		if (!renderView.isPaused()) {
			seekBar.setProgress(renderView.getCurrentTimeFactor());
		}
	}

	// GlMoviePlayerRenderView.OnPlayErrorListener
	@Override
	public void onPlayError() {
		// The same flag as for movie end decides whether controls appear after an error.
		if (showControlsOnMovieEnd) {
			showControls();
		}

		notifyMovieStateChanged();

		if (onPlayErrorListener != null) {
			onPlayErrorListener.onPlayError();
		}
	}

	@Override
	public void onStopTrackingTouch() {
		// Brings back controls hidden by onStartTrackingTouch only if the movie still plays and a
		// button is visible; otherwise they stay INVISIBLE.
		if (isMoviePlaying() && areControlsVisible()) {
			controlsLayout.setVisibility(VISIBLE);
		}
	}

	@Override
	public void onStartTrackingTouch() {
		// INVISIBLE keeps the controls' layout space while they are hidden for the drag.
		controlsLayout.setVisibility(INVISIBLE);
	}

	@Override
	public void onProgressChanged(float progressFactor) {
		// The seek bar's factor goes straight to the renderer, on the same scale that onDrawFrame
		// reads back via getCurrentTimeFactor.
		renderView.seekTo(progressFactor);
		if (onSeekListener != null) {
			onSeekListener.onSeek();
		}
	}

	/**
	 * @return the current time of the playing movie
	 */
	public int getCurrentTime() {
		return renderView.getCurrentTime();
	}

	public float getCurrentTimeFactor() {
		return renderView.getCurrentTimeFactor();
	}

	/**
	 * @return the y position of the bottom of the frame, in window coordinates
	 */
	public int getFrameBottomInWindow() {
		// location[1] is the render view's top in window coordinates; adding its height gives its
		// bottom.
		int[] location = new int[2];
		renderView.getLocationInWindow(location);
		return location[1] + renderView.getHeight();
	}

	/**
	 * @return the width of the gl frame in pixels. This value can be different from
	 * {@link #getWidth()} and {@link #getMeasuredWidth()}
	 */
	public int getFrameWidth() {
		// The render view fills movieFrame, which updateLayout may make smaller than this view in
		// FIT_CENTER.
		return renderView.getWidth();
	}

	public float getProgress() {
		return seekBar.getProgress();
	}

	/**
	 * Create all inner views, the movie frame, the gl frame, the seek bar and the controls.
	 */
	void createViews() {

		// A second call would add a second set of children, so it is refused.
		if (movieFrame != null) {
			throw new IllegalStateException("Inner views already created");
		}

		Context context = getContext();

		movieFrame = new FrameLayout(context);
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// The gravity places the movie frame when updateLayout makes it smaller than this view.
		lp.gravity = movieGravity;
		addView(movieFrame, lp);

		renderView = new GlMoviePlayerRenderView(context);
		LayoutParams lp_renderView = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		movieFrame.addView(renderView, lp_renderView);

		// This view registers as the frame, end and error listener before any playback, so those
		// callbacks reach it.
		renderView.setOnDrawFrameListener(this);
		renderView.setOnPlayEndListener(this);
		renderView.setOnPlayErrorListener(this);

		seekBar = new GlMoviePlayerSeekBarView(getContext());
		// The bar starts in PLAYING; setStartInPlayMode can change this later.
		seekBar.setMovieState(GlMoviePlayerSeekBarView.MovieState.PLAYING);
		// 48dp high and pinned to the frame bottom; setVisibleBottomForActionControls later
		// changes its bottomMargin.
		LayoutParams lp_seekbar = new LayoutParams(LayoutParams.MATCH_PARENT, (int)UnitsHelper.dpToPx(context, 48));
		lp_seekbar.gravity = Gravity.BOTTOM;
		movieFrame.addView(seekBar, lp_seekbar);
		seekBar.setOnSeekBarChangeListener(this);

		controlsLayout = new LinearLayout(getContext());
		// Starts GONE; showControls is what first makes the row visible.
		controlsLayout.setVisibility(View.GONE);
		controlsLayout.setOrientation(LinearLayout.HORIZONTAL);
		// The starting 96dp height matches the cap that updateLayout applies.
		LayoutParams lp_controlsLayout = new LayoutParams(LayoutParams.WRAP_CONTENT, (int)UnitsHelper.dpToPx(context, 96));
		lp_controlsLayout.gravity = Gravity.CENTER;
		movieFrame.addView(controlsLayout, lp_controlsLayout);

		playButton = new GlMoviePlayerActionButtonView(context, GlMoviePlayerActionButtonView.Type.PLAY);
		controlsLayout.addView(playButton);
		// Clicks are only forwarded to the listener; playback is not resumed here.
		playButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				notifyPlayClicked();
			}
		});

		shareButton = new GlMoviePlayerActionButtonView(context, GlMoviePlayerActionButtonView.Type.SHARE);
		controlsLayout.addView(shareButton);
		shareButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				notifyShareClicked();
			}
		});
	}

	boolean isMoviePlaying() {
		return renderView.isPlaying();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (movieFrame != null) {
			updateLayout();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Acts only on ACTION_DOWN, and still returns super's result, which decides whether the
		// rest of the gesture is delivered.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (pauseOnTouch) {
				pauseMovie();
			}
			if (onPlayerActionListener != null) {
				onPlayerActionListener.onTouched(this);
			}
		}
		return super.onTouchEvent(event);
	}

	public void setMovieAspectRatio(float aspectRatio) {
		if (aspectRatio == movieAspectRatio) {
			return;
		}

		movieAspectRatio = aspectRatio;
		// Old margins were measured against the old frame height, so both are zeroed;
		// setVisibleBottomForActionControls must be called again to lift them.
		if (renderView != null) {
			((FrameLayout.LayoutParams) seekBar.getLayoutParams()).bottomMargin = 0;
			((FrameLayout.LayoutParams) controlsLayout.getLayoutParams()).bottomMargin = 0;
			updateLayout();
		}
	}

	public void setMovieGravity(int movieGravity) {
		this.movieGravity = movieGravity;
		if (movieFrame != null) {
			// The gravity is changed in the existing params object, so an explicit requestLayout
			// is needed for it to take effect.
			getMovieFrameLayoutParams().gravity = movieGravity;
			movieFrame.requestLayout();
		}
	}

	public void setMovieScaleType(ScaleType scaleType) {
		if (scaleType == movieScaleType) {
			return;
		}

		movieScaleType = scaleType;
		if (renderView != null) {
			updateLayout();
		}
	}

	protected void setOnMovieStateChangeListener(OnMovieStateChangeListener listener) {
		onMovieStateChangeListener = listener;
	}

	protected void setOnPlayEndListener(OnPlayEndListener listener) {
		onPlayEndListener = listener;
	}

	protected void setOnPlayErrorListener(OnPlayErrorListener listener) {
		onPlayErrorListener = listener;
	}

	protected void setOnPlayerActionListener(OnPlayerActionListener listener) {
		onPlayerActionListener = listener;
	}

	public void setOnSeekListener(OnSeekListener onSeekListener) {
		this.onSeekListener = onSeekListener;
	}

	public void setPauseOnTouch(boolean pauseOnTouch) {
		this.pauseOnTouch = pauseOnTouch;
	}

  	public void setShowControlsOnMovieEnd(boolean showControlsOnMovieEnd) {
		this.showControlsOnMovieEnd = showControlsOnMovieEnd;
	}

	public void setShowPlayButton(boolean show) {
		playButton.setVisibility(show ? VISIBLE : GONE);
		// The row is VISIBLE only while the movie plays and a button is shown; otherwise it is
		// INVISIBLE, not GONE.
		controlsLayout.setVisibility(isMoviePlaying() && areControlsVisible() ? VISIBLE : INVISIBLE);
	}

	public void setShowShareButton(boolean show) {
		shareButton.setVisibility(show ? VISIBLE : GONE);
		controlsLayout.setVisibility(isMoviePlaying() && areControlsVisible() ? VISIBLE : INVISIBLE);
	}

	public void setShowTimeLine(TimeLineMode showTimeLineMode) {
		if (showTimeLineMode == TimeLineMode.NONE) {
			seekBar.setVisibility(INVISIBLE);
		}
		else {
			seekBar.setVisibility(VISIBLE);
			// THIN_LINE and SLIDER_ON_PAUSE both show the bar and differ only in this flag.
			seekBar.setShowSliderOnPause(showTimeLineMode == TimeLineMode.SLIDER_ON_PAUSE);
		}
	}

	/**
	 * Only the seek bar's look changes; the render view's playback is not touched.
	 */
	public void setStartInPlayMode(boolean startInPlayMode) {
		if (startInPlayMode) {
			seekBar.setMovieState(GlMoviePlayerSeekBarView.MovieState.PLAYING);
		}
		else {
			seekBar.setMovieState(GlMoviePlayerSeekBarView.MovieState.PAUSED);
		}
	}

	/**
	 * Sets the visible bottom of the movie view, in window coordinates.
	 * When used, it causes the seek bar and the action controls to be limited and put above this position.
	 *
	 * @param visibleBottom the visible bottom in pixels, -1 if all the movie is visible
	 */
	public void setVisibleBottomForActionControls(int visibleBottom) {

		// A zero width means the view has not been laid out, so window locations and heights would
		// be meaningless.
		if (getWidth() == 0 || getVisibility() != View.VISIBLE) {
			//do nothing
			return;
		}

		FrameLayout.LayoutParams seekBarLP = (FrameLayout.LayoutParams) seekBar.getLayoutParams();
		FrameLayout.LayoutParams controlsLayoutLP = (FrameLayout.LayoutParams) controlsLayout.getLayoutParams();

		// The current margins are captured as animation start points before any change.
		final int seekBarStartBottomMargin = seekBarLP.bottomMargin;
		final int controlsStartBottomMargin = controlsLayoutLP.bottomMargin;

		int seekBarCorrectBottomMargin;
		int controlsLayoutCorrectBottomMargin;
		// -1 sends both margins back to zero.
		if (visibleBottom == -1) {
			seekBarCorrectBottomMargin = 0;
			controlsLayoutCorrectBottomMargin = 0;
		}
		else {

			int[] location = new int[2];
			movieFrame.getLocationInWindow(location);

			// Example: a frame bottom at 1200 and a visibleBottom at 1000 give a seek bar margin
			// of 200 and a controls margin of 100, which keeps the centred controls centred in the
			// visible part.
			final int movieFrameBottom = location[1]+movieFrame.getHeight();
			seekBarCorrectBottomMargin = movieFrameBottom - visibleBottom;

			controlsLayoutCorrectBottomMargin = seekBarCorrectBottomMargin/2;
		}

		// The seek bar can rise at most to the frame top, for example 600 - 144 = 456; the centred
		// controls can rise at most half their free space.
		seekBarCorrectBottomMargin = Range2F.clamp(seekBarCorrectBottomMargin, 0, movieFrame.getHeight() - seekBar.getHeight());
		controlsLayoutCorrectBottomMargin = Range2F.clamp(controlsLayoutCorrectBottomMargin, 0, (movieFrame.getHeight() - controlsLayout.getHeight())/2);

		// Each change is measured from the current margin, so a repeat call with the same bottom
		// changes nothing and skips the animation.
		final int seekBarBottomMarginChange = seekBarCorrectBottomMargin - seekBarLP.bottomMargin;
		final int controlsBottomMarginChange = controlsLayoutCorrectBottomMargin - controlsLayoutLP.bottomMargin;

		if (seekBarBottomMarginChange != 0) {

			if (seekBar.getVisibility() == View.VISIBLE) {
				// Each animation step sets the margin from the captured start plus the eased share
				// of the change, and setLayoutParams triggers a new layout.
				Animation seekBarAnim = new Animation() {
					@Override
					protected void applyTransformation(float interpolatedTime, Transformation t) {
						seekBarLP.bottomMargin = seekBarStartBottomMargin + (int) (interpolatedTime * seekBarBottomMarginChange);
						seekBar.setLayoutParams(seekBarLP);
					}
				};
				seekBarAnim.setDuration(250);
				seekBarAnim.setInterpolator(interpolator);
				seekBar.startAnimation(seekBarAnim);

			} else {
				//don't animate
				seekBarLP.bottomMargin = seekBarStartBottomMargin + seekBarBottomMarginChange;
				// A hidden seek bar jumps straight to its target margin.
				seekBar.setLayoutParams(seekBarLP);
			}
		}
		if (controlsBottomMarginChange != 0) {
			// The same rule applies to the controls: animate only while the row is VISIBLE,
			// otherwise set the margin directly.
			if (controlsLayout.getVisibility() == View.VISIBLE) {
				Animation controlsLayoutAnim = new Animation() {
					@Override
					protected void applyTransformation(float interpolatedTime, Transformation t) {
						controlsLayoutLP.bottomMargin = controlsStartBottomMargin + (int) (interpolatedTime * controlsBottomMarginChange);
						controlsLayout.setLayoutParams(controlsLayoutLP);
					}
				};
				controlsLayoutAnim.setDuration(250);
				controlsLayoutAnim.setInterpolator(interpolator);
				controlsLayout.startAnimation(controlsLayoutAnim);

			} else {
				//don't animate
				controlsLayoutLP.bottomMargin = controlsStartBottomMargin + controlsBottomMarginChange;
				controlsLayout.setLayoutParams(controlsLayoutLP);
			}
		}

		// The renderer is told how much of itself is on screen; for example, a top at 300, a
		// visibleBottom of 1000 and a height of 900 give 700.
		int renderHeight = renderView.getHeight();
		if (visibleBottom != -1) {
			int[] location = new int[2];
			renderView.getLocationInWindow(location);
			int newHeight = Math.min(renderHeight, visibleBottom - location[1]);
			renderView.setVisibleHeight(newHeight);
		} else {
			renderView.setVisibleHeight(renderHeight);
		}
	}

	/**
	 * Pause the movie and show controls
	 */
	protected void pauseMovie() {
		// Returning early avoids showing the controls again and sending a second state
		// notification.
		if (renderView.isPaused()) {
			return;
		}

		renderView.pause();
		showControls();
		notifyMovieStateChanged();
	}
}
