/*
 * Binds each ReceiveAddressBean into an item_select_address row through CommonAdapter's convert
 * hook, filling in the consignee, phone and address.
 */
package com.ff.fmall.adapter;

import android.content.Context;
import android.view.View;

import com.ff.fmall.R;
import com.ff.fmall.bean.CommonAdapter;
import com.ff.fmall.bean.ReceiveAddressBean;
import com.ff.fmall.bean.ViewHolder;

import java.util.List;

/**
 * Addresses to choose from: consignee, phone, address, and 默认 on the active one.
 */
public class SelectAddressAdapter extends CommonAdapter<ReceiveAddressBean> {

	public SelectAddressAdapter(Context context, List<ReceiveAddressBean> list) {
		super(context, list, R.layout.item_select_address);
	}

	@Override
	public void convert(ViewHolder holder, ReceiveAddressBean address) {
		holder.setText(R.id.tv_select_consignee, address.getConsignee())
				.setText(R.id.tv_select_tel, address.getTel())
				.setText(R.id.tv_select_address, address.getDetailAddress());
		// Only getActivie equal to "1" shows the default label. INVISIBLE rather than GONE keeps
		// the row layout the same for every address.
		holder.getView(R.id.tv_select_default).setVisibility("1".equals(address.getActivie()) ? View.VISIBLE : View.INVISIBLE);
	}
}
