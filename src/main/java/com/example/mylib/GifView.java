/*
 * Plays an animated Movie decoded from a raw resource, scaled down to fit its measure specs and
 * centered. onMeasure picks a single scale factor, onLayout turns it into centered offsets, and
 * onDraw picks the frame from the time since the first unpaused draw, looping by the movie's
 * duration. While not paused, each draw requests the next animation frame, so the view keeps
 * redrawing itself.
 */
package com.example.mylib;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/** Plays a GIF from a raw resource with android.graphics.Movie. */
public class GifView extends View {
	private static final int DEFAULT_MOVIE_DURATION = 1000;

	private Movie mMovie;
	private long mMovieStart;
	private boolean mPaused;
	/**
	 * Shared by measure, layout and draw; it stays 1 until a movie is measured.
	 */
	private float mScale = 1f;
	private float mLeft;
	private float mTop;

	public GifView(Context context) {
		this(context, null);
	}

	public GifView(Context context, AttributeSet attrs) {
		this(context, attrs, R.attr.gifViewStyle);
	}

	public GifView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.GifView, defStyle,
				R.style.Widget_GifView);
		// -1 marks an absent gif attribute; then no movie is loaded and the view measures to its
		// minimum size.
		int movieResId = array.getResourceId(R.styleable.GifView_gif, -1);
		mPaused = array.getBoolean(R.styleable.GifView_paused, false);
		array.recycle();
		if (movieResId != -1) {
			setMovieResource(movieResId);
		}
	}

	public void setMovieResource(int movieResId) {
		mMovie = Movie.decodeStream(getResources().openRawResource(movieResId));
		// A new movie may have a different size, so measuring must run again.
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mMovie == null) {
			setMeasuredDimension(getSuggestedMinimumWidth(), getSuggestedMinimumHeight());
			return;
		}
		int movieWidth = mMovie.width();
		int movieHeight = mMovie.height();
		float scaleW = 1f;
		float scaleH = 1f;
		// Only a bounded spec smaller than the movie yields a factor above 1, so the movie is
		// shrunk to fit but never enlarged. Example: a 400x200 movie with width AT_MOST 200 and
		// height EXACTLY 300 gives scaleW 2, scaleH 1, mScale 0.5 and a 200x100 view.
		if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED
				&& movieWidth > MeasureSpec.getSize(widthMeasureSpec)) {
			scaleW = (float) movieWidth / MeasureSpec.getSize(widthMeasureSpec);
		}
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED
				&& movieHeight > MeasureSpec.getSize(heightMeasureSpec)) {
			scaleH = (float) movieHeight / MeasureSpec.getSize(heightMeasureSpec);
		}
		mScale = 1f / Math.max(scaleW, scaleH);
		setMeasuredDimension((int) (movieWidth * mScale), (int) (movieHeight * mScale));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (mMovie != null) {
			// Centers the scaled movie; a view width of 300 with a scaled movie width of 200 gives
			// mLeft 50.
			mLeft = (getWidth() - mMovie.width() * mScale) / 2f;
			mTop = (getHeight() - mMovie.height() * mScale) / 2f;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mMovie == null) {
			return;
		}
		if (!mPaused) {
			long now = SystemClock.uptimeMillis();
			// 0 marks "not started", so the clock starts at the first unpaused draw.
			if (mMovieStart == 0) {
				mMovieStart = now;
			}
			int duration = mMovie.duration();
			if (duration == 0) {
				duration = DEFAULT_MOVIE_DURATION;
			}
			// Elapsed time wraps by the duration: 2500 ms into a 1000 ms movie shows the frame at
			// 500. A movie reporting 0 loops over 1000 ms.
			mMovie.setTime((int) ((now - mMovieStart) % duration));
		}
		canvas.save();
		canvas.scale(mScale, mScale);
		// The canvas is already scaled, so screen offsets are divided by mScale: mLeft 50 at scale
		// 0.5 becomes 100 movie units, which lands at 50 pixels.
		mMovie.draw(canvas, mLeft / mScale, mTop / mScale);
		canvas.restore();
		if (!mPaused) {
			postInvalidateOnAnimation();
		}
	}
}
