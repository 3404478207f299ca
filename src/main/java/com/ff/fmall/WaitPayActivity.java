/*
 * Lists the orders that wait for payment. findViewById creates one list and one WaitPayAdapter
 * over it, together with myHandler, and attaches them to the list view once. loadData, while
 * logged in, starts a worker thread that posts to "member/daifu" and sends the parsed rows to
 * myHandler inside the message. The handler copies those rows into the shared list and notifies
 * the adapter. A message with what 4 starts the same fetch again and shows a deletion toast.
 */
package com.ff.fmall;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import com.example.mylib.utils.SharedPreferencesUtil;
import com.ff.fmall.adapter.WaitPayAdapter;
import com.ff.fmall.bean.WaitPayOrderBean;
import com.ff.fmall.util.HttpRequestUtil;
import com.ff.fmall.util.ToastUtils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WaitPayActivity extends BaseActivity {
	ListView lv;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_common_listview);
		setTitle("待付款");
	}

	Context context;

	@Override
	protected void findViewById() {
		// The list must exist before the adapter is built, because the adapter holds this same
		// list object and the handler later mutates it in place.
		context = this;
		lv = (ListView) findViewById(R.id.lv_wait_pay);
		list = new ArrayList<WaitPayOrderBean>();
		adapter = new WaitPayAdapter(context, list, myHandler);
		lv.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	protected void loadData() {
		// A missing token only shows a toast; no request is made and the list stays empty.
		if (!SharedPreferencesUtil.getData(context, "token", "n").toString()
				.equals("n")) {
			showLoadingAnim(context);
			new Thread(new Runnable() {
				@Override
				public void run() {
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("uid", SharedPreferencesUtil
							.getData(context, "user_id", "n").toString());
					params.put("token", SharedPreferencesUtil
							.getData(context, "token", "n").toString());
					post2Server(params);
				}
			}).start();
		} else {
			ToastUtils.show(context, "请先登录帐号");
		}
	}

	WaitPayAdapter adapter;

	List<WaitPayOrderBean> list;

	/**
	 * Runs on a worker thread and always ends in exactly one sendMessage. The message carries what
	 * 1 with the new rows, 2 with the server's "message", or 3 with the exception text. The
	 * connection is closed in finally on every path.
	 */
	protected void post2Server(HashMap<String, String> params) {
		Message msg = new Message();
		HttpURLConnection conn = null;
		try {

			conn = (HttpURLConnection) HttpRequestUtil
					.sendPostRequest("member/daifu", params, null);

			InputStream is = conn.getInputStream();
			String allresult = HttpRequestUtil.read2String(is);
			Log.i("allresult", allresult);
			JSONObject jsonObject = new JSONObject(allresult);

			if (jsonObject.getString("code").equals("200")) { // 返回数据成功
				// The rows are collected in a new list here; the handler puts them into the list the
				// adapter shares, on the main thread, so a reload replaces the rows.
				List<WaitPayOrderBean> items = new ArrayList<WaitPayOrderBean>();
				String result = jsonObject.getString("result");
				Log.i("result", result);
				JSONArray array = new JSONArray(result);
				for (int i = 0; i < array.length(); i++) {
					WaitPayOrderBean item = new WaitPayOrderBean();
					JSONObject itemObject = array.getJSONObject(i);
					item.setShopName(itemObject.getString("user_name"));
					item.setPhoneImage(itemObject.getString("goods_img"));
					item.setPhoneName(itemObject.getString("goods_name"));
					item.setGiving(itemObject.getString("goods_attr"));
					item.setPhonePrice(itemObject.getString("goods_price"));
					item.setBuyNum(itemObject.getString("goods_number"));
					item.setOrder_sn(itemObject.getString("order_sn"));
					items.add(item);
				}
				msg.what = 1;
				msg.obj = items;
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
		myHandler.sendMessage(msg);
	}

	Handler myHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1: // 成功返回数据。
				// Clearing first makes a reload replace the rows instead of appending. Both the
				// clear and the notify happen on the handler's thread, as the adapter requires.
				list.clear();
				list.addAll((List<WaitPayOrderBean>) msg.obj);
				adapter.notifyDataSetChanged();
				break;
			case 2: // 认为错误信息
				ToastUtils.show(context, msg.obj.toString());
				break;
			case 3: // 异常错误信息
				ToastUtils.show(context, msg.obj.toString());
				break;
			case 4:
				// 删除成功后重新获取列表
				new Thread(new Runnable() {
					@Override
					public void run() {
						HashMap<String, String> params = new HashMap<String, String>();
						params.put("uid", SharedPreferencesUtil.getData(context,
								"user_id", "n").toString());
						params.put("token", SharedPreferencesUtil.getData(
								context, "token", "n").toString());
						post2Server(params);
					}
				}).start();
				// The toast appears at once, before the refreshed list comes back.
				ToastUtils.show(context, "删除成功");
				break;
			default:
				break;
			}
			// Dismissal runs after every message kind, including 4, whose own refetch starts
			// without showing the animation again.
			disMissLoadingAnim();
		}
	};
}
