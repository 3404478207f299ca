/*
 * Collects a username and password, posts them to the "member/login" endpoint on a worker thread,
 * and reports the outcome back to the UI thread through a Handler. onClick checks that both fields
 * are non-empty before starting the thread. get2Server performs the request, stores the returned
 * token and user_id on success, and sends one Message whose what is 1 (success), 2 (server
 * refusal) or 3 (exception). The handler toasts the message and, only on success, saves the
 * username, sets result 21 and finishes. The register button opens RegisterActivity instead.
 */
package com.ff.fmall.regist;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.example.mylib.utils.SharedPreferencesUtil;
import com.ff.fmall.R;
import com.ff.fmall.util.HttpRequestUtil;
import com.ff.fmall.util.ToastUtils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;

import org.json.JSONObject;

public class LoginActivity extends Activity implements View.OnClickListener {

	Context context;

	private EditText et_username, et_pwd;
	private ImageView iv_return;
	private ImageView iv_qqlogin;
	private Button bt_register;
	private Button bt_login;
	/**
	 * Result code the caller receives through setResult when login succeeds.
	 */
	private static final int LOGINSUCCESS = 21;
	private static final int LOGINFAIL = 20;

	/**
	 * Created during activity construction on the main thread, so handleMessage runs on the UI
	 * thread and may touch views and toasts posted from get2Server's worker thread.
	 */
	Handler myHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				ToastUtils.show(getApplicationContext(), msg.obj.toString());
				// The username is read from the field again here, so it is whatever the field
				// holds when the message is handled, not necessarily what was sent.
				SharedPreferencesUtil.saveData(context, "username", et_username
						.getText().toString());
 
				// setResult must precede finish so the caller gets LOGINSUCCESS (21).
				setResult(LOGINSUCCESS);
				LoginActivity.this.finish();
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

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.login);

		initView();
	}

	private void initView() {
		context = this;
		bt_register = (Button) findViewById(R.id.bt_register);
		bt_register.setOnClickListener(this);
		iv_qqlogin = (ImageView) findViewById(R.id.iv_qqlogin);
		iv_qqlogin.setOnClickListener(this);
		bt_login = (Button) findViewById(R.id.bt_login);
		bt_login.setOnClickListener(this);
		et_username = (EditText) findViewById(R.id.et_username);
		et_pwd = (EditText) findViewById(R.id.et_pwd);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_register:
			Intent intent = new Intent(this, RegisterActivity.class);
			startActivity(intent);
			break;
		case R.id.bt_login:
			// isEmpty does not trim, so input made only of spaces passes this check.
			if (!et_username.getText().toString().isEmpty()
					&& !et_pwd.getText().toString().isEmpty()) {
				// Network I/O must stay off the main thread; each click starts its own thread, so
				// repeated clicks send parallel requests.
				new Thread(new Runnable() {

					@Override
					public void run() {
						HashMap<String, String> params = new HashMap<String, String>();
						params.put("username", et_username.getText().toString());
						params.put("password", et_pwd.getText().toString());
						get2Server(params);
					}

				}).start();
			}else {
				ToastUtils.show(context, "请输入用户名或密码");
			}
			break;
		}
	}

	protected void get2Server(HashMap<String, String> params) {
		Message msg = new Message();
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) HttpRequestUtil
					.sendPostRequest("member/login",params, null);

			InputStream is = conn.getInputStream();
			String allresult = HttpRequestUtil.read2String(is);
			JSONObject jsonObject = new JSONObject(allresult);
			// Success is the string "200" in "code"; a missing field makes getString throw, which
			// lands in case 3.
			if (jsonObject.getString("code").equals("200")) {
				String token = jsonObject.getString("token");
				// Token and user_id are saved before the success message is posted, so they exist
				// by the time the handler finishes the activity.
				SharedPreferencesUtil.saveData(context, "token", token);
				SharedPreferencesUtil.saveData(context, "user_id", jsonObject.getString("user_id"));
				msg.obj = jsonObject.getString("message");
				msg.what = 1;

			} else {
				msg.what = 2;
				msg.obj = jsonObject.getString("message");

			}
		} catch (Exception e) {
			e.printStackTrace();
			msg.what = 3;
			msg.obj = e.toString();
		} finally {
			// conn is still null when sendPostRequest itself threw, hence the guard.
			if (conn != null) {
				conn.disconnect();
			}
		}
		// Sent after the finally block, so the connection is already closed when the UI reacts.
		myHandler.sendMessage(msg);
	}

}
