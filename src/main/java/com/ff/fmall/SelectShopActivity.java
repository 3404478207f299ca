/*
 * Lists the shops that offer one product, loaded from the server in three modes: nearby by stored
 * coordinates, the whole city, or the whole city ordered by sales. The first load, tab clicks and
 * pull-to-refresh all call getData, which shows a loading animation and posts from a worker
 * thread. post2Server turns the JSON reply into ShopList objects and sends one Message to
 * myHandler. The handler then fills the list, shows an error or offers a fallback dialog, and
 * hides the loading state. The product values arrive as intent extras and are passed on when a
 * shop is picked or the fallback is accepted.
 */
package com.ff.fmall;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ff.fmall.adapter.ShopAdapter;
import com.ff.fmall.bean.ShopList;
import com.ff.fmall.util.Constant;
import com.ff.fmall.util.HttpRequestUtil;
import com.ff.fmall.util.ToastUtils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SelectShopActivity extends BaseActivity {
	TextView tv_orderbydis, tv_cityall, tv_orderbysale, tv_mapcoord;
	ListView lv_shop;
	List<ShopList> list;
	Context context;
	SwipeRefreshLayout swipeRefreshLayout;
	// 当前选中的tab,1,附近 2,全城 3,销量
	int currentFlag = 1;

	/**
	 * Created as a field initializer while the activity is being constructed, so it runs on the
	 * main thread, where view updates belong. The msg.what values come from post2Server: 1 is the
	 * shop list, 2 the server message, 3 the exception text and 4 an empty result.
	 */
	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// The list is stored for the item click listener, which indexes it by row
				// position, so the field and the adapter hold the same list.
				list = (List<ShopList>) msg.obj;
				ShopAdapter adapter = new ShopAdapter(context, list,1);
				lv_shop.setAdapter(adapter);
				break;
			case 2:
				ToastUtils.show(context, msg.obj.toString());
				break;
			case 3:
				ToastUtils.show(context, msg.obj.toString());
				break;
			case 4:
				// Shown when the server answers code 200 with a null result. Cancel closes this
				// screen, and confirm opens OrderDetailActivity2 instead.
				new AlertDialog.Builder(context)
						.setTitle("阿杰提示您")
						.setMessage(
								"对不起，没有为您找到商家 ，阿杰跪求原谅,是否切换为快递包邮")
						.setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,int which) {
								SelectShopActivity.this.finish();
							}
						})
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								Intent intent = new Intent();
								intent.setClass(context,
										OrderDetailActivity2.class);
								Bundle extras = getIntent().getExtras();
								intent.putExtra("goods_id",
										extras.getString("goods_id"));
								intent.putExtra("goods_name",
										extras.getString("goods_name"));
								intent.putExtra("color",
										extras.getString("color"));
								intent.putExtra("count",
										extras.getString("count"));
								intent.putExtra("price",
										extras.getString("price"));
								intent.putExtra("goods_thumb",
										extras.getString("goods_thumb"));
								// The incoming shipping_id extra is not forwarded; a fixed "5" is
								// sent instead, while the other values are copied from this
								// screen's extras.
								intent.putExtra("shipping_id", "5");
								intent.putExtra("color_id",
										extras.getString("color_id"));
								startActivity(intent);
							}
						}).create().show();
				break;

			default:
				break;
			}
			// Runs after every kind of message and pairs with showLoadingAnim in getData. Since
			// each request sends one message, each request ends both the animation and any
			// pull-to-refresh spinner.
			disMissLoadingAnim();
			if (swipeRefreshLayout.isRefreshing()) {
				swipeRefreshLayout.setRefreshing(false);
			}
		}
	};

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_selectshop);
		setTitle("选择门店");
	}

	@Override
	protected void findViewById() {
		context = this;

		tv_orderbydis = (TextView) findViewById(R.id.tv_orderbydis);
		tv_orderbydis.setOnClickListener(this);

		tv_cityall = (TextView) findViewById(R.id.tv_cityall);
		tv_cityall.setOnClickListener(this);

		tv_orderbysale = (TextView) findViewById(R.id.tv_orderbysale);
		tv_orderbysale.setOnClickListener(this);

		tv_mapcoord = (TextView) findViewById(R.id.tv_mapcoord);
		tv_mapcoord.setOnClickListener(this);

		// 门店列表
		lv_shop = (ListView) findViewById(R.id.lv_shop);
		lv_shop.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Sends the chosen shop's user_id along with the product values from this screen's
				// own extras.
				Intent intent = new Intent(context, ShopDeatilActivity.class);
				intent.putExtra("user_id", list.get(position).getUserId());
				intent.putExtra("goods_id", getIntent().getExtras().getString("goods_id"));
				intent.putExtra("shipping_id", getIntent().getExtras().getString("shipping_id"));
				intent.putExtra("count", getIntent().getExtras().getString("count"));
				intent.putExtra("color_id",getIntent().getExtras().getString("color_id"));
				startActivity(intent);
			}
		});

		// 下拉刷新
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
		swipeRefreshLayout.setColorSchemeResources(
				android.R.color.holo_blue_light, android.R.color.holo_red_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_green_light);

		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// 请求网络
				getData(currentFlag);
			}
		});
	}

	@Override
	protected void loadData() {
		getData(1);
	}

	/**
	 * Each tab sets currentFlag, requests its data and highlights itself. tv_mapcoord also routes
	 * clicks here but matches no case.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_orderbydis:
			currentFlag = 1;
			getData(1);
			changeColor(1);
			break;
		case R.id.tv_cityall:
			currentFlag = 2;
			getData(2);
			changeColor(2);
			break;
		case R.id.tv_orderbysale:
			currentFlag = 3;
			getData(3);
			changeColor(3);
			break;

		default:
			break;
		}
	}

	private void changeColor(int colorIndex) {
		// Resets all four tabs to DimGray first, then turns only the chosen one red. An index
		// outside 1 to 4 leaves every tab gray.
		tv_orderbydis.setTextColor(getResources().getColor(R.color.DimGray));
		tv_cityall.setTextColor(getResources().getColor(R.color.DimGray));
		tv_orderbysale.setTextColor(getResources().getColor(R.color.DimGray));
		tv_mapcoord.setTextColor(getResources().getColor(R.color.DimGray));
		switch (colorIndex) {
		case 1:
			tv_orderbydis.setTextColor(Color.RED);
			break;
		case 2:
			tv_cityall.setTextColor(Color.RED);
			break;
		case 3:
			tv_orderbysale.setTextColor(Color.RED);
			break;
		case 4:
			tv_mapcoord.setTextColor(Color.RED);
		default:
			break;
		}
	}

	// 门店商品列表
	private void getData(final int flag) {
		showLoadingAnim(context);
		// The request runs off the main thread, and its result comes back through myHandler. Flag
		// 1 sends lon and lat; flags 2 and 3 send city, and 3 also salenum.
		new Thread(new Runnable() {
			public void run() {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("goods_id", getIntent().getExtras()
						.getString("goods_id"));

				switch (flag) {
				case 1:
					params.put("lon", Constant.lon.toString());
					params.put("lat", Constant.lat.toString());
					break;
				case 2:
					params.put("city", Constant.city);
					break;
				case 3:
					params.put("city", Constant.city);
					// 按销量: the sign flips after every read, as in ShopFragment.
					params.put("salenum", String.valueOf(Constant.orderBySalenum));
					Constant.orderBySalenum = -Constant.orderBySalenum;
				default:
					break;
				}
				post2Server(params, flag);
			}
		}).start();
	}

	// 请求服务器
	protected void post2Server(HashMap<String, String> params, int flag) {
		// Each path below sets msg.what before the single sendMessage at the end, so the handler
		// gets exactly one reply even on failure.
		Message msg = new Message();
		HttpURLConnection conn = null;
		try {
			// Flags 2 and 3 call the same endpoint; 3 adds salenum to order by units sold.
			if (flag == 1) {
				conn = (HttpURLConnection) HttpRequestUtil.sendPostRequest(
						"shop/lnglat", params, null);
			} else if (flag == 2) {
				conn = (HttpURLConnection) HttpRequestUtil.sendPostRequest(
						"shop/cityallshop", params, null);
			} else {
				conn = (HttpURLConnection) HttpRequestUtil.sendPostRequest(
						"shop/cityallshop", params, null);
			}

			InputStream is = conn.getInputStream();
			String allresult = HttpRequestUtil.read2String(is);
			Log.i("result", allresult);
			JSONObject jsonObject = new JSONObject(allresult);
			// The code is compared as text, and getString also turns a numeric 200 into "200", so
			// either form matches.
			if (jsonObject.getString("code").equals("200")) {
				String result = jsonObject.getString("result");
				// getString turns a JSON null result into the text "null", which is treated as no
				// shops and answered with what 4.
				if (!result.equals("null")) {
					// Gathered in a new list and sent as msg.obj; the handler puts it in the list
					// field with the adapter, so a click never sees a half-built list.
					List<ShopList> shops = new ArrayList<ShopList>();
					JSONArray array = new JSONArray(result);
					for (int i = 0; i < array.length(); i++) {
						ShopList shopList = new ShopList();
						JSONObject object = array.getJSONObject(i);
						shopList.setShopName(object.getString("wk_shopname"));
						shopList.setUserId(object.getString("user_id"));
						shopList.setShopTel(object.getString("wk_tel"));
						shopList.setShopAddress(object.getString("wk_address"));
						shopList.setShopLogo(object.getString("wk_shoplogo"));
						// wk_x_y holds longitude then latitude, so "113.2,23.1" gives lon "113.2"
						// and lat "23.1". Only the whole string is trimmed. A value without a
						// comma throws, which the catch turns into what 3, and the whole list is
						// dropped.
						String[] latlon = object.getString("wk_x_y").trim()
								.split(",");
						shopList.setLon(latlon[0]);
						shopList.setLat(latlon[1]);
						shops.add(shopList);
					}
					msg.what = 1;
					msg.obj = shops;
				} else {
					msg.what = 4;
				}
			} else {
				msg.what = 2;
				msg.obj = jsonObject.getString("message");
			}
		} catch (Exception e) {
			e.printStackTrace();
			msg.what = 3;
			msg.obj = e.toString();
		} finally {
			// conn stays null if sendPostRequest threw, so the check is needed before
			// disconnecting.
			if (conn != null) {
				conn.disconnect();
			}
		}
		myHandler.sendMessage(msg);
	}
}
