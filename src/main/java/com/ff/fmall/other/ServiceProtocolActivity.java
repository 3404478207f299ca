/*
 * A static service-agreement screen that sets the title "服务协议" and its layout; its other hooks and
 * its click handler are empty.
 */
package com.ff.fmall.other;

import android.view.View;

import com.ff.fmall.BaseActivity;
import com.ff.fmall.R;

public class ServiceProtocolActivity extends BaseActivity{

	@Override
	protected void loadViewLayout() {
		setTitle("服务协议");
		setContentView(R.layout.activity_serviceprotocol);
	}

	@Override
	protected void findViewById() {
		
	}

	@Override
	protected void loadData() {
		
	}

	@Override
	public void onClick(View v) {
		
	}

}
