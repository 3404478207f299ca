/*
 * Final registration step: takes the password twice and, when both entries are non-empty and
 * equal, posts the phone number from the "num" extra as username together with the password to
 * "member/regist" on a worker thread. get2Server parses the JSON reply and sends the UI-thread
 * handler a Message. Its what is 1 when code is "200", 2 for any other code and 3 on an exception.
 * On 1 the handler opens RegisterSuccessActivity and finishes; otherwise it toasts the server or
 * exception text.
 */
package com.ff.fmall.regist;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ff.fmall.BaseActivity;
import com.ff.fmall.R;
import com.ff.fmall.util.HttpRequestUtil;
import com.ff.fmall.util.ToastUtils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;

import org.json.JSONObject;

public class RegisterSetPwdActivity extends BaseActivity {

	Context context;
	private Button bt_submit;
	EditText et_inputpwd, et_inputpwd2;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.register_set_password);
		setTitle("设置密码");
	}

	@Override
	protected void findViewById() {
		context = this;
		bt_submit = (Button) findViewById(R.id.bt_submit);
		bt_submit.setOnClickListener(this);
		et_inputpwd = (EditText) findViewById(R.id.et_inputpwd);
		et_inputpwd2 = (EditText) findViewById(R.id.et_inputpwd2);
		
	}

	@Override
	protected void loadData() {
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_submit:
			// Emptiness is checked before equality, so each failure gets its own toast.
			if (!et_inputpwd.getText().toString().isEmpty() && !et_inputpwd2.getText().toString().isEmpty()) {
				
			if (et_inputpwd.getText().toString().equals(et_inputpwd2.getText().toString())) {
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						HashMap<String, String> params = new HashMap<String, String>();
						// The phone number verified on the previous screen becomes the username.
						params.put("username", getIntent().getExtras().getString("num"));
						params.put("password", et_inputpwd.getText().toString());
						get2Server(params);	
					}
				}).start();
			} else {
				ToastUtils.show(context, "两次输入的密码不一致");
			}
			}else {
				ToastUtils.show(context, "请确保密码不为空");
			}
			break;
		}
	}
	protected void get2Server(HashMap<String, String> params) {
		Message msg = new Message();
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) HttpRequestUtil
					.sendPostRequest("member/regist",params, null);

			InputStream is = conn.getInputStream();
			String allresult = HttpRequestUtil.read2String(is);
			// 当前接口访问后返回的数据
			Log.i("allresult", allresult);
			JSONObject jsonObject = new JSONObject(allresult);
			 // A missing "code" or "message" field throws and is reported through case 3.
			 if (jsonObject.getString("code").equals("200")) {
				 msg.obj = jsonObject.getString("message");
				 msg.what = 1;
			 }else {
				 msg.what = 2;
				 msg.obj = jsonObject.getString("message");
			} 
		} catch (Exception e) {
			e.printStackTrace();
			msg.what = 3;
			msg.obj = e.toString();
		} finally {
			// conn stays null if sendPostRequest threw.
			if (conn != null) {
				conn.disconnect();
			}
		}
		// Sent after the finally block, so the connection is closed before the handler navigates
		// or toasts.
		myHandler.sendMessage(msg);
	}
	Handler myHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// The success screen replaces this one, so going back does not return to password
				// entry.
				startActivity(new Intent(RegisterSetPwdActivity.this, RegisterSuccessActivity.class));
				finish();
				break;
			case 2:
				ToastUtils.show(getApplicationContext(), msg.obj.toString());
				break;
			case 3:
				ToastUtils.show(getApplicationContext(), msg.obj.toString());
				break;
			}
		}
	};
}
