/*
 * List adapter for the category column: one TextView row per name, with the row at the selected
 * index highlighted. changeSelected stores the index and refreshes the list.
 */
package com.ff.fmall.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ff.fmall.R;

import java.util.List;

/**
 * Category names of the left column; the selected one is drawn white with red text.
 */
public class CatalogAdapter extends BaseAdapter {
	Context context;
	List<String> groups;
	/**
	 * Index of the highlighted row; it starts at the first row.
	 */
	int selected = 0;

	public CatalogAdapter(Context context, List<String> groups) {
		this.context = context;
		this.groups = groups;
	}

	public void changeSelected(int position) {
		selected = position;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return groups.size();
	}

	@Override
	public Object getItem(int position) {
		return groups.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_catalog, parent, false);
		}
		TextView tv_catalog = (TextView) convertView.findViewById(R.id.tv_catalog);
		tv_catalog.setText(groups.get(position));
		// Both the background and the text color are set on every bind, so a recycled row that was
		// highlighted is reset when it shows another position.
		boolean chosen = position == selected;
		tv_catalog.setBackgroundResource(chosen ? R.color.core_catalog_selected_bg : R.color.core_catalog_bg);
		tv_catalog.setTextColor(context.getResources().getColor(
				chosen ? R.color.core_catalog_selected_text : R.color.core_catalog_text));
		return convertView;
	}
}
