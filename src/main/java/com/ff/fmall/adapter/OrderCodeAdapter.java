/*
 * Renders OrderCodeBean entries as rows showing the goods image, name, color, price, code, count
 * and a formatted time. Row views are reused through a CodeViewHolder stored as the tag. The
 * background alternates between two drawables by position.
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
import com.ff.fmall.bean.OrderCodeBean;
import com.ff.fmall.util.Constant;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class OrderCodeAdapter extends BaseAdapter{
	private Context context;
	private List<OrderCodeBean> list;

	public OrderCodeAdapter(Context context, List<OrderCodeBean> list) {
		super();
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
	public View getView(final int position, View view, ViewGroup arg2) {
		CodeViewHolder holder;
		if (view == null) {
			holder = new CodeViewHolder();
			// With a null root the layout params of the item XML's root are not applied.
			view = LayoutInflater.from(context).inflate(R.layout.order_code_item, null);
			holder.iv_phoneImage = (ImageView) view.findViewById(R.id.iv_phoneImage);
			holder.tv_phoneName = (TextView) view.findViewById(R.id.tv_phoneName);
			holder.tv_color = (TextView) view.findViewById(R.id.tv_color);
			holder.tv_price = (TextView) view.findViewById(R.id.tv_price);
			holder.tv_ordersn = (TextView) view.findViewById(R.id.tv_ordersn);
			holder.tv_count = (TextView) view.findViewById(R.id.tv_count);
			holder.tv_time = (TextView) view.findViewById(R.id.tv_time);
			view.setTag(holder);
		}else{
			holder = (CodeViewHolder) view.getTag();
		}
		ImageLoader.getInstance().displayImage(Constant.DomainName+list.get(position).getImg(), holder.iv_phoneImage);
		holder.tv_phoneName.setText(list.get(position).getGoodsName());
		SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");
		// The stored time is in seconds and is multiplied by 1000 for Date, which takes
		// milliseconds. For example, 90 becomes 90000 ms, that is 00:01:30 after the epoch,
		// printed in the device's default time zone.
		String date = sdf.format(new Date(Long.valueOf(list.get(position).getTime())*1000));
		holder.tv_time.setText(date);
		holder.tv_ordersn.setText(list.get(position).getCode());
		holder.tv_color.setText("颜色:"+list.get(position).getColor());
		holder.tv_price.setText("￥"+list.get(position).getPrice());
		holder.tv_count.setText("X"+list.get(position).getCount());
		// Even positions get order_bg and odd positions get code_blue. The background is set on
		// every bind, so a recycled row never keeps the stripe of its old position.
		if(position%2==0){
			view.setBackgroundResource(R.drawable.order_bg);
		}else{
			view.setBackgroundResource(R.drawable.code_blue);
		}
		return view;
	}
	
	/**
	 * Holds the image and six text views of one order row.
	 */
	class CodeViewHolder{
		ImageView  iv_phoneImage;
		TextView tv_phoneName,tv_color,tv_price,tv_ordersn,tv_count,tv_time;
	}
}
