/*
 * Shows the goods the user has collected. onCreateView shows the loading animation and starts a
 * worker thread that posts the stored token and user_id to "member/favorite". post2Server parses
 * the JSON reply into list and sends a single Message to myHandler. The handler then binds the
 * list, shows a tip or shows a toast, and hides the animation. Tapping a row opens GoodsInfo with
 * that goods id.
 */
package com.ff.fmall.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.mylib.utils.SharedPreferencesUtil;
import com.ff.fmall.BaseFragment;
import com.ff.fmall.GoodsInfo;
import com.ff.fmall.R;
import com.ff.fmall.bean.CollectionGoodsBean;
import com.ff.fmall.bean.CommonAdapter;
import com.ff.fmall.bean.ViewHolder;
import com.ff.fmall.util.Constant;
import com.ff.fmall.util.HttpRequestUtil;
import com.ff.fmall.util.ToastUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CollectionGoodsFragment extends BaseFragment {
	private View view;
	private ListView listview_collection_goods;
	/**
	 * Null until a reply with code "200"; it is written on the worker thread before the message is
	 * sent, and the handler and item clicks read it afterwards.
	 */
	List<CollectionGoodsBean> list;
	TextView tv_tip;

	/**
	 * A Handler built with no arguments is bound to the looper of the thread that constructs the
	 * fragment; view changes happen here rather than on the worker thread.
	 */
	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Only sent after list has been filled, so the adapter and click positions match the
			// parsed array.
			case 1:
				CollectionGoodsAdapter adapter = new CollectionGoodsAdapter(
						getActivity(), list, R.layout.my_collection_goods_item);
				listview_collection_goods.setAdapter(adapter);
				listview_collection_goods
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								Intent intent = new Intent();
								intent.setClass(getActivity(), GoodsInfo.class);
								intent.putExtra("goodId", list.get(position)
										.getId());
								startActivity(intent);
							}
						});
				break;
			// The server answered with a code other than "200"; its result text goes into the tip
			// view instead of the list.
			case 2:
				tv_tip.setText(msg.obj.toString());
				tv_tip.setVisibility(View.VISIBLE);
				break;
			// Any exception in post2Server ends here and is shown as a toast with the exception
			// text.
			case 3:
				ToastUtils.show(context, msg.obj.toString());
				break;
			default:
				break;
			}
			// Runs after every case, default included, so each request hides the animation it
			// started.
			disMissLoadingAnim();
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.collection_goods, container, false);
		initView();
		showLoadingAnim(context);

		// Network I/O runs off the main thread, where Android would throw
		// NetworkOnMainThreadException.
		new Thread(new Runnable() {
			@Override
			public void run() {
				final HashMap<String, String> param = new HashMap<String, String>();
				// "n" is sent when no token or user_id is stored.
				param.put("token", SharedPreferencesUtil.getData(context,
						"token", "n").toString());
				param.put("user_id",
						SharedPreferencesUtil.getData(context, "user_id", "n")
								.toString());
				post2Server(param);
			}
		}).start();
		return view;
	}

	private void initView() {
		// Sets context before showLoadingAnim and the worker thread use it, so initView must run
		// first.
		context = getActivity();
		listview_collection_goods = (ListView) view
				.findViewById(R.id.listview_collection_goods);
		tv_tip = (TextView) view.findViewById(R.id.tv_tip);
	}

	public class CollectionGoodsAdapter extends CommonAdapter<CollectionGoodsBean> {

		public CollectionGoodsAdapter(Context context, List<CollectionGoodsBean> datas,
				int layoutId) {
			super(context, datas, layoutId);
		}

		@Override
		public void convert(ViewHolder holder, CollectionGoodsBean t) {
			// The stored thumbnail path is relative and is joined to Constant.DomainName.
			ImageLoader.getInstance().displayImage(Constant.DomainName+t.getPhoneImage(),
					((ImageView) holder.getView(R.id.iv_phoneImage)));
			holder.setText(R.id.tv_phoneName, t.getPhoneName());
			holder.setText(R.id.tv_giving, t.getGiving());
			holder.setText(R.id.tv_phonePrice, "价格:￥" + t.getPrice());
		}
	}

	protected void post2Server(HashMap<String, String> params) {
		// Each path below sets what to 1, 2 or 3, so the handler never gets the default 0.
		Message msg = new Message();
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) HttpRequestUtil.sendPostRequest(
					"member/favorite", params, null);
			InputStream is = conn.getInputStream();
			String allresult = HttpRequestUtil.read2String(is);
			Log.i("allresult", allresult);
			JSONObject jsonObject = new JSONObject(allresult);
			if (jsonObject.getString("code").equals("200")) {
				list = new ArrayList<CollectionGoodsBean>();
				String result = jsonObject.getString("result");
				// The result value is read as a string and parsed again as an array; a missing key
				// or a non-array value throws and becomes case 3.
				JSONArray array = new JSONArray(result);
				for (int i = 0; i < array.length(); i++) {
					CollectionGoodsBean item = new CollectionGoodsBean();
					item.setId(array.getJSONObject(i).getString("goods_id"));
					item.setPhoneImage(array.getJSONObject(i).getString(
							"goods_thumb"));
					item.setPhoneName(array.getJSONObject(i).getString(
							"goods_name"));
					// The gift text is fixed for every collected item.
					item.setGiving("赠品:无");
					item.setPrice(array.getJSONObject(i)
							.getString("shop_price"));
					list.add(item);
				}
				msg.what = 1;
			} else {
				msg.what = 2;
				msg.obj = jsonObject.getString("result");
			}
		} catch (Exception e) {
			e.printStackTrace();
			msg.what = 3;
			msg.obj = e.toString();
		} finally {
			// Runs even after an exception; conn stays null if sendPostRequest threw, hence the
			// check.
			if (conn != null) {
				conn.disconnect();
			}
		}
		// Sent after the finally block, so exactly one message goes out per call.
		myHandler.sendMessage(msg);
	}
}
