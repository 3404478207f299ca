/*
 * A settings menu in which only the about row and the service-agreement row open other screens.
 */
package com.ff.fmall.other;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.ff.fmall.BaseActivity;
import com.ff.fmall.R;

public class SettingActivity extends BaseActivity {

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_setting);
		setTitle("设置");
	}

	@Override
	protected void findViewById() {
		// Only the about and service rows get this activity as their click listener, so only those
		// two reach onClick.
		layout_about = (LinearLayout) findViewById(R.id.layout_about);
		layout_about.setOnClickListener(this);
		layout_join_us = (LinearLayout) findViewById(R.id.layout_join_us);
		layout_shopping = (LinearLayout) findViewById(R.id.layout_shopping);
		layout_service = (LinearLayout) findViewById(R.id.layout_service);
		layout_service.setOnClickListener(this);
	}

	private LinearLayout layout_message_set;
	private LinearLayout layout_shopping;
	private LinearLayout layout_join_us;
	private LinearLayout layout_service;
	private LinearLayout layout_about;
	private LinearLayout layout_clear;

	@Override
	public void onClick(View v) {
		// Ids with no case here fall through and nothing happens.
		switch (v.getId()) {
		case R.id.layout_about:
			// The new screen opens on top, and this activity is not finished, so it stays on the
			// back stack.
			startActivity(new Intent(this, AboutUsActivity.class));
			break;
		case R.id.layout_service:
			startActivity(new Intent(this, ServiceProtocolActivity.class));
			break;
		}
	}

	@Override
	protected void loadData() {
	}

}
