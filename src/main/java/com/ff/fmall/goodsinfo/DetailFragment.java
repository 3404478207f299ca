/*
 * Shows a product's specifications: onCreateView builds the views, starts a loading animation and
 * runs get2Server on a new thread, which fetches the product named by the activity's "goodId"
 * extra and parses the JSON reply. The worker fills the shared goods map and posts one Message to
 * myHandler, whose what code (1 success, 2 server error, 3 exception) decides whether the
 * TextViews are filled or a toast is shown. Because the message is sent after the map is filled,
 * the handler sees the finished map.
 */
package com.ff.fmall.goodsinfo;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ff.fmall.BaseFragment;
import com.ff.fmall.R;
import com.ff.fmall.util.HttpRequestUtil;
import com.ff.fmall.util.ToastUtils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;

import org.json.JSONObject;

public class DetailFragment extends BaseFragment {

	TextView tv_brand;
	TextView tv_model;
	TextView tv_zhinengji;
	
	private TextView tv_style;
	private TextView tv_os;
	private TextView tv_capacity;
	private TextView tv_space;
	private TextView tv_size;
	private TextView tv_camera;
	private TextView tv_frontcamera;
	private TextView tv_fenb;
	private TextView tv_wifi;
	private TextView tv_leixing;
	private TextView tv_other;
	
	
	String[] attrs;
	/**
	 * Written by get2Server on the worker thread under the JSON field names, and read by the
	 * handler only when what is 1.
	 */
	HashMap<String, String> goods;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_goods_detail,null);
		// 初始化View
		InitView(view);
		// Uses the context that InitView has just set, so InitView must run first.
		showLoadingAnim(context);
		// The network call runs off the UI thread; the view is returned at once and filled in
		// later through myHandler.
		new Thread(new Runnable() {
			@Override
			public void run() {
				get2Server();
			}
		}).start();
		return view;
	}

	private void InitView(View view) {
		context = getActivity();
		goods = new HashMap<String, String>();
		tv_brand = (TextView) view.findViewById(R.id.tv_brand);
		tv_model = (TextView) view.findViewById(R.id.tv_model);
		tv_zhinengji = (TextView) view.findViewById(R.id.tv_zhinengji);
		
		tv_style = (TextView) view.findViewById(R.id.tv_style);
		tv_os = (TextView) view.findViewById(R.id.tv_os);
		tv_capacity = (TextView) view.findViewById(R.id.tv_capacity);
		tv_space = (TextView) view.findViewById(R.id.tv_space);
		tv_size = (TextView) view.findViewById(R.id.tv_size);
		tv_camera = (TextView) view.findViewById(R.id.tv_camera);
		tv_frontcamera = (TextView) view.findViewById(R.id.tv_frontcamera);
		tv_fenb = (TextView) view.findViewById(R.id.tv_fenb);
		tv_wifi = (TextView) view.findViewById(R.id.tv_wifi);
		tv_leixing = (TextView) view.findViewById(R.id.tv_leixing);
		tv_other = (TextView) view.findViewById(R.id.tv_other);
		
	}

	/**
	 * 发送传递给后台服务器
	 */
	protected void get2Server() {

		HashMap<String, String> params = new HashMap<String, String>();
		// Built here and sent once after the try block on every path, so each request gets exactly
		// one reply in the handler.
		Message msg = new Message();

		HttpURLConnection conn = null;
		try {
			// 传递给服务器
			conn = (HttpURLConnection) HttpRequestUtil.sendGetRequest("goods/show/goods_id/" + getActivity().getIntent().getExtras().getString("goodId"), params, null);
			InputStream is = conn.getInputStream();
			// 返回服务器结果
			String allresult = HttpRequestUtil.read2String(is);
			JSONObject jsonObject = new JSONObject(allresult);
			// Only a code of "200" counts as success; any other code puts the server's message
			// into msg.obj for a toast.
			if (jsonObject.getString("code").equals("200")) {
				String result = jsonObject.getString("goods");
				JSONObject resultObject = new JSONObject(result);
				// getString throws if a field is absent, jumping to the catch with the map only
				// partly filled and what set to 3.
				goods.put("brand", resultObject.getString("brand"));
				goods.put("model", resultObject.getString("model"));
				goods.put("zhinengji", resultObject.getString("zhinengji"));
				
				goods.put("style", resultObject.getString("style"));
				goods.put("os", resultObject.getString("os"));
				goods.put("capacity", resultObject.getString("capacity"));
				goods.put("space", resultObject.getString("space"));
				
				goods.put("size", resultObject.getString("size"));
				goods.put("camera", resultObject.getString("camera"));
				goods.put("frontcamera", resultObject.getString("frontcamera"));
				goods.put("fenb", resultObject.getString("fenb"));
				
				goods.put("wifi", resultObject.getString("wifi"));
				goods.put("leixing", resultObject.getString("leixing"));
				goods.put("other", resultObject.getString("other"));
				
				msg.what = 1;
			} else {
				msg.what = 2;
				msg.obj = jsonObject.getString("message");
			}
		} catch (Exception e) {
			// Failures in connecting, reading or JSON parsing all end here, with the exception
			// text shown as the toast.
			msg.what = 3;
			msg.obj = e.toString();
		} finally {
			// conn stays null when the request call itself failed, so disconnect runs only for an
			// opened connection.
			if (conn != null) {
				conn.disconnect();
			}
		}
		// 向主线程发送消息
		myHandler.sendMessage(msg);

	}

	/**
	 * Created without a Looper, so it delivers to the looper of the thread that constructs the
	 * fragment, and the TextViews are set there, not on the worker thread.
	 */
	Handler myHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The user may have left the page before the reply came back.
			if (getActivity() == null) {
				return;
			}
			switch (msg.what) {
			// Every key read here was put by get2Server before what was set to 1, so none of these
			// lookups returns null.
			case 1:
				tv_brand.setText(goods.get("brand").toString());
				tv_model.setText(goods.get("model").toString());
				tv_zhinengji.setText(goods.get("zhinengji").toString());
				
				tv_style.setText(goods.get("style").toString());
				tv_os.setText(goods.get("os").toString());
				tv_capacity.setText(goods.get("capacity").toString());
				tv_space.setText(goods.get("space").toString());
				
				tv_size.setText(goods.get("size").toString());
				tv_camera.setText(goods.get("camera").toString());
				tv_frontcamera.setText(goods.get("frontcamera").toString());
				tv_fenb.setText(goods.get("fenb").toString());
				
				tv_wifi.setText(goods.get("wifi").toString());
				tv_leixing.setText(goods.get("leixing").toString());
				tv_other.setText(goods.get("other").toString());
				
				
				disMissLoadingAnim();
				break;
			case 2:
				disMissLoadingAnim();
				ToastUtils.show(getActivity(), msg.obj.toString());
				break;
			case 3:
				disMissLoadingAnim();
				ToastUtils.show(getActivity(), msg.obj.toString());
				break;

			default:
				break;
			}
		}

	};
}
