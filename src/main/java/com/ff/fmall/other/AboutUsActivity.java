/*
 * A static about screen that sets its layout and the title "关于"; its lookup, load and click hooks
 * do nothing.
 */
package com.ff.fmall.other;

import android.view.View;

import com.ff.fmall.BaseActivity;
import com.ff.fmall.R;

public class AboutUsActivity extends BaseActivity {
	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_about);
		setTitle("关于");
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
