/*
 * Lets the user enter a consignee, phone and address and saves them to the shop server, either as
 * a new address or as an edit of a passed-in one. The intent's flag chooses the title and, for
 * "2", prefills the fields from the bean under "data". onClick checks that all three fields are
 * filled, then a worker thread posts them with the saved user id and token. The result comes back
 * through myHandler on the main thread, which toasts it and, on success, sets result 111 and
 * finishes.
 */
package com.ff.fmall;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.example.mylib.utils.SharedPreferencesUtil;
import com.ff.fmall.bean.ReceiveAddressBean;
import com.ff.fmall.util.HttpRequestUtil;
import com.ff.fmall.util.ToastUtils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 添加收货地址 (flag "1"), or with flag "2" changes the ReceiveAddressBean under "data".
 */
@SuppressLint("HandlerLeak")
public class AddAddressActivity extends BaseActivity {

	Context context;
	EditText et_consignee, et_tel, et_address;
	Button bt_save;
	/**
	 * The address being changed; null when adding.
	 */
	ReceiveAddressBean bean;

	/**
	 * Created on the main thread with the default constructor, so handleMessage runs there. what 1
	 * is success, 2 a failure reported by the server, 3 an exception; all three toast msg.obj.
	 */
	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				ToastUtils.show(context, msg.obj.toString());
				// The caller sees result code 111 only after a successful save.
				setResult(111);
				finish();
				break;
			case 2:
				ToastUtils.show(context, msg.obj.toString());
				break;
			case 3:
				ToastUtils.show(context, msg.obj.toString());
				break;
			}
		}
	};

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_add_address);
		setTitle("2".equals(getIntent().getStringExtra("flag")) ? "修改收货地址" : "添加收货地址");
	}

	@Override
	protected void findViewById() {
		context = this;
		et_consignee = (EditText) findViewById(R.id.et_consignee);
		et_tel = (EditText) findViewById(R.id.et_tel);
		et_address = (EditText) findViewById(R.id.et_address);
		bt_save = (Button) findViewById(R.id.bt_save);
		bt_save.setOnClickListener(this);
		// Only flag "2" sets bean. Without it bean stays null and the save goes to addaddress
		// without address_id.
		if ("2".equals(getIntent().getStringExtra("flag"))) {
			bean = (ReceiveAddressBean) getIntent().getSerializableExtra("data");
			et_consignee.setText(bean.getConsignee());
			et_tel.setText(bean.getTel());
			et_address.setText(bean.getDetailAddress());
		}
	}

	@Override
	protected void loadData() {
	}

	@Override
	public void onClick(View v) {
		if (et_consignee.getText().toString().isEmpty() || et_tel.getText().toString().isEmpty()
				|| et_address.getText().toString().isEmpty()) {
			ToastUtils.show(context, "请填写完整的收货信息");
			return;
		}
		final HashMap<String, String> params = new HashMap<String, String>();
		// Missing login values fall back to "n", which is sent as is.
		params.put("uid", SharedPreferencesUtil.getData(context, "user_id", "n").toString());
		params.put("token", SharedPreferencesUtil.getData(context, "token", "n").toString());
		params.put("consignee", et_consignee.getText().toString());
		params.put("tel", et_tel.getText().toString());
		params.put("address", et_address.getText().toString());
		if (bean != null) {
			params.put("address_id", bean.getId());
		}
		// The network call cannot run on the main thread, so it goes to a new thread; the handler
		// brings the result back.
		new Thread(new Runnable() {
			@Override
			public void run() {
				post2Server(params);
			}
		}).start();
	}

	protected void post2Server(HashMap<String, String> params) {
		Message msg = new Message();
		try {
			HttpURLConnection conn = (HttpURLConnection) HttpRequestUtil.sendPostRequest(
					bean == null ? "goods/addaddress" : "goods/editaddress", params, null);
			InputStream is = conn.getInputStream();
			JSONObject jsonObject = new JSONObject(HttpRequestUtil.read2String(is));
			conn.disconnect();
			// Code "200" counts as success, and any other code passes the server's message to the
			// toast. Any exception, including a response without code or message, becomes what 3
			// with the exception text.
			msg.what = jsonObject.getString("code").equals("200") ? 1 : 2;
			msg.obj = jsonObject.getString("message");
		} catch (Exception e) {
			e.printStackTrace();
			msg.what = 3;
			msg.obj = e.toString();
		}
		myHandler.sendMessage(msg);
	}
}
