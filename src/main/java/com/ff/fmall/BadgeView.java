/*
 * Puts a small rounded red label with white bold text at a corner of an existing view. The
 * constructor gives the target's slot and layout params to a new FrameLayout, re-adds the target
 * inside it, and adds the badge on top at the top right. The target must therefore already be
 * inside a ViewGroup. The badge starts hidden, and show() and hide() toggle it.
 */
package com.ff.fmall;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A small red count badge over its target view: the target is wrapped in a FrameLayout that
 * also holds the badge. Hidden until show().
 */
public class BadgeView extends TextView {

	public BadgeView(Context context, View target) {
		super(context);
		ViewGroup parent = (ViewGroup) target.getParent();
		int index = parent.indexOfChild(target);
		ViewGroup.LayoutParams params = target.getLayoutParams();
		parent.removeView(target);
		FrameLayout container = new FrameLayout(context);
		// The container takes the target's index and params, so the surrounding layout keeps its
		// arrangement.
		parent.addView(container, index, params);
		container.addView(target);
		container.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
		GradientDrawable background = new GradientDrawable();
		background.setColor(Color.RED);
		background.setCornerRadius(20);
		setBackgroundDrawable(background);
		setTextColor(Color.WHITE);
		setTypeface(Typeface.DEFAULT_BOLD);
		setPadding(8, 0, 8, 0);
		setVisibility(View.GONE);
	}

	// 1 top left, 2 top right, 3 bottom left, 4 bottom right
	public void setBadgePosition(int position) {
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
		// 1 is top left and 4 bottom right. Other values still map: 0 gives top right and 5 bottom
		// left.
		params.gravity = (position <= 2 ? Gravity.TOP : Gravity.BOTTOM)
				| (position % 2 == 1 ? Gravity.LEFT : Gravity.RIGHT);
		setLayoutParams(params);
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}

	public void hide() {
		setVisibility(View.GONE);
	}
}
