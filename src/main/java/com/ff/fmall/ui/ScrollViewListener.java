/*
 * Callback given the scroll view and its new and old offsets.
 */
package com.ff.fmall.ui;

public interface ScrollViewListener {

	void onScrollChanged(CustomerScrollView scrollView, int x, int y, int oldx, int oldy);
}
