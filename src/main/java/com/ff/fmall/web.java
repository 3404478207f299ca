/*
 * Shows the activity_web layout under a fixed title, and leaves the view lookup, click and data
 * hooks from BaseActivity empty.
 */
package com.ff.fmall;

import android.view.View;

public class web extends BaseActivity {

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_web);
		setTitle("新品特惠");
	}

	@Override
	protected void findViewById() {
		
	}

	@Override
	public void onClick(View v) {
		
	}

	@Override
	protected void loadData() {
		
	}

}
