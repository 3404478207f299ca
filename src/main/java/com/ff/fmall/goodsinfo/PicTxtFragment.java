/*
 * Shows a goods item's pictures as a vertical run of images. When the view is created, a worker
 * thread fetches the goods record for the "goodId" extra of the host activity's intent and splits
 * its picture list into urlArray. It then reports to myHandler with what 1 (pictures ready), 2
 * (server message) or 3 (exception text). The handler either adds one ImageView per path to ll_pic
 * or shows a toast.
 */
package com.ff.fmall.goodsinfo;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ff.fmall.R;
import com.ff.fmall.util.Constant;
import com.ff.fmall.util.HttpRequestUtil;
import com.ff.fmall.util.ToastUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;

import org.json.JSONObject;

public class PicTxtFragment extends Fragment {

	LinearLayout ll_pic;
	/**
	 * Set by the worker thread before it sends what 1, and read only by the handler for that
	 * message.
	 */
	String[] urlArray;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_goods_pic, null);
		ll_pic = (LinearLayout) view.findViewById(R.id.ll_pic);
		// The network call runs off the main thread, and its results reach the views only through
		// myHandler.
		new Thread(new Runnable() {

			@Override
			public void run() {

				get2Server();

			}
		}).start();
		return view;
	}

	protected void get2Server() {
		HashMap<String, String> params = new HashMap<String, String>();
		Message msg = new Message();
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) HttpRequestUtil.sendGetRequest("goods/show/goods_id/"+getActivity().getIntent().getExtras().getString("goodId"), params,
					null);
			InputStream is = conn.getInputStream();
			String allresult = HttpRequestUtil.read2String(is);

			JSONObject jsonObject = new JSONObject(allresult);
			if (jsonObject.getString("code").equals("200")) {
				String result = jsonObject.getString("goods");
				JSONObject res = new JSONObject(result);
				String urlArr = res.get("goods_img").toString();
				// goods_img holds comma-separated relative paths; for example "a.jpg,b.jpg" gives
				// two entries, and each is later prefixed with Constant.DomainName.
				urlArray = urlArr.split(",");
				msg.what = 1;
			} else {
				msg.what = 2;
				msg.obj = jsonObject.getString("message");
			}
		} catch (Exception e) {
			msg.what = 3;
			msg.obj = e.toString();
		} finally {
			// conn stays null when the request throws before it is assigned, for example when
			// building the path fails.
			if (conn != null) {
				conn.disconnect();
			}
		}
		// Exactly one message is posted per request, whichever branch ran.
		myHandler.sendMessage(msg);
	}

	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The user may have left the page before the reply came back.
			if (getActivity() == null) {
				return;
			}
			switch (msg.what) {
			case 1:

				for (int i = 0; i < urlArray.length; i++) {
					ImageView imageView = new ImageView(
							PicTxtFragment.this.getActivity());
					
					imageView.setScaleType(ImageView.ScaleType.CENTER);
					ImageLoader.getInstance().displayImage(Constant.DomainName+urlArray[i],
							imageView, new SimpleImageLoadingListener() {
								@Override
								public void onLoadingFailed(String imageUri,
										View view, FailReason failReason) {
									ToastUtils.show(PicTxtFragment.this
											.getActivity(), "加载失败");
								}
							});
					ll_pic.addView(imageView);
				}

				break;
			case 2:
				ToastUtils.show(getActivity(), msg.obj.toString());
				break;
			case 3:
				ToastUtils.show(getActivity(), msg.obj.toString());
				break;
			}
		}
	};

}
