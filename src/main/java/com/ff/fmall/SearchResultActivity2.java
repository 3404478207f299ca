/*
 * Searches shops by the "keywords" extra, which is sent as shopname to search/queryshop, and lists
 * them with ShopAdapter. Tapping a row opens ShopInfo with that shop's user_id. loadData shows the
 * loading animation and runs post2Server on a worker thread. post2Server builds list and then
 * messages myHandler. The handler binds the adapter on the main thread and always dismisses the
 * animation. Codes 1, 2 and 3 mean parsed list, server message and exception text.
 */
package com.ff.fmall;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ff.fmall.adapter.ShopAdapter;
import com.ff.fmall.bean.ShopList;
import com.ff.fmall.util.HttpRequestUtil;
import com.ff.fmall.util.ToastUtils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchResultActivity2 extends BaseActivity {

	private Context context;
	ListView listView;
	/**
	 * Replaced on each successful reply by post2Server. The handler and the click listener read it
	 * after message 1 arrives.
	 */
	List<ShopList> list;

	/**
	 * 设置加载视图
	 */
	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_common_listview);
		setTitle("搜索结果");
	}

	@Override
	protected void findViewById() {
		context = this;
		listView = (ListView) findViewById(R.id.lv_wait_pay);
	}

	@Override
	protected void loadData() {
		showLoadingAnim(context);
		new Thread(new Runnable() {
			@Override
			public void run() {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put(
						"shopname",
						getIntent().getStringExtra("keywords"));
				post2Server(params);
			}
		}).start();
	}

	/*
	 * 发送POST请求
	 */
	protected void post2Server(HashMap<String, String> params) {
		HttpURLConnection conn;
		Message msg = new Message();
		String allresult;
		try {
			conn = (HttpURLConnection) HttpRequestUtil.sendPostRequest(
					"search/queryshop", params, null);
			InputStream is = conn.getInputStream();
			allresult = HttpRequestUtil.read2String(is);// 接收到的所有信息
			Log.i("allresult", allresult);
			JSONObject jsonObject = new JSONObject(allresult);
			conn.disconnect();
			if (jsonObject.getString("code").equals("200")) {

				// 成功
				String result = jsonObject.getString("result");
				list = new ArrayList<ShopList>();
				JSONArray array = new JSONArray(result);
				for (int i = 0; i < array.length(); i++) {
					ShopList item = new ShopList();
					JSONObject object = array.getJSONObject(i);
					item.setShopName(object.getString("wk_shopname"));
					item.setUserId(object.getString("user_id"));
					item.setShopAddress(object.getString("wk_address"));
					item.setShopLogo(object.getString("wk_shoplogo"));
					// The coordinate string is trimmed only at its ends and split on commas, and
					// the first part is taken as longitude. For example, "12.5,34.0" gives lon
					// "12.5" and lat "34.0", while "12.5, 34.0" leaves lat as " 34.0". A value
					// with no comma makes latlon[1] throw, and the whole search ends as code 3.
					String[] latlon = object.getString("wk_x_y").trim()
							.split(",");
					Log.e("latlon", object.getString("wk_x_y").trim());
					item.setLon(latlon[0]);
					item.setLat(latlon[1]);
					list.add(item);
				}
				// Case 1 reads the list field, not this raw text.
				msg.obj = result;
				msg.what = 1;
			} else {

				msg.what = 2;
				msg.obj = jsonObject.getString("message");
			}
		} catch (Exception e) {
			e.printStackTrace();
			msg.what = 3;
			msg.obj = e.toString();
		}

		/* 发送消息 */
		myHandler.sendMessage(msg);
	}

	/* 创建Handler对象 */
	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				ShopAdapter adapter = new ShopAdapter(context, list, 1);
				listView.setAdapter(adapter);
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Intent intent = new Intent(context, ShopInfo.class);
						// The adapter was built from this same list, so a row position indexes
						// straight into it.
						intent.putExtra("user_id", list.get(position).getUserId());
						startActivity(intent);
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
			// Runs for every message code, so the loading animation is cleared after success and
			// after errors.
			disMissLoadingAnim();
		}
	};

	@Override
	public void onClick(View v) {

	}

}
