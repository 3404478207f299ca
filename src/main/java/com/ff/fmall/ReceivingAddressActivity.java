/*
 * Lists the signed-in user's saved delivery addresses and opens the add-address screen when the
 * add row is tapped. Each time the activity resumes, a worker thread reads user_id and token from
 * shared preferences and posts them to goods/addresslists. post2Server parses the reply into
 * ReceiveAddressBean objects and passes the outcome to myHandler, which runs on the main thread.
 * Message code 1 carries the parsed list, 2 the server's message, 3 the exception text, and 4
 * shows a toast and starts the same fetch again. loadData does nothing here, so fetching is driven
 * from onResume and from code 4.
 */
package com.ff.fmall;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.example.mylib.utils.SharedPreferencesUtil;
import com.ff.fmall.adapter.ReceiveAddressAdapter;
import com.ff.fmall.bean.ReceiveAddressBean;
import com.ff.fmall.ui.ListViewForScrollView;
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
 * 收货地址
 * 
 */
@SuppressLint("HandlerLeak")
public class ReceivingAddressActivity extends BaseActivity {

	/**
	 * Assigned in findViewById. The worker threads started from onResume and case 4 read it, so it
	 * must be set before they run.
	 */
	Context context;
	private ScrollView scroll;
	/**
	 * Null until the first reply with code "200"; the handler replaces it with each such reply's
	 * new list rather than clearing the old one.
	 */
	private List<ReceiveAddressBean> list = null;

	private ListViewForScrollView listview_address;

	// 增加地址选项
	private RelativeLayout layout_add;

	/* 创建Handler对象 */
	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// A Handler built without a Looper binds to the thread that constructs it, which is
			// the activity's main thread. post2Server can therefore call sendMessage from a worker
			// thread while the view work here still runs on the UI thread.
			switch (msg.what) {
			case 1:
				// The adapter is rebuilt on every reply because post2Server hands over a new list
				// object instead of filling the old one.
				list = (List<ReceiveAddressBean>) msg.obj;
				ReceiveAddressAdapter adapter = new ReceiveAddressAdapter(
						context, list, myHandler);
				listview_address.setAdapter(adapter);
				// Single-choice mode lets the list keep one row checked.
				listview_address.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
				break;

			case 2:
				ToastUtils.show(context, msg.obj.toString());
				break;

			case 3:
				ToastUtils.show(context, msg.obj.toString());
				break;
			case 4:
				// post2Server never sets code 4. myHandler is also handed to the adapter above, so
				// other senders can trigger this toast and a full reload.
				ToastUtils.show(context, "aaaa" + msg.obj.toString());
				// The request runs off the main thread because Android rejects network calls on
				// the UI thread.
				new Thread(new Runnable() {
					@Override
					public void run() {
						HashMap<String, String> params = new HashMap<String, String>();
						params.put(
								"uid",
								SharedPreferencesUtil.getData(context,
										"user_id", "0").toString());
						params.put("token",
								SharedPreferencesUtil
										.getData(context, "token", "0")
										.toString());
						post2Server(params);
					}
				}).start();
				break;
			}
		}
	};

	/**
	 * 加载视图
	 */
	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.receiving_address);
		setTitle("收获地址");
	}

	@Override
	protected void findViewById() {
		context = this;
		scroll = (ScrollView) findViewById(R.id.scroll);
		scroll.smoothScrollTo(0, 0);

		// 添加地址
		layout_add = (RelativeLayout) findViewById(R.id.layout_add);
		// Taps on the add row go to onClick below.
		layout_add.setOnClickListener(this);

		listview_address = (ListViewForScrollView) findViewById(R.id.listview_address);
	}

	@Override
	protected void loadData() {
	}

	/*
	 * 发送POST请求
	 */
	protected void post2Server(HashMap<String, String> params) {
		// Starts as null so the finally block can skip disconnect when sendPostRequest itself
		// throws.
		HttpURLConnection conn = null;
		// One Message is filled on whichever path is taken and is sent exactly once, after the
		// connection has been closed.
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

			// getString turns both a string "200" and a number 200 into "200". For example,
			// {"code":"200","result":[{"address_id":"7",...,"active":"1"}]} produces one bean with
			// id "7" and message code 1.
			if (jsonObject.getString("code").equals("200")) {
				List<ReceiveAddressBean> addresses = new ArrayList<ReceiveAddressBean>();
				result = jsonObject.getString("result");
				JSONObject resultObject;
				JSONArray array = new JSONArray(result);
				// A row that lacks any of the five keys throws a JSONException. That drops the
				// whole list and produces code 3 instead.
				for (int i = 0; i < array.length(); i++) {
					resultObject = array.getJSONObject(i);
					ReceiveAddressBean receiveAddress = new ReceiveAddressBean();
					receiveAddress.setId(resultObject.getString("address_id"));
					receiveAddress.setConsignee(resultObject
							.getString("consignee"));
					receiveAddress.setTel(resultObject.getString("tel"));
					receiveAddress.setDetailAddress(resultObject
							.getString("address"));
					receiveAddress.setActivie(resultObject.getString("active"));
					addresses.add(receiveAddress);
				}
				// An empty result array still gives code 1, with an empty list.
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
			// Disconnect only after the whole body has been read into allresult, or on failure.
			if (conn != null) {
				conn.disconnect();
			}
		}

		/* 发送消息 */
		myHandler.sendMessage(msg);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.layout_add:
			intent = new Intent(context, AddAddressActivity.class);
			intent.putExtra("flag", "1");
			// The new address appears through the reload in onResume when this screen returns to
			// the foreground, because onActivityResult is not overridden here.
			startActivityForResult(intent, 1);
			break;

		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each resume starts a new request. Every successful reply replaces the adapter, so
		// whichever reply arrives last is the one shown.
		new Thread(new Runnable() {
			@Override
			public void run() {
				HashMap<String, String> params = new HashMap<String, String>();
				// Missing preferences fall back to "0" for both uid and token.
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
}
