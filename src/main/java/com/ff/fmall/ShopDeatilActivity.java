/*
 * Shows one shop's details and its customer reviews, and lets the user dial the shop, get a route
 * to it, or go on to an order screen. loadData starts a worker thread that posts the incoming
 * user_id extra to the shop endpoint. post2Server parses the JSON reply into a Bundle of header
 * fields, the coordinates lat and lon, and four review lists, then sends a Message to myHandler,
 * which fills the views on the main thread. The lists and coordinates are written on the worker
 * thread and read on the main thread by the handler, changeColor and onClick. The handler writes
 * into the views that findViewById looks up.
 */
package com.ff.fmall;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ff.fmall.adapter.ShopDetailAdapter;
import com.ff.fmall.bean.ShopCommentBean;
import com.ff.fmall.map.SimpleNaviRouteActivity;
import com.ff.fmall.ui.ListViewForScrollView;
import com.ff.fmall.util.Constant;
import com.ff.fmall.util.HttpRequestUtil;
import com.ff.fmall.util.ToastUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShopDeatilActivity extends BaseActivity {
	private ScrollView scroll;
	private RelativeLayout shopbg;
	Context context;
	private ListViewForScrollView all_listview;
	private ImageView iv_all;
	private ImageView iv_good;
	private ImageView iv_middle;
	private ImageView iv_bad;
	TextView tv_all, tv_good, tv_middle, tv_bad, tv_shopname, tv_shop_address,
			tv_shop_introduce, tv_saleNum;
	ImageView iv_phone;
	Button btn_confirm;
	ImageView iv_shoplogo;
	/**
	 * The four review lists are null until a successful reply, and post2Server replaces them with
	 * new lists on each one.
	 */
	List<ShopCommentBean> allList;
	List<ShopCommentBean> bestList;
	List<ShopCommentBean> middleList;
	List<ShopCommentBean> badList;
	
	// 成员变量
		String lat;
		String lon;

	/**
	 * The four review tabs map to indexes 1 to 4 for changeColor; the address opens navigation and
	 * the confirm button opens the order screen.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_shop_address:
			Intent intent2 = new Intent(this,SimpleNaviRouteActivity.class);
			intent2.putExtra("lat", lat);
			intent2.putExtra("lon", lon);
			startActivity(intent2);
			break;
		case R.id.tv_all:
			changeColor(1);
			break;
		case R.id.tv_good:
			changeColor(2);
			break;
		case R.id.tv_middle:
			changeColor(3);
			break;
		case R.id.tv_bad:
			changeColor(4);
			break;
		case R.id.btn_confirm:
			// The five extras from the launching intent are forwarded unchanged, read as strings,
			// so a missing key arrives as null.
			Intent intent = new Intent();
			intent.setClass(this, OrderDetailActivity.class);
			intent.putExtra("user_id", getIntent().getExtras().getString(
					"user_id"));
			intent.putExtra("goods_id", getIntent().getExtras().getString(
					"goods_id"));
			intent.putExtra("shipping_id", getIntent().getExtras().getString(
					"shipping_id"));
			intent.putExtra("count", getIntent().getExtras().getString("count"));
			intent.putExtra("color_id", getIntent().getExtras().getString(
					"color_id"));
			startActivity(intent);
		}
	}

	/**
	 * All tabs are reset to black with hidden indicators before one is highlighted, so exactly one
	 * tab is red after a call with 1 to 4. Any other value leaves every tab reset and keeps the
	 * current adapter. Each call builds a new adapter over the chosen list.
	 */
	private void changeColor(int i) {
		tv_all.setTextColor(Color.BLACK);
		tv_good.setTextColor(Color.BLACK);
		tv_middle.setTextColor(Color.BLACK);
		tv_bad.setTextColor(Color.BLACK);
		iv_all.setVisibility(View.GONE);
		iv_good.setVisibility(View.GONE);
		iv_middle.setVisibility(View.GONE);
		iv_bad.setVisibility(View.GONE);
		switch (i) {
		case 1:
			tv_all.setTextColor(Color.RED);
			iv_all.setVisibility(View.VISIBLE);
			ShopDetailAdapter adapter = new ShopDetailAdapter(context, allList);
			all_listview.setAdapter(adapter);
			break;
		case 2:
			tv_good.setTextColor(Color.RED);
			iv_good.setVisibility(View.VISIBLE);
			ShopDetailAdapter adapter1 = new ShopDetailAdapter(context, bestList);
			all_listview.setAdapter(adapter1);
			break;
		case 3:
			tv_middle.setTextColor(Color.RED);
			iv_middle.setVisibility(View.VISIBLE);
			ShopDetailAdapter adapter2 = new ShopDetailAdapter(context, middleList);
			all_listview.setAdapter(adapter2);
			break;
		case 4:
			tv_bad.setTextColor(Color.RED);
			iv_bad.setVisibility(View.VISIBLE);
			ShopDetailAdapter adapter3 = new ShopDetailAdapter(context, badList);
			all_listview.setAdapter(adapter3);
			break;
		default:
			break;

		}

	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.shop_detail);
		setTitle("门店详情");
	}

	@Override
	protected void findViewById() {
		context = this;
		shopbg = (RelativeLayout) findViewById(R.id.shop);
		// An alpha of 100 out of 255 makes the header background about 39% opaque.
		shopbg.getBackground().setAlpha(100);
		scroll = (ScrollView) findViewById(R.id.scroll);
		scroll.smoothScrollTo(0, 0);
		all_listview = (ListViewForScrollView) findViewById(R.id.all_listview);
		tv_all = (TextView) findViewById(R.id.tv_all);
		// Tab 1 starts highlighted because the handler's success branch shows allList, the list
		// behind that tab.
		tv_all.setTextColor(Color.RED);
		tv_all.setOnClickListener(this);
		tv_good = (TextView) findViewById(R.id.tv_good);
		tv_good.setOnClickListener(this);
		tv_middle = (TextView) findViewById(R.id.tv_middle);
		tv_middle.setOnClickListener(this);
		tv_bad = (TextView) findViewById(R.id.tv_bad);
		tv_bad.setOnClickListener(this);
		iv_all = (ImageView) findViewById(R.id.iv_alll);
		iv_all.setVisibility(View.VISIBLE);
		iv_good = (ImageView) findViewById(R.id.iv_good);
		iv_middle = (ImageView) findViewById(R.id.iv_middle);
		iv_bad = (ImageView) findViewById(R.id.iv_bad);
		btn_confirm = (Button) findViewById(R.id.btn_confirm);
		btn_confirm.setOnClickListener(this);
		iv_shoplogo = (ImageView) findViewById(R.id.iv_shoplogo);
		tv_shopname = (TextView) findViewById(R.id.tv_shopname);
		tv_shop_address = (TextView) findViewById(R.id.tv_shop_address);
		tv_shop_address.setOnClickListener(this);
		tv_shop_introduce = (TextView) findViewById(R.id.tv_shop_introduce);
		iv_phone = (ImageView) findViewById(R.id.iv_phone);
		tv_saleNum = (TextView) findViewById(R.id.tv_saleNum);
	}

	@Override
	protected void loadData() {
		// The handler hides this again after handling the message post2Server sends.
		showLoadingAnim(context);
		// The request runs off the main thread, because Android does not allow network calls on
		// it.
		new Thread(new Runnable() {
			@Override
			public void run() {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("user_id", getIntent().getExtras().getString(
						"user_id"));
				post2Server(params);
			}
		}).start();
	}

	/**
	 * Runs on the worker thread and always ends by sending one message: what 1 with the Bundle on
	 * success, 2 with the server's message when code is not "200", and 3 with the exception text
	 * for any failure.
	 */
	protected void post2Server(HashMap<String, String> params) {
		Message msg = new Message();
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) HttpRequestUtil
					.sendPostRequest("shop/okshop", params, null);
			InputStream is = conn.getInputStream();
			String allresult = HttpRequestUtil.read2String(is);
			JSONObject jsonObject = new JSONObject(allresult);
			// The code field is read as a string and compared with "200".
			if (jsonObject.getString("code").equals("200")) {
				String result = jsonObject.getString("result");
				Log.i("Result", result);
				JSONObject resultObject = new JSONObject(result);
				Bundle bundle = new Bundle();
				bundle.putString("wk_shoplogo", resultObject
						.getString("wk_shoplogo"));
				bundle.putString("user_name", resultObject
						.getString("user_name"));
				bundle
						.putString("wk_address", resultObject
								.getString("wk_address"));
				bundle
						.putString("wk_x_y", resultObject
								.getString("wk_x_y"));
				
				// The field is longitude first, then latitude; "116.40,39.90" gives lon "116.40"
				// and lat "39.90". Only the whole string is trimmed, and a value with no comma
				// throws, which ends up as what 3.
				lon =resultObject.getString("wk_x_y").trim().split(",")[0];
				lat =resultObject.getString("wk_x_y").trim().split(",")[1];
				
				bundle.putString("wk_tel",
						resultObject.getString("wk_tel"));
				bundle.putString("wk_textarea",
						resultObject.getString("wk_textarea"));
				bundle.putString("xiaoliang",
						resultObject.getString("xiaoliang"));
				msg.obj = bundle;
				allList = new ArrayList<ShopCommentBean>();
				bestList = new ArrayList<ShopCommentBean>();
				middleList = new ArrayList<ShopCommentBean>();
				badList = new ArrayList<ShopCommentBean>();
				JSONArray allArray = new JSONArray(resultObject.getString("all"));
				for (int i = 0; i < allArray.length(); i++) {
					ShopCommentBean s = new ShopCommentBean();
					s.setUserImage(R.drawable.ic_launcher);
					s.setUsername(allArray.getJSONObject(i).getString(
							"user_name"));
					s.setContent(allArray.getJSONObject(i).getString("content"));
					// add_time holds seconds since the epoch, so it is multiplied by 1000L to get
					// milliseconds; "1500000000" becomes 1500000000000 ms. It is parsed as an int,
					// so a non-numeric or too-large value throws. The text uses the device's
					// default time zone.
					SimpleDateFormat sdf = new SimpleDateFormat(
							"dd/MM/yyyy HH:mm:ss");
					String str = sdf.format(new Date(Integer
							.valueOf(allArray.getJSONObject(i).getString(
									"add_time")) * 1000L));
					s.setTime(str);
					allList.add(s);

				}

				// The best, middle and bad arrays are read in the same way as all. A missing key
				// or bad entry throws partway through and turns the whole reply into what 3,
				// leaving the lists already filled in place.
				JSONArray bestArray = new JSONArray(resultObject
						.getString("best"));
				if (!bestArray.equals(null)) {
					for (int i = 0; i < bestArray.length(); i++) {
						ShopCommentBean s = new ShopCommentBean();
						s.setUserImage(R.drawable.ic_launcher);
						s.setUsername(bestArray.getJSONObject(i).getString(
								"user_name"));
						s.setContent(bestArray.getJSONObject(i).getString(
								"content"));
						SimpleDateFormat sdf = new SimpleDateFormat(
								"dd/MM/yyyy HH:mm:ss");
						String str = sdf.format(new Date(Integer
								.valueOf(bestArray.getJSONObject(i).getString(
										"add_time")) * 1000L));
						s.setTime(str);
						bestList.add(s);
					}
				}
				JSONArray middleArray = new JSONArray(resultObject
						.getString("middle"));
				if (!middleArray.equals(null)) {
					for (int i = 0; i < middleArray.length(); i++) {
						ShopCommentBean s = new ShopCommentBean();
						s.setUserImage(R.drawable.ic_launcher);
						s.setUsername(middleArray.getJSONObject(i).getString(
								"user_name"));
						s.setContent(middleArray.getJSONObject(i).getString(
								"content"));
						SimpleDateFormat sdf = new SimpleDateFormat(
								"dd/MM/yyyy HH:mm:ss");
						String str = sdf.format(new Date(Integer
								.valueOf(middleArray.getJSONObject(i)
										.getString("add_time")) * 1000L));
						s.setTime(str);
						middleList.add(s);
					}
				}
				JSONArray badArray = new JSONArray(resultObject.getString("bad"));
				if (!badArray.equals(null)) {
					for (int i = 0; i < badArray.length(); i++) {
						ShopCommentBean s = new ShopCommentBean();
						s.setUserImage(R.drawable.ic_launcher);
						s.setUsername(badArray.getJSONObject(i).getString(
								"user_name"));
						s.setContent(badArray.getJSONObject(i).getString(
								"content"));
						SimpleDateFormat sdf = new SimpleDateFormat(
								"dd/MM/yyyy HH:mm:ss");
						String str = sdf.format(new Date(Integer
								.valueOf(badArray.getJSONObject(i).getString(
										"add_time")) * 1000L));
						s.setTime(str);
						badList.add(s);
					}
				}
				// Success is flagged only after all four arrays have parsed.
				msg.what = 1;
			} else {
				msg.what = 2;
				msg.obj = jsonObject.getString("message");
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception from the connection, reading, JSON parsing or number parsing lands
			// here, and its toString text is what gets shown to the user.
			msg.what = 3;
			msg.obj = e.toString();
		} finally {
			// Disconnects once the body has been read, or after a failure.
			if (conn != null) {
				conn.disconnect();
			}
		}
		// Sent after the finally block, so the connection is closed before the main thread handles
		// the result.
		myHandler.sendMessage(msg);
	}

	/**
	 * Created with the no-argument constructor while the activity is built, so it is bound to the
	 * main thread's looper and may touch views.
	 */
	Handler myHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				final Bundle bundle = (Bundle) msg.obj;
				// wk_shoplogo holds image paths joined by "-", and only the first is loaded,
				// prefixed with Constant.DomainName; "a.jpg-b.jpg" loads DomainName plus "a.jpg".
				String[] urls = bundle.getString("wk_shoplogo").split("-");
				ImageLoader.getInstance().displayImage(
						Constant.DomainName + urls[0], iv_shoplogo);
				tv_shopname.setText(bundle.getString("user_name"));
				tv_shop_address.setText(bundle.getString("wk_address"));
				tv_shop_introduce.setText(bundle.getString("wk_textarea"));
				ShopDetailAdapter adapter = new ShopDetailAdapter(context,
						allList);
				tv_saleNum.setText(bundle.getString("xiaoliang"));
				all_listview.setAdapter(adapter);
				// The dial listener is attached only on success, so before that tapping the phone
				// icon does nothing; it reads wk_tel from the captured bundle.
				iv_phone.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// ACTION_DIAL opens the dialer with the number filled in and does not
						// place the call itself.
						Intent intent = new Intent(Intent.ACTION_DIAL, Uri
								.parse("tel:" + bundle.getString("wk_tel")));
						context.startActivity(intent);
					}
				});
				break;
			case 2:
				// Shows the server's message string sent with what 2.
				ToastUtils.show(context, msg.obj.toString());
				break;
			case 3:
				// Shows the exception text sent with what 3.
				ToastUtils.show(context, msg.obj.toString());
				break;
			}
			// Runs after every branch, so the loading animation is hidden for success and failure
			// alike.
			disMissLoadingAnim();
		};
	};
	FragmentManager fm;
	FragmentTransaction transaction;
}
