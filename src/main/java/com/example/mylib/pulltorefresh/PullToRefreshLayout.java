/*
 * Lets its list be dragged down past the top to reveal a refresh header, or up past the bottom to
 * reveal a load-more footer. Its three children must be, in order, the header, an AbsListView and
 * the footer. dispatchTouchEvent turns drags into pullDownY and pullUpY, drives a state machine
 * that updates the header and footer icons and text, and calls the listener on a release past a
 * threshold. onLayout shifts all three children by those offsets. Callers end a refresh or load
 * with refreshFinish or loadmoreFinish, which show the result for a second and then slide the
 * views back.
 */
package com.example.mylib.pulltorefresh;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.mylib.R;

/** Holds a header, a pullable list and a footer: pull down to refresh, pull up to load more. */
public class PullToRefreshLayout extends RelativeLayout {
	/**
	 * INIT is idle, RELEASE_TO_* means pulled past the threshold, REFRESHING and LOADING wait for
	 * the caller, and DONE shows a result until the next touch down.
	 */
	private static final int INIT = 0;
	private static final int RELEASE_TO_REFRESH = 1;
	private static final int REFRESHING = 2;
	private static final int RELEASE_TO_LOAD = 3;
	private static final int LOADING = 4;
	private static final int DONE = 5;

	private int state = INIT;
	private OnPullListener mListener;
	private float lastY;
	/**
	 * pullDownY is never negative and pullUpY never positive; their sum is the vertical offset
	 * used in onLayout.
	 */
	private float pullDownY;
	private float pullUpY;
	/**
	 * The thresholds equal the header and footer heights, read in onLayout; they are 0 before the
	 * first layout.
	 */
	private float refreshDist;
	private float loadmoreDist;
	private ValueAnimator hideAnimator;

	private View refreshView;
	private View pullableView;
	private View loadmoreView;
	private View pullView;
	private View refreshingView;
	private ImageView refreshStateImageView;
	private TextView refreshStateTextView;
	private View pullUpView;
	private View loadingView;
	private ImageView loadStateImageView;
	private TextView loadStateTextView;
	private Animation reverseUpAnimation;
	private Animation reverseDownAnimation;
	private Animation rotatingAnimation;

	public interface OnPullListener {
		void onRefresh(PullToRefreshLayout pullToRefreshLayout);

		void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
	}

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		reverseUpAnimation = AnimationUtils.loadAnimation(context, R.anim.reverse_up_anim);
		reverseDownAnimation = AnimationUtils.loadAnimation(context, R.anim.reverse_down_anim);
		rotatingAnimation = AnimationUtils.loadAnimation(context, R.anim.rotating_anim);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The icon and label views are looked up inside the header and footer children.
		refreshView = getChildAt(0);
		pullableView = getChildAt(1);
		loadmoreView = getChildAt(2);
		pullView = refreshView.findViewById(R.id.pull_icon);
		refreshingView = refreshView.findViewById(R.id.refreshing_icon);
		refreshStateTextView = (TextView) refreshView.findViewById(R.id.state_tv);
		refreshStateImageView = (ImageView) refreshView.findViewById(R.id.state_iv);
		pullUpView = loadmoreView.findViewById(R.id.pullup_icon);
		loadingView = loadmoreView.findViewById(R.id.loading_icon);
		loadStateTextView = (TextView) loadmoreView.findViewById(R.id.loadstate_tv);
		loadStateImageView = (ImageView) loadmoreView.findViewById(R.id.loadstate_iv);
	}

	public void setOnPullListener(OnPullListener listener) {
		mListener = listener;
	}

	public View getPullableView() {
		return pullableView;
	}

	/** 0 = succeeded, else failed. */
	public void refreshFinish(int refreshResult) {
		// Stops the spinner and shows the result image and text; closeLater then moves to DONE and
		// slides the header away after one second.
		refreshingView.clearAnimation();
		refreshingView.setVisibility(View.GONE);
		refreshStateImageView.setVisibility(View.VISIBLE);
		refreshStateImageView.setImageResource(refreshResult == 0 ? R.drawable.refresh_succeed
				: R.drawable.refresh_failed);
		refreshStateTextView.setText(refreshResult == 0 ? R.string.refresh_succeed
				: R.string.refresh_fail);
		closeLater();
	}

	/** 0 = succeeded, else failed. */
	public void loadmoreFinish(int refreshResult) {
		// Same as refreshFinish, but for the footer.
		loadingView.clearAnimation();
		loadingView.setVisibility(View.GONE);
		loadStateImageView.setVisibility(View.VISIBLE);
		loadStateImageView.setImageResource(refreshResult == 0 ? R.drawable.load_succeed
				: R.drawable.load_failed);
		loadStateTextView.setText(refreshResult == 0 ? R.string.load_succeed : R.string.load_fail);
		closeLater();
	}

	private void closeLater() {
		// The state becomes DONE before hide() runs, so hide() targets 0 and both header and
		// footer slide out of sight.
		postDelayed(new Runnable() {
			@Override
			public void run() {
				changeState(DONE);
				hide();
			}
		}, 1000);
	}

	private void changeState(int to) {
		int from = state;
		state = to;
		switch (to) {
		case INIT:
			refreshStateImageView.setVisibility(View.GONE);
			refreshStateTextView.setText(R.string.pull_to_refresh);
			pullView.setVisibility(View.VISIBLE);
			// Coming back from RELEASE_TO_REFRESH plays the reverse-down animation to turn the
			// arrow back; from any other state the arrow is just reset.
			if (from == RELEASE_TO_REFRESH) {
				pullView.startAnimation(reverseDownAnimation);
			} else {
				pullView.clearAnimation();
			}
			// INIT resets the footer as well as the header, whichever one was in use.
			loadStateImageView.setVisibility(View.GONE);
			loadStateTextView.setText(R.string.pullup_to_load);
			pullUpView.setVisibility(View.VISIBLE);
			if (from == RELEASE_TO_LOAD) {
				pullUpView.startAnimation(reverseDownAnimation);
			} else {
				pullUpView.clearAnimation();
			}
			break;
		case RELEASE_TO_REFRESH:
			refreshStateTextView.setText(R.string.release_to_refresh);
			pullView.startAnimation(reverseUpAnimation);
			break;
		case REFRESHING:
			pullView.clearAnimation();
			pullView.setVisibility(View.GONE);
			refreshingView.setVisibility(View.VISIBLE);
			refreshingView.startAnimation(rotatingAnimation);
			refreshStateTextView.setText(R.string.refreshing);
			break;
		case RELEASE_TO_LOAD:
			loadStateTextView.setText(R.string.release_to_load);
			pullUpView.startAnimation(reverseUpAnimation);
			break;
		case LOADING:
			pullUpView.clearAnimation();
			pullUpView.setVisibility(View.GONE);
			loadingView.setVisibility(View.VISIBLE);
			loadingView.startAnimation(rotatingAnimation);
			loadStateTextView.setText(R.string.loading);
			break;
		}
	}

	/** Slides the header and footer back: to their full height while busy, else out of sight. */
	private void hide() {
		final float fromDown = pullDownY;
		final float fromUp = pullUpY;
		// Targets come from the state at call time. While REFRESHING the header stays fully open,
		// so a pull of 180 with a 120 header slides to 120. While LOADING the footer stays open at
		// -loadmoreDist. Otherwise both return to 0.
		final float toDown = state == REFRESHING ? refreshDist : 0;
		final float toUp = state == LOADING ? -loadmoreDist : 0;
		hideAnimator = ValueAnimator.ofFloat(0f, 1f).setDuration(200);
		hideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float f = animation.getAnimatedFraction();
				// A linear blend over 200 ms; each frame lays the children out again at the new
				// offsets.
				pullDownY = fromDown + (toDown - fromDown) * f;
				pullUpY = fromUp + (toUp - fromUp) * f;
				requestLayout();
			}
		});
		hideAnimator.start();
	}

	private boolean canPullDown() {
		AbsListView lv = (AbsListView) pullableView;
		// An empty list can always be pulled down. Otherwise the first item must be at position 0
		// with its top not above the top padding, meaning the list is scrolled to the very top.
		if (lv.getCount() == 0) {
			return true;
		}
		View first = lv.getChildAt(0);
		return lv.getFirstVisiblePosition() == 0 && first != null
				&& first.getTop() >= lv.getPaddingTop();
	}

	private boolean canPullUp() {
		AbsListView lv = (AbsListView) pullableView;
		View last = lv.getChildAt(lv.getLastVisiblePosition() - lv.getFirstVisiblePosition());
		// Needs a non-empty list whose last item is visible and whose bottom sits within the
		// padded height, so an empty list can never be pulled up.
		return lv.getCount() > 0 && lv.getLastVisiblePosition() == lv.getCount() - 1
				&& last != null && last.getBottom() <= lv.getHeight() - lv.getPaddingBottom();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getY();
			// A touch during the slide-back stops it, so the drag resumes from the current offset
			// instead of jumping.
			if (hideAnimator != null) {
				hideAnimator.cancel();
			}
			// A result still on screen is cleared back to the pull prompts at the next touch.
			if (state == DONE) {
				changeState(INIT);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// The drag is halved: a 100 px finger move changes the offset by 50 px.
			float dy = (ev.getY() - lastY) / 2;
			lastY = ev.getY();
			// A pull already under way continues in its own direction. A new downward pull starts
			// only when nothing is pulled up, no load is running and the list is at its top. The
			// clamps stop a pull at rest, so pushing back past 0 does not open the other side.
			if (pullDownY > 0 || (dy > 0 && pullUpY == 0 && state != LOADING && canPullDown())) {
				pullDownY = Math.max(0, pullDownY + dy);
			} else if (pullUpY < 0 || (dy < 0 && state != REFRESHING && canPullUp())) {
				pullUpY = Math.min(0, pullUpY + dy);
			}
			// The pullDownY > 0 check keeps a 0 threshold, before the first layout, from firing
			// with no pull at all. Dropping back below a threshold returns to INIT.
			if (state == INIT && pullDownY >= refreshDist && pullDownY > 0) {
				changeState(RELEASE_TO_REFRESH);
			} else if (state == RELEASE_TO_REFRESH && pullDownY < refreshDist) {
				changeState(INIT);
			} else if (state == INIT && -pullUpY >= loadmoreDist && pullUpY < 0) {
				changeState(RELEASE_TO_LOAD);
			} else if (state == RELEASE_TO_LOAD && -pullUpY < loadmoreDist) {
				changeState(INIT);
			}
			if (pullDownY > 0 || pullUpY < 0) {
				requestLayout();
				// the list neither scrolls nor clicks while it is being pulled
				ev.setAction(MotionEvent.ACTION_CANCEL);
			}
			break;
		case MotionEvent.ACTION_UP:
			// A release past a threshold moves to the busy state and calls the listener, so
			// setOnPullListener must have been called first. hide() then runs with the new state
			// and keeps the header or footer open.
			if (state == RELEASE_TO_REFRESH) {
				changeState(REFRESHING);
				mListener.onRefresh(this);
			} else if (state == RELEASE_TO_LOAD) {
				changeState(LOADING);
				mListener.onLoadMore(this);
			}
			hide();
			break;
		case MotionEvent.ACTION_CANCEL:
			hide();
			break;
		}
		// The event, possibly turned into a CANCEL, still reaches the children; returning true
		// keeps the whole gesture coming to this layout.
		super.dispatchTouchEvent(ev);
		return true;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		refreshDist = refreshView.getMeasuredHeight();
		loadmoreDist = loadmoreView.getMeasuredHeight();
		// Example: an offset of 50 with a 120 px header puts the header at -70..50, the list from
		// 50 down, and the footer right below the list.
		int offset = (int) (pullDownY + pullUpY);
		int width = r - l;
		int contentBottom = offset + pullableView.getMeasuredHeight();
		refreshView.layout(0, offset - refreshView.getMeasuredHeight(), width, offset);
		pullableView.layout(0, offset, width, contentBottom);
		loadmoreView.layout(0, contentBottom, width,
				contentBottom + loadmoreView.getMeasuredHeight());
	}
}
