/*
 * A user-profile screen that fetches the signed-in member's details and offers logout, address
 * management and an avatar picture. loadData shows a loading animation and starts a worker thread
 * that posts the stored uid and token to member/userinfo. post2Server fills the profile fields and
 * sends one message to myHandler, which shows the name or toasts the error, then hides the
 * animation. Logout clears the stored credentials and returns result code 10. onActivityResult
 * puts a returned picture into the avatar view.
 */
package com.ff.fmall.other;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.mylib.utils.SharedPreferencesUtil;
import com.ff.fmall.BaseActivity;
import com.ff.fmall.R;
import com.ff.fmall.ReceivingAddressActivity;
import com.ff.fmall.util.HttpRequestUtil;
import com.ff.fmall.util.ToastUtils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;

import org.json.JSONObject;

public class VipAccountActivity extends BaseActivity {
	private ImageView iv_userimage;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.vip_account);
		setTitle("用户信息");
	}

	@Override
	protected void findViewById() {
		context = this;
		iv_userimage = (ImageView) findViewById(R.id.iv_userimage);
		// Every view registered here goes to onClick; ids that have no case there do nothing.
		iv_userimage.setOnClickListener(this);

		tv_date = (TextView) findViewById(R.id.tv_date);
		tv_date.setOnClickListener(this);

		layout_address = (RelativeLayout) findViewById(R.id.layout_address);
		layout_address.setOnClickListener(this);

		layout_password = (RelativeLayout) findViewById(R.id.layout_password);
		layout_password.setOnClickListener(this);
		btn_logout = (Button) findViewById(R.id.btn_logout);
		btn_logout.setOnClickListener(this);
		tv_username = (TextView) findViewById(R.id.tv_username);
	}

	private TextView tv_date;
	private Button btn_logout;
	private RelativeLayout layout_address;
	private RelativeLayout layout_password;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_address:
			startActivity(new Intent(this, ReceivingAddressActivity.class));
			break;
		case R.id.btn_logout:
			// Logout stores "n" as the token and the user_id. loadData also sends "n" when no token
			// is stored. The caller then receives result code 10.
			SharedPreferencesUtil.saveData(context, "token", "n");
			SharedPreferencesUtil.saveData(context, "user_id", "n");
			setResult(10);
			this.finish();
			break;

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The branch is picked by the result code: only 1 is handled, whatever the request code.
		switch (resultCode) {
		case 1:
			if (data != null) {

				// A returned content Uri is used first; without one, a bitmap is taken from the
				// "data" extra.
				Uri mImageCaptureUri = data.getData();

				if (mImageCaptureUri != null) {
					try {
						Bitmap image = MediaStore.Images.Media.getBitmap(getContentResolver(), mImageCaptureUri);
						if (image != null) {
							iv_userimage.setImageBitmap(image);
						}
					} catch (Exception e) {
						// A failed decode is only logged, and the avatar keeps its previous image.
						e.printStackTrace();
					}
				} else {
					Bundle extras = data.getExtras();
					if (extras != null) {
						Bitmap image = extras.getParcelable("data");
						if (image != null) {
							iv_userimage.setImageBitmap(image);
						}
					}
				}
			}
			break;
		}
	}

	TextView tv_username;
	Context context;

	/**
	 * The worker thread in post2Server writes these, and the handler reads them after the what 1
	 * message.
	 */
	String user_name = "";
	String user_id = "";
	String sex = "";
	String birthday = "";

	@Override
	protected void loadData() {
		showLoadingAnim(context);
		new Thread(new Runnable() {

			@Override
			public void run() {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("uid", SharedPreferencesUtil.getData(context, "user_id", "n").toString());
				// Preferences are read on the worker thread, just before the request is sent.
				params.put("token", SharedPreferencesUtil.getData(context, "token", "n").toString());

				post2Server(params);
			}
		}).start();
	}

	protected void post2Server(HashMap<String, String> params) {
		Message msg = new Message();
		HttpURLConnection conn = null;
		try {
			// The reply is JSON: code "200" carries the profile in a nested result object, and any
			// other code carries a message to show.
			conn = (HttpURLConnection) HttpRequestUtil.sendPostRequest("member/userinfo", params, null);
			InputStream is = conn.getInputStream();
			String allresult = HttpRequestUtil.read2String(is);
			// Logs the whole raw reply at error level under the tag "allresult".
			Log.e("allresult", allresult);
			JSONObject jsonObject = new JSONObject(allresult);
			if (jsonObject.getString("code").equals("200")) {
				String result = jsonObject.getString("result");
				JSONObject resultObject = new JSONObject(result);
				user_name = resultObject.getString("user_name");
				user_id = resultObject.getString("user_id");
				sex = resultObject.getString("sex");
				birthday = resultObject.getString("birthday");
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
			if (conn != null) {
				conn.disconnect();
			}
		}
		// One message is sent per call on every path, so the handler can always close the loading
		// animation started in loadData.
		myHandler.sendMessage(msg);
	}

	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				tv_username.setText(user_name + "");
				break;
			case 2:

				ToastUtils.show(context, msg.obj.toString());
				break;
			case 3:

				ToastUtils.show(context, msg.obj.toString());
				break;

			}
			// This sits outside the switch, so the animation is dismissed for every message code.
			disMissLoadingAnim();
		}
	};

}
