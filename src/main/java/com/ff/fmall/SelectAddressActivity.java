/*
 * Lets the user pick one saved delivery address and returns it to the calling screen. Each resume
 * starts a worker thread that posts user_id and token to goods/addresslists. post2Server parses
 * the reply into ReceiveAddressBean objects and messages myHandler, which binds them on the main
 * thread. A tapped row becomes the only bean with active "1". It is returned under "selected" with
 * result code 123, and the screen then finishes. The right menu button opens AddAddressActivity,
 * and the new address shows up through the reload on the next resume.
 */
package com.ff.fmall;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.example.mylib.utils.SharedPreferencesUtil;
import com.ff.fmall.adapter.SelectAddressAdapter;
import com.ff.fmall.bean.ReceiveAddressBean;
import com.ff.fmall.util.HttpRequestUtil;
import com.ff.fmall.util.ToastUtils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 选择收货地址
 * 
 */
@SuppressLint("HandlerLeak")
public class SelectAddressActivity extends BaseActivity {

	/**
	 * Assigned in findViewById. The worker thread started in onResume reads it for shared
	 * preferences.
	 */
	Context context;
	ListView lv_address;
	/**
	 * Null until a reply with code "200"; the handler replaces it with each such reply's list.
	 */
	private List<ReceiveAddressBean> list = null;

	/* 创建Handler对象 */
	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// The click listener reads the field rather than a captured copy, so it always
				// indexes the list from the latest reply.
				list = (List<ReceiveAddressBean>) msg.obj;
				final SelectAddressAdapter adapter = new SelectAddressAdapter(context, list);
				lv_address.setAdapter(adapter);

				lv_address.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Only one address ends up active. For example, with three addresses a tap
						// on position 2 sets the first two to "0" and the third to "1". The change
						// is made only in memory and is not sent to the server.
						for (ReceiveAddressBean bean : list) {
							bean.setActivie("0");
						}
						list.get(position).setActivie("1");
						// Refreshes the rows so the new selection is drawn before the screen
						// closes.
						adapter.notifyDataSetChanged();
						Intent intent = new Intent();
						// putExtra accepts the bean only because ReceiveAddressBean is
						// Serializable or Parcelable.
						intent.putExtra("selected",
								list.get(position));
						// The caller has to test for result code 123 rather than RESULT_OK to
						// receive the selection.
						setResult(123, intent);
						finish();
					}
				});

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

	/**
	 * 加载视图
	 */
	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_selectaddress);
		// Shows the right menu button that onRightButtonClick handles.
		setRightMenuVisible(true);
		setTitle("选择收货地址");
	}

	@Override
	protected void findViewById() {
		context = this;
		lv_address = (ListView) findViewById(R.id.lv_address);
	}

	@Override
	protected void loadData() {

	}

	/*
	 * 发送POST请求
	 */
	protected void post2Server(HashMap<String, String> params) {
		// Starts as null so the finally block can skip disconnect when sendPostRequest throws.
		HttpURLConnection conn = null;
		Message msg = new Message();
		String allresult;
		String result;
		try {
			conn = (HttpURLConnection) HttpRequestUtil.sendPostRequest(
					"goods/addresslists", params, null);
			InputStream is = conn.getInputStream();
			allresult = HttpRequestUtil.read2String(is);// 接收到的所有信息
			Log.i("allresult", allresult);
			JSONObject jsonObject = new JSONObject(allresult);

			// getString returns "200" whether the server sends the code as a string or as a
			// number.
			if (jsonObject.getString("code").equals("200")) {
				List<ReceiveAddressBean> addresses = new ArrayList<ReceiveAddressBean>();
				result = jsonObject.getString("result");
				JSONObject resultObject;
				JSONArray array = new JSONArray(result);
				// A row missing any of the five keys throws. The list is then dropped and code 3
				// is sent instead.
				for (int i = 0; i < array.length(); i++) {
					resultObject = array.getJSONObject(i);
					ReceiveAddressBean receiveAddress = new ReceiveAddressBean();
					receiveAddress.setId(resultObject.getString("address_id"));
					receiveAddress.setConsignee(resultObject
							.getString("consignee"));
					receiveAddress.setTel(resultObject.getString("tel"));
					receiveAddress.setDetailAddress(resultObject
							.getString("address"));
					// The server's active flag is copied as is. Only the tap handler above changes
					// it afterwards.
					receiveAddress.setActivie(resultObject.getString("active"));
					addresses.add(receiveAddress);
				}
				msg.what = 1;
				msg.obj = addresses;
			} else {
				msg.what = 2;
				msg.obj = jsonObject.getString("message");
			}

		} catch (Exception e) {
			e.printStackTrace();
			msg.what = 3;
			msg.obj = e.toString();
		} finally {
			// Disconnect after the whole body has been read, or on failure.
			if (conn != null) {
				conn.disconnect();
			}
		}

		/* 发送消息 */
		myHandler.sendMessage(msg);
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on every resume, including the return from AddAddressActivity, so newly added
		// addresses appear in the list.
		new Thread(new Runnable() {
			@Override
			public void run() {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("uid",
						SharedPreferencesUtil.getData(context, "user_id", "0")
								.toString());
				params.put("token",
						SharedPreferencesUtil.getData(context, "token", "0")
								.toString());
				post2Server(params);
			}
		}).start();
	}

	@Override
	protected void onRightButtonClick(View v) {
		// Flag "1" and request code 1 match the ones ReceivingAddressActivity uses to open the
		// same screen.
		Intent intent = new Intent(context, AddAddressActivity.class);
		intent.putExtra("flag", "1");
		startActivityForResult(intent, 1);
	}
}
