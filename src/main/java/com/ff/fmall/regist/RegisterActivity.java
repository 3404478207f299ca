/*
 * Asks for a phone number and, if one was typed, opens RegisterInputCodeActivity with it under the
 * extra "num" and finishes itself, so going back skips this screen. Layout, view lookup and data
 * loading are BaseActivity hook overrides; loadData does nothing here.
 */
package com.ff.fmall.regist;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ff.fmall.BaseActivity;
import com.ff.fmall.R;
import com.ff.fmall.util.ToastUtils;

public class RegisterActivity extends BaseActivity {

	private Button bt_getCode;
	EditText et_phonenum;
	
	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.register);
		setTitle("注册");
	}

	@Override
	protected void findViewById() {
		bt_getCode = (Button) findViewById(R.id.bt_getCode);
		bt_getCode.setOnClickListener(this);
		et_phonenum = (EditText) findViewById(R.id.et_phonenum);

	}

	@Override
	protected void loadData() {
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_getCode:
			// Only a zero-length entry is refused; the number's format is not checked.
			if (!TextUtils.isEmpty(et_phonenum.getText().toString())) {
				Intent intent = new Intent(this, RegisterInputCodeActivity.class);
				intent.putExtra("num", et_phonenum.getText().toString());
				startActivity(intent);
				this.finish();
			}else {
				ToastUtils.show(this, "请输入手机号");
			}
			break;
		}
	}

}
