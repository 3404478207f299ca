/*
 * List adapter for a shop's review rows: each ShopCommentBean fills an item_shop_comment row with
 * its image, name, time and text. Rows are recycled, and their child views are cached in a
 * ViewHolder stored as the row's tag.
 */
package com.ff.fmall.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ff.fmall.R;
import com.ff.fmall.bean.ShopCommentBean;

import java.util.List;

/**
 * Reviews of a shop: user image, name, time and text, held in the package's ViewHolder.
 */
public class ShopDetailAdapter extends BaseAdapter {
	Context context;
	List<ShopCommentBean> list;

	public ShopDetailAdapter(Context context, List<ShopCommentBean> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A fresh row is inflated and its four views are looked up once. A recycled row gets them
		// back from its tag, so every row handled here must carry that holder.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_shop_comment, parent, false);
			holder = new ViewHolder();
			holder.userImage = (ImageView) convertView.findViewById(R.id.iv_comment_user);
			holder.username = (TextView) convertView.findViewById(R.id.tv_comment_username);
			holder.time = (TextView) convertView.findViewById(R.id.tv_comment_time);
			holder.contont = (TextView) convertView.findViewById(R.id.tv_comment_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ShopCommentBean comment = list.get(position);
		// getUserImage is used as a drawable resource id.
		holder.userImage.setImageResource(comment.getUserImage());
		holder.username.setText(comment.getUsername());
		holder.time.setText(comment.getTime());
		holder.contont.setText(comment.getContent());
		return convertView;
	}
}
