/*
 * Searches goods inside a single shop. It sends the "keywords" and "dp_id" extras of the starting
 * intent to search/shopquerygoods and lists the matches with PhoneSearchResultAdapter. Tapping a
 * row opens GoodsInfo with that item's goods_id. loadData shows the loading animation and runs
 * post2Server on a worker thread. post2Server fills phoneLists and then messages myHandler, which
 * binds the list on the main thread and always dismisses the animation.
 */
package com.ff.fmall;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ff.fmall.adapter.PhoneSearchResultAdapter;
import com.ff.fmall.bean.PhoneList;
import com.ff.fmall.util.HttpRequestUtil;
import com.ff.fmall.util.ToastUtils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchResultActivity3 extends BaseActivity {

	private Context context;
	private List<PhoneList> phoneLists;
	ListView listView;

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
						"goods_name",
						getIntent().getStringExtra("keywords"));
				// Both values come straight from the intent extras and are sent together in one
				// request.
				params.put("dp_id", getIntent().getStringExtra("dp_id"));
				post2Server(params);
			}
		}).start();
	}

	/*
	 * 发送POST请求
	 */
	protected void post2Server(HashMap<String, String> params) {
		// Starts as null so the finally block can skip disconnect when sendPostRequest throws.
		HttpURLConnection conn = null;
		Message msg = new Message();
		String allresult;
		try {
			conn = (HttpURLConnection) HttpRequestUtil.sendPostRequest(
					"search/shopquerygoods", params, null);
			InputStream is = conn.getInputStream();
			allresult = HttpRequestUtil.read2String(is);// 接收到的所有信息
			JSONObject jsonObject = new JSONObject(allresult);
			if (jsonObject.getString("code").equals("200")) {

				// 成功
				String result = jsonObject.getString("result");
				phoneLists = new ArrayList<PhoneList>();
				JSONArray array = new JSONArray(result);
				// A row missing any of the four keys throws. The whole search then reports code 3.
				for (int i = 0; i < array.length(); i++) {
					PhoneList item = new PhoneList();
					item.setName(array.getJSONObject(i).getString("goods_name")); // 商品名称
					item.setGoodsId(array.getJSONObject(i).getString("goods_id")); // 商品id
					item.setImgUrl(array.getJSONObject(i).getString(
							"goods_thumb")); // 商品列表图标
					item.setPrice(array.getJSONObject(i).getString("shop_price")); // 商品价格
					// Sales volume and comment are not read from the reply and are left as empty
					// strings.
					item.setSaleVolume("");
					item.setComment("");
					phoneLists.add(item);
				}
				// Case 1 reads phoneLists, not this raw text.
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
		} finally {
			// The finally block closes the connection on success, on a server error code and on an
			// exception.
			if (conn != null) {
				conn.disconnect();
			}
		}

		/* 发送消息 */
		myHandler.sendMessage(msg);
	}

	/* 创建Handler对象 */
	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Code 1 is a parsed list, 2 is the server's message, and 3 is the exception text.
			switch (msg.what) {
			case 1:
				PhoneSearchResultAdapter adapter = new PhoneSearchResultAdapter(
						context, phoneLists);
				listView.setAdapter(adapter);
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Intent intent = new Intent(context, GoodsInfo.class);
						intent.putExtra("goodId", phoneLists.get(position)
								.getGoodsId());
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
			// Runs after every code, so the loading animation is cleared whatever the reply was.
			disMissLoadingAnim();
		}
	};

	@Override
	public void onClick(View v) {

	}

}
