/*
 * Shows an AMap view centred on Constant.lat and Constant.lon. A worker thread then posts those
 * coordinates to shop/around and turns each returned shop into a marker. The worker never touches
 * the map: it hands a marker list, the server's message or the exception text to myHandler, which
 * runs on the main thread and adds the markers or shows a toast. mapView must be forwarded the
 * activity's lifecycle calls.
 */
package com.ff.fmall.map;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MarkerOptions;
import com.ff.fmall.BaseActivity;
import com.ff.fmall.R;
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

/**
 * 附近门店: a map centred on the user with a marker per shop from shop/around.
 */
@SuppressLint("HandlerLeak")
public class CloudMapActivity extends BaseActivity {

	Context context;
	MapView mapView;
	AMap aMap;

	Handler myHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// what 1 carries the whole list built by post2Server, so the markers appear
				// together or not at all.
				for (MarkerOptions marker : (List<MarkerOptions>) msg.obj) {
					aMap.addMarker(marker);
				}
				break;
			case 2:
				ToastUtils.show(context, msg.obj.toString());
				break;
			// Like case 2, but the text is the exception caught in post2Server rather than the
			// server's message.
			case 3:
				ToastUtils.show(context, msg.obj.toString());
				break;
			}
		}
	};

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_cloud_map);
		setTitle("附近门店");
	}

	@Override
	protected void findViewById() {
		context = this;
		mapView = (MapView) findViewById(R.id.map_view);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// mapView is only assigned in findViewById, so this relies on super.onCreate having called
		// it.
		mapView.onCreate(savedInstanceState);
		aMap = mapView.getMap();
		aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Constant.lat, Constant.lon), 12));
	}

	@Override
	protected void loadData() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				HashMap<String, String> params = new HashMap<String, String>();
				// Longitude comes first: lon 114.3 and lat 30.5 send around=114.3,30.5.
				params.put("around", Constant.lon + "," + Constant.lat);
				post2Server(params);
			}
		}).start();
	}

	protected void post2Server(HashMap<String, String> params) {
		Message msg = new Message();
		try {
			HttpURLConnection conn = (HttpURLConnection) HttpRequestUtil.sendPostRequest("shop/around", params, null);
			InputStream is = conn.getInputStream();
			JSONObject jsonObject = new JSONObject(HttpRequestUtil.read2String(is));
			conn.disconnect();
			if (jsonObject.getString("code").equals("200")) {
				JSONArray array = new JSONArray(jsonObject.getString("result"));
				List<MarkerOptions> markers = new ArrayList<MarkerOptions>();
				for (int i = 0; i < array.length(); i++) {
					JSONObject shop = array.getJSONObject(i);
					// wk_x_y is "lon,lat"
					String[] lonlat = shop.getString("wk_x_y").trim().split(",");
					// LatLng takes latitude first, so the two halves swap: "114.3,30.5" becomes
					// LatLng(30.5, 114.3). A value with no comma throws, and then no marker at all
					// is shown.
					markers.add(new MarkerOptions().title(shop.getString("wk_shopname")).position(
							new LatLng(Double.parseDouble(lonlat[1]), Double.parseDouble(lonlat[0]))));
				}
				msg.obj = markers;
				msg.what = 1;
			} else {
				msg.what = 2;
				msg.obj = jsonObject.getString("message");
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, whether from the network, JSON or number parsing, ends here as what 3.
			msg.what = 3;
			msg.obj = e.toString();
		}
		myHandler.sendMessage(msg);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	protected void onDestroy() {
		mapView.onDestroy();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
	}
}
