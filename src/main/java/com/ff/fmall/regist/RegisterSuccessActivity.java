/*
 * Success screen whose single button is wired to onClick. onClick opens LoginActivity and finishes
 * this activity, so Back from the login screen does not return here.
 */
package com.ff.fmall.regist;

import android.content.Intent;
import android.view.View;

import com.ff.fmall.BaseActivity;
import com.ff.fmall.R;

/**
 * 注册成功: leads to login.
 */
public class RegisterSuccessActivity extends BaseActivity {

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_register_success);
		setTitle("注册成功");
	}

	@Override
	protected void findViewById() {
		findViewById(R.id.bt_to_login).setOnClickListener(this);
	}

	@Override
	protected void loadData() {
	}

	@Override
	public void onClick(View v) {
		startActivity(new Intent(this, LoginActivity.class));
		finish();
	}
}
