/*
 * Verifies a phone number with an SMS code during registration. loadData draws a four-digit code,
 * keeps it in mobile_code and sends it with the "num" extra through sendSmsCode on a worker
 * thread. The result returns to the UI thread as a Message, and on success a 60-second countdown
 * runs on the resend button. A receiver registered in loadViewLayout and unregistered in onDestroy
 * fills the code field from SMS sent by one sender. Confirm compares the typed text with
 * mobile_code locally and, on a match, forwards the number to RegisterSetPwdActivity.
 */
package com.ff.fmall.regist;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsMessage;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ff.fmall.BaseActivity;
import com.ff.fmall.R;
import com.ff.fmall.util.HttpRequestUtil;
import com.ff.fmall.util.ToastUtils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.security.SecureRandom;

public class RegisterInputCodeActivity extends BaseActivity {
	private Button bt_confirm;
	EditText et_code;
	private Button btn_reget;
	/**
	 * Each loadData call replaces this value, so only the most recently sent code is accepted.
	 */
	int mobile_code;
	private Context context;
	TextView tv_result;
	
	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.register_input_code);
		setTitle("验证码");
		// 监听短信，短信到达后并解析
				IntentFilter filter = new IntentFilter();
				// 短信接收到，系统发出的唤醒广播消息“android.provider.Telephony.SMS_RECEIVED"
				filter.addAction("android.provider.Telephony.SMS_RECEIVED");
				// The high priority asks for delivery ahead of lower-priority receivers of the
				// same broadcast.
				filter.setPriority(999);
				registerReceiver(SmsReciver, filter);
	}

	@Override
	protected void findViewById() {
		context = this;
		bt_confirm = (Button) findViewById(R.id.bt_confirm);
		bt_confirm.setOnClickListener(this);
		btn_reget = (Button) findViewById(R.id.btn_reget);
		btn_reget.setOnClickListener(this);
		tv_result = (TextView) findViewById(R.id.tv_result);
		et_code = (EditText) findViewById(R.id.et_code);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_reget:
			// 获取验证码
			loadData();
			break;
		case R.id.bt_confirm:
			// Exact string comparison: mobile_code 4821 matches "4821" but not " 4821".
			if (et_code.getText().toString().equals(String.valueOf(mobile_code))) {
				Intent intent = new Intent(this, RegisterSetPwdActivity.class);
				// The phone number is passed on unchanged from the intent that opened this screen.
				intent.putExtra("num", getIntent().getExtras().getString("num"));
				startActivity(intent);
				finish();
			}else {
				ToastUtils.show(this, "您输入的验证码不正确");
			}
			break;

		}

	}

	@Override
	protected void loadData() {
		
		//生成随机数给获取到的验证码使用
		mobile_code = new SecureRandom().nextInt(9000) + 1000;
		ToastUtils.show(getApplicationContext(), "正在发送验证码");// 这个方法toast提示
		
		new Thread(new Runnable() {

			@Override
			public void run() {
				get2Server(getIntent().getExtras().getString("num"), String.valueOf(mobile_code));
			}

		}).start();
		
	}
	protected void get2Server(String num, String code) {
		Message msg = new Message();
		try {
			HttpURLConnection conn = (HttpURLConnection) HttpRequestUtil
					.sendSmsCode(num, code);

			InputStream is = conn.getInputStream();
			String allresult = HttpRequestUtil.read2String(is);
			conn.disconnect();
			// Success is detected by a substring of the raw response text rather than by parsed
			// fields.
			if (allresult.contains("提交成功")) {

				msg.what = 1;

			} else {
				msg.what = 2;
			}
		} catch (Exception e) {
			e.printStackTrace();
			msg.what = 3;
			// Only case 3 sets obj; cases 1 and 2 leave it unset, and the handler does not read it
			// for them.
			msg.obj = e.toString();
		}
		myHandler.sendMessage(msg);
	}

	Handler myHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// Ticks each second for 60000 ms; the label shows whole seconds left, e.g. 42500
				// ms remaining displays 42.
				new CountDownTimer(60000, 1000) {

					@Override
					public void onTick(long millisUntilFinished) {
						btn_reget.setText(millisUntilFinished / 1000 + "s后重新获取");

					}

					@Override
					public void onFinish() {
						btn_reget.setText("重新获取");
						btn_reget.setClickable(true);

					}

				}.start();

				break;
			case 2:
				ToastUtils.show(RegisterInputCodeActivity.this, "发送失败,请重新发送");
				break;

			case 3:
				ToastUtils.show(RegisterInputCodeActivity.this, msg.obj.toString());
				break;
			}
		}
	};

	BroadcastReceiver SmsReciver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				/* 得到短信 */
				Object[] pdus = (Object[]) bundle.get("pdus");
				for (Object p : pdus) {
					SmsMessage msg = SmsMessage.createFromPdu((byte[]) p);
					ToastUtils.show(getApplicationContext(), "收到短信");
					/* 得到发件人的号码 */
					String sender = msg.getOriginatingAddress();
					if (sender.equals("10690570556019527")) {
						String messageBody = msg.getDisplayMessageBody();
						// The body is split on the full-width colon, and the first four characters
						// after it are taken as the code.
						String[] sms = messageBody.split("：");
						et_code.setText(sms[1].substring(0, 4));
					}

				}
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Paired with the registerReceiver call in loadViewLayout.
		unregisterReceiver(SmsReciver);
	}
}
