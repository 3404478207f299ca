/*
 * Builds a product home screen: a four-page image banner, three rows of image tiles and twelve
 * product tiles with name and price, where each tile opens GoodsInfo with its good_id. On view
 * creation it first shows the JSON cached under "mainPageCache", then, when online, fetches
 * "ads/index" on a worker thread, caches a reply whose code is "200", and parses it into four
 * lists of string maps. parseData never touches views; it posts a message to myHandler, whose
 * handler calls showData to start image loads and fill texts. A daemon Timer and page swipes share
 * currentPage to advance the banner every three seconds. A network location fix writes coordinates
 * and city into static fields of Constant and may offer to replace the city stored under
 * "currentCity"; the timer and location updates are released in onDestroyView.
 */
package com.ff.fmall;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.example.mylib.utils.NetUtils;
import com.example.mylib.utils.SharedPreferencesUtil;
import com.ff.fmall.ImgCache.CacheImageAsyncTask;
import com.ff.fmall.adapter.ViewPagerAdapter;
import com.ff.fmall.switchcity.SwitchCityActivity;
import com.ff.fmall.ui.CustomerScrollView;
import com.ff.fmall.ui.ScrollViewListener;
import com.ff.fmall.util.Constant;
import com.ff.fmall.util.HttpRequestUtil;
import com.ff.fmall.util.ToastUtils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.afinal.simplecache.ACache;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "NewApi", "HandlerLeak" })
public class HomeFragment extends Fragment implements AMapLocationListener,
		ScrollViewListener, OnClickListener {

	private ViewPager viewPager;
	private ArrayList<View> views;
	private ViewPagerAdapter vpAdapter;
	// Indicator dots, one per banner page and indexed like the pages, so onPageSelected can
	// highlight the dot at the selected page index.
	private ImageView[] imageViews;
	// 包裹滑动图片LinearLayout
	private ViewGroup group;
	private ImageView imageView;
	TextView tv_location, tv_special, tv_recomment, tv_salerank, tv_menu1,
			tv_menu2, tv_menu3, tv_menu4, tv_menu5, tv_menu6, tv_menu7,
			tv_menu8;
	TextView tv_name1, tv_name2, tv_name3, tv_name4, tv_name5, tv_name6,
			tv_name7, tv_name8, tv_name9, tv_name10, tv_name11, tv_name12;
	TextView tv3_1, tv3_2, tv4_1, tv4_2, tv5_1, tv5_2, tv6_1, tv6_2, tv7_1,
			tv7_2, tv8_1, tv8_2;
	ImageView iv1, iv2, iv3, iv4;
	ImageView iv1_1, iv1_2, iv1_3;
	ImageView iv2_1, iv2_2, iv2_3;
	ImageView iv3_1, iv3_2;
	ImageView iv4_1, iv4_2;
	ImageView iv5_1, iv5_2;
	ImageView iv6_1, iv6_2;
	ImageView iv7_1, iv7_2;
	ImageView iv8_1, iv8_2;
	EditText et_search;
	CustomerScrollView scrollView;
	ACache cache;
	LinearLayout ll_title;
	SpannableString spanString;
	// Filled by parseData from the "slides", "today", "best" and "all" arrays; each map holds
	// "img" and "good_id", and allList entries also hold "goods_name" and "shop_price". These are
	// null until the first parse, which goodId checks for.
	List<HashMap<String, String>> slidesList;
	List<HashMap<String, String>> todayList;
	List<HashMap<String, String>> bestList;
	List<HashMap<String, String>> allList;
	Context context;
	// Request code for SwitchCityActivity, matched again in onActivityResult.
	private int SWITCH_CITY_CODE = 1;

	// 定位获取经纬度
	private LocationManagerProxy mLocationManagerProxy;
	// Assigned in onAttach from the host activity, so tv_menu1 clicks need the fragment to be
	// attached.
	FragmentCallBack fragmentCallBack = null;
	// Banner position shared by the timer task and GuidePageChangeListener; it can briefly hold 4
	// or -1 during the wrap-around below.
	int currentPage = 0;
	Timer timer;
	// Runs on the Timer's background thread, so it hands the page change to the UI thread, where
	// ViewPager must be changed.
	TimerTask task = new TimerTask() {
		@Override
		public void run() {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Pre-increment moves to the next page with smooth scrolling. Once currentPage
					// reaches 4, the next tick sets it to -1 without moving, and the tick after
					// that increments it to 0, so the banner returns to the first slide.
					if (currentPage < 4) {
						viewPager.setCurrentItem(++currentPage, true);
					} else {
						currentPage = -1;
					}
				}

			});
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// initView must run before the connectivity check below, because it is what assigns
		// context.
		View view = inflater.inflate(R.layout.fragment_home, null);
		initView(view);
		// Without a connection only a toast is shown; any cached data that initView queued still
		// gets displayed.
		if (NetUtils.isConnected(context)) {
			new Thread(new Runnable() {
				public void run() {
					HashMap<String, String> params = new HashMap<String, String>();
					// The request is sent with an empty parameter map.
					get2Server(params);
				}
			}).start();
		} else {
			ToastUtils.show(context, "请确保网络连接");
		}
		initLoc();
		return view;
	}

	public void onStart() {
		super.onStart();
	}

	private void initView(View view) {
		// Every later use of context in this class, including NetUtils.isConnected in
		// onCreateView, relies on this assignment.
		context = getActivity();
		cache = ACache.get(context);
		if (cache.getAsJSONObject("mainPageCache") != null) {

			try {
				// Flag 4 makes the cached copy display silently. Because parseData only posts a
				// message, showData runs after this method has finished looking up the views it
				// fills.
				parseData(cache.getAsJSONObject("mainPageCache"), 4);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		scrollView = (CustomerScrollView) view.findViewById(R.id.scrollView1);
		scrollView.setScrollViewListener(this);
		ll_title = (LinearLayout) view.findViewById(R.id.ll_home_title);
		// The title bar starts fully transparent; onScrollChanged raises its alpha as the page
		// scrolls.
		ll_title.getBackground().setAlpha(0);

		tv_location = (TextView) view.findViewById(R.id.tv_location);
		tv_location.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, SwitchCityActivity.class);
				// The chosen city returns through onActivityResult with SWITCH_CITY_CODE.
				startActivityForResult(intent, SWITCH_CITY_CODE);
			}
		});
		String currentCity = SharedPreferencesUtil.getData(context,
				"currentCity", "").toString();
		// An empty stored value leaves the layout's default text in place until a location fix or
		// a city choice sets it.
		if (!currentCity.equals("")) {
			tv_location.setText(currentCity);
		}

		tv_special = (TextView) view.findViewById(R.id.tv_special);
		tv_recomment = (TextView) view.findViewById(R.id.tv_recomment);
		tv_salerank = (TextView) view.findViewById(R.id.tv_salerank);
		et_search = (EditText) view.findViewById(R.id.et_search);
		et_search.setOnClickListener(this);

		iv1_1 = (ImageView) view.findViewById(R.id.iv1_1);
		iv1_1.setOnClickListener(this);
		iv1_2 = (ImageView) view.findViewById(R.id.iv1_2);
		iv1_2.setOnClickListener(this);
		iv1_3 = (ImageView) view.findViewById(R.id.iv1_3);
		iv1_3.setOnClickListener(this);
		iv2_1 = (ImageView) view.findViewById(R.id.iv2_1);
		iv2_1.setOnClickListener(this);
		iv2_2 = (ImageView) view.findViewById(R.id.iv2_2);
		iv2_2.setOnClickListener(this);
		iv2_3 = (ImageView) view.findViewById(R.id.iv2_3);
		iv2_3.setOnClickListener(this);
		iv3_1 = (ImageView) view.findViewById(R.id.iv3_1);
		iv3_1.setOnClickListener(this);
		iv3_2 = (ImageView) view.findViewById(R.id.iv3_2);
		iv3_2.setOnClickListener(this);
		iv4_1 = (ImageView) view.findViewById(R.id.iv4_1);
		iv4_1.setOnClickListener(this);
		iv4_2 = (ImageView) view.findViewById(R.id.iv4_2);
		iv4_2.setOnClickListener(this);
		iv5_1 = (ImageView) view.findViewById(R.id.iv5_1);
		iv5_1.setOnClickListener(this);
		iv5_2 = (ImageView) view.findViewById(R.id.iv5_2);
		iv5_2.setOnClickListener(this);
		iv6_1 = (ImageView) view.findViewById(R.id.iv6_1);
		iv6_1.setOnClickListener(this);
		iv6_2 = (ImageView) view.findViewById(R.id.iv6_2);
		iv6_2.setOnClickListener(this);
		iv7_1 = (ImageView) view.findViewById(R.id.iv7_1);
		iv7_1.setOnClickListener(this);
		iv7_2 = (ImageView) view.findViewById(R.id.iv7_2);
		iv7_2.setOnClickListener(this);
		iv8_1 = (ImageView) view.findViewById(R.id.iv8_1);
		iv8_1.setOnClickListener(this);
		iv8_2 = (ImageView) view.findViewById(R.id.iv8_2);
		iv8_2.setOnClickListener(this);

		Bitmap b = BitmapFactory.decodeResource(getResources(),
				R.drawable.hot);
		ImageSpan imgSpan = new ImageSpan(context, b);
		// The four characters of "icon" are covered by an ImageSpan of the hot drawable, so every
		// product name set from spanString starts with that image instead of the text.
		spanString = new SpannableString("icon");
		spanString.setSpan(imgSpan, 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		tv_name1 = (TextView) view.findViewById(R.id.tv_name1);

		tv_name2 = (TextView) view.findViewById(R.id.tv_name2);

		tv_name3 = (TextView) view.findViewById(R.id.tv_name3);

		tv_name4 = (TextView) view.findViewById(R.id.tv_name4);
		tv_name5 = (TextView) view.findViewById(R.id.tv_name5);

		tv_name6 = (TextView) view.findViewById(R.id.tv_name6);
		tv_name7 = (TextView) view.findViewById(R.id.tv_name7);
		tv_name8 = (TextView) view.findViewById(R.id.tv_name8);
		tv_name9 = (TextView) view.findViewById(R.id.tv_name9);
		tv_name10 = (TextView) view.findViewById(R.id.tv_name10);
		tv_name11 = (TextView) view.findViewById(R.id.tv_name11);
		tv_name12 = (TextView) view.findViewById(R.id.tv_name12);

		tv3_1 = (TextView) view.findViewById(R.id.tv3_1);
		tv3_2 = (TextView) view.findViewById(R.id.tv3_2);
		tv4_1 = (TextView) view.findViewById(R.id.tv4_1);
		tv4_2 = (TextView) view.findViewById(R.id.tv4_2);
		tv5_1 = (TextView) view.findViewById(R.id.tv5_1);
		tv5_2 = (TextView) view.findViewById(R.id.tv5_2);
		tv6_1 = (TextView) view.findViewById(R.id.tv6_1);
		tv6_2 = (TextView) view.findViewById(R.id.tv6_2);
		tv7_1 = (TextView) view.findViewById(R.id.tv7_1);
		tv7_2 = (TextView) view.findViewById(R.id.tv7_2);
		tv8_1 = (TextView) view.findViewById(R.id.tv8_1);
		tv8_2 = (TextView) view.findViewById(R.id.tv8_2);

		tv_menu1 = (TextView) view.findViewById(R.id.tv_menu1);
		tv_menu1.setOnClickListener(this);
		tv_menu2 = (TextView) view.findViewById(R.id.tv_menu2);
		tv_menu2.setOnClickListener(this);
		tv_menu3 = (TextView) view.findViewById(R.id.tv_menu3);
		tv_menu3.setOnClickListener(this);
		tv_menu4 = (TextView) view.findViewById(R.id.tv_menu4);
		tv_menu4.setOnClickListener(this);
		tv_menu5 = (TextView) view.findViewById(R.id.tv_menu5);
		tv_menu5.setOnClickListener(this);
		tv_menu6 = (TextView) view.findViewById(R.id.tv_menu6);
		tv_menu6.setOnClickListener(this);
		tv_menu7 = (TextView) view.findViewById(R.id.tv_menu7);
		tv_menu7.setOnClickListener(this);
		tv_menu8 = (TextView) view.findViewById(R.id.tv_menu8);
		tv_menu8.setOnClickListener(this);

		// The four banner pages are built in code, not from the layout; FIT_XY stretches each
		// downloaded slide to fill the page.
		iv1 = new ImageView(context);
		iv1.setScaleType(ImageView.ScaleType.FIT_XY);
		iv2 = new ImageView(context);
		iv2.setScaleType(ImageView.ScaleType.FIT_XY);
		iv3 = new ImageView(context);
		iv3.setScaleType(ImageView.ScaleType.FIT_XY);
		iv4 = new ImageView(context);
		iv4.setScaleType(ImageView.ScaleType.FIT_XY);
		iv1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Slide pages map to slidesList indices 0 to 3; before all four slides are parsed
				// goodId gives null and the click opens nothing.
				showDetail(goodId(slidesList, 0));
			}
		});
		iv2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showDetail(goodId(slidesList, 1));
			}
		});
		iv3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showDetail(goodId(slidesList, 2));
			}
		});
		iv4.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showDetail(goodId(slidesList, 3));
			}
		});
		viewPager = (ViewPager) view.findViewById(R.id.viewpager);
		views = new ArrayList<View>();
		views.add(iv1);
		views.add(iv2);
		views.add(iv3);
		views.add(iv4);
		// Page order follows the views list, so page i shows slide i and its click uses slidesList
		// index i.
		vpAdapter = new ViewPagerAdapter(views);
		imageViews = new ImageView[views.size()];
		group = (ViewGroup) view.findViewById(R.id.viewGroup);
		for (int i = 0; i < views.size(); i++) {
			imageView = new ImageView(context);
			// Each dot is 20 by 20 with 30 padding on every side, and is added to group in page
			// order.
			imageView.setLayoutParams(new ViewGroup.LayoutParams(20, 20));
			imageView.setPadding(30, 30, 30, 30);
			imageViews[i] = imageView;
			if (i == 0) {
				imageViews[i]
						.setBackgroundResource(R.drawable.page_indicator_focused);
			} else {
				imageViews[i].setBackgroundResource(R.drawable.page_indicator);
			}
			group.addView(imageViews[i]);
		}
		viewPager.setOnPageChangeListener(new GuidePageChangeListener());
		// The listener is set before the adapter, so page selections after setup update
		// currentPage and the dots.
		viewPager.setAdapter(vpAdapter);

		// A daemon timer thread; its first run comes after the first delay, so the user sees page
		// 0 before the banner moves.
		timer = new Timer(true);
		timer.schedule(task, 3000, 3000); // 延时3000ms后执行，3000ms执行一次
	}

	// Called on a worker thread from onCreateView. Success goes to parseData with flag 1; an
	// unsuccessful code or any exception goes to myHandler as message 2, whose text becomes a
	// toast.
	protected void get2Server(HashMap<String, String> params) {
		Message msg = new Message();
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) HttpRequestUtil.sendGetRequest(
					"ads/index", params, null);
			InputStream is = conn.getInputStream();
			String allresult = HttpRequestUtil.read2String(is);
			Log.i("result", allresult);
			JSONObject jsonObject = new JSONObject(allresult);
			// The code field is compared as a string, so a reply with code "200" counts as
			// success.
			if (jsonObject.getString("code").equals("200")) {
				// The reply is cached before parsing. If parseData then throws, the cache already
				// holds the new reply, and the catch below reports the exception text.
				cache.put("mainPageCache", jsonObject);
				parseData(jsonObject, 1);
			} else {
				// The server's "message" text is shown as the toast.
				msg = Message.obtain(myHandler, 2, jsonObject.getString("message"));
				msg.sendToTarget();
			}
		} catch (Exception e) {
			e.printStackTrace();
			msg = Message.obtain(myHandler, 2, e.toString());
			msg.sendToTarget();
		} finally {
			if (conn != null) {
				// The finally block runs after both success and failure, so the connection is
				// released on every path.
				conn.disconnect();
			}
		}
	}

	// Replaces all four list fields with fresh empty lists, then fills each one from its array.
	// Flag 1 posts message 1, which shows data plus a success toast; flag 4 posts message 4, which
	// shows data silently; any other flag posts nothing. A missing key or a malformed array throws
	// JSONException to the caller.
	private void parseData(JSONObject jsonObject, int flag) throws JSONException {
		slidesList = new ArrayList<HashMap<String, String>>();
		todayList = new ArrayList<HashMap<String, String>>();
		bestList = new ArrayList<HashMap<String, String>>();
		allList = new ArrayList<HashMap<String, String>>();

		String slides = jsonObject.getString("slides");
		JSONArray slidesArray = new JSONArray(slides);
		// Only an array of exactly 4 slides is kept. An array of 3 or 5 leaves slidesList empty,
		// so showData throws at its first get and clicks find no good_id.
		if (slidesArray.length() == 4) {
			for (int i = 0; i < slidesArray.length(); i++) {
				HashMap<String, String> item = new HashMap<String, String>();
				item.put("img", slidesArray.getJSONObject(i).getString(
						"ad_code"));
				item.put("good_id", slidesArray.getJSONObject(i).getString(
						"good_id"));
				slidesList.add(item);
			}
		}

		String today = jsonObject.getString("today");
		JSONArray todayArray = new JSONArray(today);
		// Both "today" and "best" must hold exactly 3 entries, matching the three tiles in each
		// row.
		if (todayArray.length() == 3) {
			for (int i = 0; i < todayArray.length(); i++) {
				HashMap<String, String> item = new HashMap<String, String>();
				item.put("img",
						todayArray.getJSONObject(i).getString("ad_code"));
				item.put("good_id",
						todayArray.getJSONObject(i).getString("good_id"));
				todayList.add(item);
			}
		}

		String best = jsonObject.getString("best");
		JSONArray bestArray = new JSONArray(best);
		if (bestArray.length() == 3) {
			for (int i = 0; i < bestArray.length(); i++) {
				HashMap<String, String> item = new HashMap<String, String>();
				item.put("img",
						bestArray.getJSONObject(i).getString("ad_code"));
				item.put("good_id",
						bestArray.getJSONObject(i).getString("good_id"));
				bestList.add(item);
			}
		}

		String all = jsonObject.getString("all");
		JSONArray allArray = new JSONArray(all);
		// Exactly 12 products are needed, one for each name, price and image slot filled by
		// showData.
		if (allArray.length() == 12) {
			for (int i = 0; i < allArray.length(); i++) {
				HashMap<String, String> item = new HashMap<String, String>();
				item.put("img", allArray.getJSONObject(i).getString("ad_code"));
				item.put("good_id",
						allArray.getJSONObject(i).getString("good_id"));
				item.put("goods_name",
						allArray.getJSONObject(i).getString("goods_name"));
				item.put("shop_price",
						allArray.getJSONObject(i).getString("shop_price"));
				allList.add(item);
			}
		}
		if (flag == 1) {
			Message.obtain(myHandler, 1).sendToTarget();
		} else if (flag == 4) {
			Message.obtain(myHandler, 4).sendToTarget();
		}
	}
	
	// Runs showData and the toasts on the handler's thread. Message 1 comes from a network parse,
	// message 4 from the cached parse, and messages 2 and 3 carry a text in obj.
	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				try {
					// A section with another count than parseData expects leaves its list empty,
					// and showData stops at it; the error is shown instead of success.
					showData();
					ToastUtils.show(context, "加载成功");
				} catch (Exception e) {
					ToastUtils.show(context, e.toString());
				}
				break;
			// msg.obj must be non-null here, because its toString is shown.
			case 2:
				ToastUtils.show(context, msg.obj.toString());
				break;
			case 3:
				ToastUtils.show(context, msg.obj.toString());
				break;
			case 4:
				// Exceptions from a cached copy that doesn't fit the expected counts are dropped
				// without a toast.
				try {
					showData();
				} catch (Exception e) {
				}
				break;
			default:
				break;
			}
		}
	};

	// Starts one CacheImageAsyncTask per tile with Constant.mainPageImgUrl followed by the item's
	// img value, then fills names and prices. allList index k maps to image iv(3+k/2)_(k%2+1),
	// name tv_name(k+1) and price tv(3+k/2)_(k%2+1). For example, k = 5 goes to iv5_2, tv_name6
	// and tv5_2. An exception partway leaves the earlier tiles already updated.
	private void showData() {
		new CacheImageAsyncTask(iv1, context).execute(Constant.mainPageImgUrl
				+ slidesList.get(0).get("img").toString());
		new CacheImageAsyncTask(iv2, context).execute(Constant.mainPageImgUrl
				+ slidesList.get(1).get("img").toString());
		new CacheImageAsyncTask(iv3, context).execute(Constant.mainPageImgUrl
				+ slidesList.get(2).get("img").toString());
		new CacheImageAsyncTask(iv4, context).execute(Constant.mainPageImgUrl
				+ slidesList.get(3).get("img").toString());
		new CacheImageAsyncTask(iv1_1, context).execute(Constant.mainPageImgUrl + todayList.get(0).get("img").toString());
		new CacheImageAsyncTask(iv1_2, context)
				.execute(Constant.mainPageImgUrl
						+ todayList.get(1).get("img").toString());
		new CacheImageAsyncTask(iv1_3, context)
				.execute(Constant.mainPageImgUrl
						+ todayList.get(2).get("img").toString());
		new CacheImageAsyncTask(iv2_1, context).execute(Constant.mainPageImgUrl
				+ bestList.get(0).get("img").toString());
		new CacheImageAsyncTask(iv2_2, context).execute(Constant.mainPageImgUrl
				+ bestList.get(1).get("img").toString());
		new CacheImageAsyncTask(iv2_3, context).execute(Constant.mainPageImgUrl
				+ bestList.get(2).get("img").toString());
		new CacheImageAsyncTask(iv3_1, context).execute(Constant.mainPageImgUrl
				+ allList.get(0).get("img").toString());
		
		
		// setText with the span puts the hot image first, and append adds the name after it.
		tv_name1.setText(spanString);
		tv_name1.append(allList.get(0).get("goods_name").toString());
		// The shop_price string is shown unchanged after the currency sign.
		tv3_1.setText("￥" + allList.get(0).get("shop_price"));
		new CacheImageAsyncTask(iv3_2, context).execute(Constant.mainPageImgUrl
				+ allList.get(1).get("img").toString());
		tv_name2.setText(spanString);
		tv_name2.append(allList.get(1).get("goods_name").toString());
		tv3_2.setText("￥" + allList.get(1).get("shop_price"));
		new CacheImageAsyncTask(iv4_1, context).execute(Constant.mainPageImgUrl+allList.get(2).get("img").toString());
		tv_name3.setText(spanString);
		tv_name3.append(allList.get(2).get("goods_name").toString());
		tv4_1.setText("￥" + allList.get(2).get("shop_price"));
		new CacheImageAsyncTask(iv4_2, context).execute(Constant.mainPageImgUrl+allList.get(3).get("img").toString());
		tv_name4.setText(spanString);
		tv_name4.append(allList.get(3).get("goods_name").toString());
		tv4_2.setText("￥" + allList.get(3).get("shop_price"));
		new CacheImageAsyncTask(iv5_1, context).execute(Constant.mainPageImgUrl+allList.get(4).get("img").toString());
		tv_name5.setText(spanString);
		tv_name5.append(allList.get(4).get("goods_name").toString());
		tv5_1.setText("￥" + allList.get(4).get("shop_price"));
		new CacheImageAsyncTask(iv5_2, context).execute(Constant.mainPageImgUrl+allList.get(5).get("img").toString());
		tv_name6.setText(spanString);
		tv_name6.append(allList.get(5).get("goods_name").toString());
		tv5_2.setText("￥" + allList.get(5).get("shop_price"));
		new CacheImageAsyncTask(iv6_1, context).execute(Constant.mainPageImgUrl+allList.get(6).get("img").toString());
		tv_name7.setText(spanString);
		tv_name7.append(allList.get(6).get("goods_name").toString());
		tv6_1.setText("￥" + allList.get(6).get("shop_price"));
		new CacheImageAsyncTask(iv6_2, context).execute(Constant.mainPageImgUrl+allList.get(7).get("img").toString());
		tv_name8.setText(spanString);
		tv_name8.append(allList.get(7).get("goods_name").toString());
		tv6_2.setText("￥" + allList.get(7).get("shop_price"));
		new CacheImageAsyncTask(iv7_1, context).execute(Constant.mainPageImgUrl+allList.get(8).get("img").toString());
		tv_name9.setText(spanString);
		tv_name9.append(allList.get(8).get("goods_name").toString());
		tv7_1.setText("￥" + allList.get(8).get("shop_price"));
		new CacheImageAsyncTask(iv7_2, context).execute(Constant.mainPageImgUrl+allList.get(9).get("img").toString());
		tv_name10.setText(spanString);
		tv_name10.append(allList.get(9).get("goods_name").toString());
		tv7_2.setText("￥" + allList.get(9).get("shop_price"));
		new CacheImageAsyncTask(iv8_1, context).execute(Constant.mainPageImgUrl+allList.get(10).get("img").toString());
		tv_name11.setText(spanString);
		tv_name11.append(allList.get(10).get("goods_name").toString());
		tv8_1.setText("￥" + allList.get(10).get("shop_price"));
		new CacheImageAsyncTask(iv8_2, context).execute(Constant.mainPageImgUrl+allList.get(11).get("img").toString());
		tv_name12.setText(spanString);
		tv_name12.append(allList.get(11).get("goods_name").toString());
		tv8_2.setText("￥" + allList.get(11).get("shop_price"));
	}

	@Override
	public void onClick(View arg0) {
		// Handles clicks on the menu texts, the search box and the tile images. Tile ids map to
		// list indices in the same order that showData uses to fill them.
		switch (arg0.getId()) {
		case R.id.tv_menu1:
			// The callback is invoked with a null argument; the host activity decides what
			// happens.
			fragmentCallBack.callback(null);
			break;
		case R.id.tv_menu2:
			Intent intent = new Intent(getActivity(), web.class);
			startActivity(intent);
			break;
		case R.id.tv_menu5:
			// ACTION_DIAL opens the dialer with the number filled in; it does not place the call.
			Intent it = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+"010000000000"));
			context.startActivity(it);
			break;
		// These indices match the counts parseData requires for todayList, bestList and allList;
		// while a list lacks them (not loaded, or another count came) goodId gives null.
		case R.id.iv1_1:
			showDetail(goodId(todayList, 0));
			break;
		case R.id.iv1_2:
			showDetail(goodId(todayList, 1));
			break;
		case R.id.iv1_3:
			showDetail(goodId(todayList, 2));
			break;
		case R.id.iv2_1:
			showDetail(goodId(bestList, 0));
			break;
		case R.id.iv2_2:
			showDetail(goodId(bestList, 1));
			break;
		case R.id.iv2_3:
			showDetail(goodId(bestList, 2));
			break;
		case R.id.iv3_1:
			showDetail(goodId(allList, 0));
			break;
		case R.id.iv3_2:
			showDetail(goodId(allList, 1));
			break;
		case R.id.iv4_1:
			showDetail(goodId(allList, 2));
			break;
		case R.id.iv4_2:
			showDetail(goodId(allList, 3));
			break;
		case R.id.iv5_1:
			showDetail(goodId(allList, 4));
			break;
		case R.id.iv5_2:
			showDetail(goodId(allList, 5));
			break;
		case R.id.iv6_1:
			showDetail(goodId(allList, 6));
			break;
		case R.id.iv6_2:
			showDetail(goodId(allList, 7));
			break;
		case R.id.iv7_1:
			showDetail(goodId(allList, 8));
			break;
		case R.id.iv7_2:
			showDetail(goodId(allList, 9));
			break;
		case R.id.iv8_1:
			showDetail(goodId(allList, 10));
			break;
		case R.id.iv8_2:
			showDetail(goodId(allList, 11));
			break;
		case R.id.et_search:
			Intent searchIntent = new Intent(getActivity(),SearchActivity.class);
			// SearchActivity receives flag "1" as a string extra.
			searchIntent.putExtra("flag", "1");
			startActivity(searchIntent);
			break;
		default:
			break;
		}
	}

	class GuidePageChangeListener implements
			android.support.v4.view.ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int arg0) {
			// Keeping currentPage in step with swipes makes the timer continue from where the user
			// stopped. For example, after a swipe to page 2, the next tick shows page 3.
			currentPage = arg0;
			// 循环图片,当前图片下标与当前小圆点下标一致
			for (int i = 0; i < imageViews.length; i++) {
				imageViews[arg0]
						.setBackgroundResource(R.drawable.page_indicator_focused);
				if (arg0 != i) {
					imageViews[i]
							.setBackgroundResource(R.drawable.page_indicator);
				}
			}
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be a MainActivity; any other activity causes a ClassCastException here.
		fragmentCallBack = (MainActivity) activity;
	}

	// A null id, meaning the data is not loaded or the index is missing, opens nothing. Otherwise
	// GoodsInfo receives the id as the "goodId" extra.
	public void showDetail(String id) {
		if (id != null) {
			Intent intent = new Intent();
			intent.setClass(getActivity(), GoodsInfo.class);
			intent.putExtra("goodId", id);
			startActivity(intent);
		}
	}

	// The good_id at index i of list, or null while the list is not loaded or has no such entry.
	private String goodId(List<HashMap<String, String>> list, int i) {
		// For example, todayList with 3 entries gives null for i = 3, and so does a null list
		// before any parse.
		return list != null && i < list.size() ? list.get(i).get("good_id") : null;
	}

	// 获取定位信息
	private void initLoc() {
		// 初始化定位
		mLocationManagerProxy = LocationManagerProxy.getInstance(getActivity());
		// 每隔60秒或移动15米发起一次网络定位请求
		mLocationManagerProxy.setGpsEnable(false);
		// Network location only, because GPS was disabled on the line above; results come to
		// onLocationChanged(AMapLocation).
		mLocationManagerProxy.requestLocationData("lbs", 60 * 1000, 15, this);
	}

	// These four callbacks come from the platform listener interface and do nothing here; only the
	// AMapLocation callback below handles location.
	@Override
	public void onLocationChanged(Location location) {}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {}

	@Override
	public void onProviderEnabled(String provider) {}

	@Override
	public void onProviderDisabled(String provider) {}

	// Treats a non-null location with error code 0 as a fix. Coordinates and city go into
	// Constant's static fields for other screens to read, and updates stop after the first fix. A
	// failed callback only shows a toast and keeps listening.
	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		if (amapLocation != null
				&& amapLocation.getAMapException().getErrorCode() == 0) {
			Constant.lat = amapLocation.getLatitude();
			Constant.lon = amapLocation.getLongitude();
			// The last character of the city name is dropped; a 3-character name keeps its first 2
			// characters.
			Constant.city = amapLocation.getCity().substring(0,
					amapLocation.getCity().length() - 1);
			String currentCity = SharedPreferencesUtil.getData(context,
					"currentCity", "").toString();
			// With no stored city, the located city is stored and shown without asking.
			if (currentCity.equals("")) {
				SharedPreferencesUtil.saveData(context, "currentCity", Constant.city);
				tv_location.setText(Constant.city);
			} else {
				// A stored city that differs from the located one triggers a confirm dialog.
				// Confirming stores and shows the located city; cancelling keeps the stored one.
				// An equal city changes nothing.
				if (!currentCity.equals(Constant.city)) {
					new AlertDialog.Builder(context)
							.setTitle("提示")
							.setMessage(
									"您当前选择的城市为" + currentCity + ",是否切换至"
											+ Constant.city)
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											SharedPreferencesUtil.saveData(context,
													"currentCity",
													Constant.city);
											tv_location.setText(Constant.city);
										}
									})
							.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}
									}).create().show();
				}
			}
			// Stopping after the first fix means the switch dialog appears at most once per view.
			mLocationManagerProxy.removeUpdates(this);
		} else {
			ToastUtils.show(context, "定位失败,请确保网络通畅");
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 1 applies the "city" extra.
		if (requestCode == SWITCH_CITY_CODE && resultCode == 1) {
			// The value is written to the same "currentCity" key that initView reads and the
			// location callback compares against.
			tv_location.setText(data.getStringExtra("city"));
			SharedPreferencesUtil.saveData(context, "currentCity",
					data.getStringExtra("city"));
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Released with the view, so the banner still scrolls when the user comes back from
		// another screen. After cancel, this Timer takes no more tasks; a new view's initView
		// builds a new Timer.
		timer.cancel();
		// The proxy is destroyed with the view; the next onCreateView obtains it again through
		// initLoc.
		mLocationManagerProxy.removeUpdates(this);
		mLocationManagerProxy.destroy();
	}

	@Override
	public void onScrollChanged(CustomerScrollView scrollView, int x, int y,
			int oldx, int oldy) {
		// A negative y hides the title bar. From 0 to 800 the title is shown with background alpha
		// y/4: y = 400 gives 100 and y = 800 gives 200. Past 800 the last alpha set is kept.
		if (y < 0) {
			ll_title.setVisibility(View.INVISIBLE);
		} else if (y <= 800) {
			ll_title.setVisibility(View.VISIBLE);
			ll_title.getBackground().setAlpha(y / 4);
		}
	}
}
