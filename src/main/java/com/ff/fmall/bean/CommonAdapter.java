/*
 * Adapts a List to a list view by inflating the one layout for each new row, storing a ViewHolder
 * in the row's tag and calling convert for each item. Recycled rows reuse their stored holder, so
 * convert must set every view it uses or old values stay visible.
 */
package com.ff.fmall.bean;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * List adapter over one row layout; subclasses bind each item in convert.
 */
public abstract class CommonAdapter<T> extends BaseAdapter {
	protected Context context;
	protected List<T> datas;
	protected int layoutId;

	public CommonAdapter(Context context, List<T> datas, int layoutId) {
		this.context = context;
		this.datas = datas;
		this.layoutId = layoutId;
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public T getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// With attachToRoot false the parent only supplies layout params; the list view adds
			// the row itself.
			convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
			convertView.setTag(new ViewHolder(convertView));
		}
		convert((ViewHolder) convertView.getTag(), getItem(position));
		return convertView;
	}

	public abstract void convert(ViewHolder holder, T t);
}
