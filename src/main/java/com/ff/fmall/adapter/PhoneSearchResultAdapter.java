/*
 * Binds PhoneList search results to rows inflated from item_search_result, showing name, price,
 * sales volume, comment count and an image loaded from the domain plus the item's image path.
 * Recycled rows are reused through a ViewHolder kept as the view's tag. The list is the caller's
 * own list, so updates to it need notifyDataSetChanged.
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
import com.ff.fmall.bean.PhoneList;
import com.ff.fmall.util.Constant;
import com.ff.fmall.util.ToolImage;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class PhoneSearchResultAdapter extends BaseAdapter {
	Context context;
	ImageView iv_phone;
	TextView tv_comment;
	TextView tv_name;
	TextView tv_price;
	TextView tv_salevolume;
	/**
	 * Caches the child views so findViewById runs only when a row is first inflated.
	 */
	private class ViewHolder{
		public ImageView iv_phone;
		public TextView tv_name;
		public TextView tv_price;
		public TextView tv_salevolume;
		public TextView tv_comment;
	}
	List<PhoneList> phoneLists;
	
	public PhoneSearchResultAdapter(Context context,List<PhoneList> phoneLists) {
		this.context = context;
		this.phoneLists = phoneLists;
	}
	@Override
	public int getCount() {
		// The size is read from the caller's list each time, so it follows later changes.
		return phoneLists.size();
	}

	@Override
	public Object getItem(int position) {
		return phoneLists.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the row id.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// The row is inflated against parent for its layout params but is not attached,
			// because the ListView adds it itself.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_search_result, parent, false);
			holder = new ViewHolder();
			holder.iv_phone = (ImageView) convertView.findViewById(R.id.iv_item_phone);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_item_name);
			holder.tv_price = (TextView) convertView.findViewById(R.id.tv_item_price);
			holder.tv_salevolume = (TextView) convertView.findViewById(R.id.tv_item_salevolume);
			holder.tv_comment = (TextView) convertView.findViewById(R.id.tv_item_comment);
			convertView.setTag(holder);
		}else{
			// Reused rows keep the holder set on first inflation, so only the text and image are
			// rebound below.
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tv_name.setText(phoneLists.get(position).getName());
		holder.tv_price.setText("￥"+phoneLists.get(position).getPrice());
		holder.tv_salevolume.setText("销量:"+phoneLists.get(position).getSaleVolume());
		holder.tv_comment.setText(phoneLists.get(position).getComment()+"人评论");
		
		//根据图片的url拼接出完整的url
		String url = Constant.DomainName + phoneLists.get(position).getImgUrl();
		ImageLoader.getInstance().displayImage(url, holder.iv_phone, ToolImage.getFadeOptions(R.drawable.ic_launcher, R.drawable.ic_launcher, R.drawable.ic_launcher));
		return convertView;
	}


	
}
