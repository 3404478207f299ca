/*
 * Wraps an inflated row and finds child views on demand. The setters cast the found view and
 * return this, so calls can be chained.
 */
package com.ff.fmall.bean;

import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

/**
 * One row of a CommonAdapter: finds and sets the row's views by id.
 */
public class ViewHolder {
	private View convertView;

	public ViewHolder(View convertView) {
		this.convertView = convertView;
	}

	@SuppressWarnings("unchecked")
	public <T extends View> T getView(int viewId) {
		// Searches the row on every call without caching. Because of the unchecked cast, a wrong
		// target type fails with ClassCastException at the caller.
		return (T) convertView.findViewById(viewId);
	}

	public ViewHolder setText(int viewId, String text) {
		((TextView) getView(viewId)).setText(text);
		return this;
	}

	public ViewHolder setOnClickListener(int viewId, View.OnClickListener listener) {
		getView(viewId).setOnClickListener(listener);
		return this;
	}

	public ViewHolder setRating(int viewId, float rating) {
		((RatingBar) getView(viewId)).setRating(rating);
		return this;
	}
}
