package com.ff.fmall.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ff.fmall.R;
import com.ff.fmall.bean.ReceiveAddressBean;

import java.util.List;

/**
 * Addresses to choose from: consignee, phone, address, and 默认 on the active one.
 */
public class SelectAddressAdapter extends BaseAdapter {
	Context context;
	List<ReceiveAddressBean> list;

	private class ViewHolder {
		public TextView tv_consignee, tv_tel, tv_address, tv_default;
	}

	public SelectAddressAdapter(Context context, List<ReceiveAddressBean> list) {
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
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_select_address, parent, false);
			holder = new ViewHolder();
			holder.tv_consignee = (TextView) convertView.findViewById(R.id.tv_select_consignee);
			holder.tv_tel = (TextView) convertView.findViewById(R.id.tv_select_tel);
			holder.tv_address = (TextView) convertView.findViewById(R.id.tv_select_address);
			holder.tv_default = (TextView) convertView.findViewById(R.id.tv_select_default);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ReceiveAddressBean address = list.get(position);
		holder.tv_consignee.setText(address.getConsignee());
		holder.tv_tel.setText(address.getTel());
		holder.tv_address.setText(address.getDetailAddress());
		holder.tv_default.setVisibility("1".equals(address.getActivie()) ? View.VISIBLE : View.INVISIBLE);
		return convertView;
	}
}
