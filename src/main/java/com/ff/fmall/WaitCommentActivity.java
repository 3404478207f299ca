/*
 * Lists the orders that wait for a review. On every resume while logged in, a worker thread posts
 * uid and token to "member/receive" and parses the "result" array into the list field. It then
 * signals myHandler, which builds a new WaitCommentAdapter over that list on the handler's thread
 * and dismisses the loading animation. Each row shows price, quantity and a BigDecimal total. The
 * row's bt_pay opens SendCommentActivity with the row's shop id and order number.
 */
package com.ff.fmall;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.example.mylib.utils.SharedPreferencesUtil;
import com.ff.fmall.bean.CommonAdapter;
import com.ff.fmall.bean.ViewHolder;
import com.ff.fmall.bean.WaitPayOrderBean;
import com.ff.fmall.util.Constant;
import com.ff.fmall.util.HttpRequestUtil;
import com.ff.fmall.util.ToastUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.InputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WaitCommentActivity extends BaseActivity {

	ListView lv;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_common_listview);
		setTitle("待评价");
	}

	/**
	 * Assigned in findViewById and read by onResume, the worker thread, the handler and the
	 * adapter's click listeners.
	 */
	Context context;

	@Override
	protected void findViewById() {
		context = this;

	}

	@Override
	protected void loadData() {

	}

	@Override
	public void onClick(View v) {

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Loading happens on each resume, so returning from the comment screen reloads the list. A
		// missing token only shows a toast, and the list view keeps whatever it showed before.
		if (!SharedPreferencesUtil.getData(context, "token", "n").toString()
				.equals("n")) {
			// This is Activity.findViewById(int), not the no-argument override above; the list
			// view is looked up again on each resume.
			lv = (ListView) findViewById(R.id.lv_wait_pay);
			// The animation is dismissed in myHandler for every message kind, so each started
			// request closes it.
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

	/**
	 * Written on the worker thread before sendMessage and read by the handler afterwards. Each
	 * success replaces it with a new ArrayList; a failure leaves the previous list in place.
	 */
	List<WaitPayOrderBean> list;

	protected void post2Server(HashMap<String, String> params) {
		Message msg = new Message();
		HttpURLConnection conn = null;
		try {

			conn = (HttpURLConnection) HttpRequestUtil
					.sendPostRequest("member/receive", params, null);

			InputStream is = conn.getInputStream();
			String allresult = HttpRequestUtil.read2String(is);
			Log.i("allresult", allresult);
			JSONObject jsonObject = new JSONObject(allresult);

			if (jsonObject.getString("code").equals("200")) { // 返回数据成功
				String result = jsonObject.getString("result");
				Log.i("result", result);
				JSONArray array = new JSONArray(result);
				list = new ArrayList<WaitPayOrderBean>();
				for (int i = 0; i < array.length(); i++) {
					WaitPayOrderBean item = new WaitPayOrderBean();
					JSONObject itemObject = array.getJSONObject(i);
					item.setShopName(itemObject.getString("user_name"));
					// The row's "user_id" is stored as the shop id and later sent to
					// SendCommentActivity as "shop_id".
					item.setShopId(itemObject.getString("user_id"));
					item.setPhoneImage(itemObject.getString("goods_img"));
					item.setPhoneName(itemObject.getString("goods_name"));
					item.setGiving(itemObject.getString("goods_attr"));
					item.setPhonePrice(itemObject.getString("goods_price"));
					item.setBuyNum(itemObject.getString("goods_number"));
					item.setOrder_sn(itemObject.getString("order_sn"));
					list.add(item);
				}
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
			// The connection is closed on success, on a server error and on an exception alike.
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
				// A new adapter is built on each success, so the list view's whole content is
				// replaced rather than updated in place.
				WaitCommentAdapter adapter = new WaitCommentAdapter(context, list,
						R.layout.item_wait_comment_order);
				lv.setAdapter(adapter);
				break;
			case 2: // 认为错误信息
				ToastUtils.show(context, msg.obj.toString());
				break;
			case 3: // 异常错误信息
				ToastUtils.show(context, msg.obj.toString());
				break;
			default:
				break;
			}
			disMissLoadingAnim();
		}
	};

	/**
	 * Binds each order that waits for a review to a row of item_wait_comment_order.
	 */
	public class WaitCommentAdapter extends CommonAdapter<WaitPayOrderBean> {
		public WaitCommentAdapter(Context context, List<WaitPayOrderBean> datas,
				int layoutId) {
			super(context, datas, layoutId);

		}

		@Override
		public void convert(ViewHolder holder, final WaitPayOrderBean item) {
			holder.setText(R.id.tv_shopName, item.getShopName());
			holder.setText(R.id.tv_phoneName, item.getPhoneName());
			holder.setText(R.id.tv_giving, item.getGiving());
			holder.setText(R.id.tv_phonePrice, "￥" + item.getPhonePrice());
			holder.setText(R.id.tv_buyNum, "X" + item.getBuyNum());
			// Price and quantity must be plain decimal strings. BigDecimal keeps the total exact;
			// for example, "19.90" × "3" gives 59.70, shown as "合计:￥59.70".
			BigDecimal phonePrice = new BigDecimal(item.getPhonePrice());
			BigDecimal buyNum = new BigDecimal(item.getBuyNum());
			holder.setText(R.id.tv_totalPrice,
					"合计:￥" + phonePrice.multiply(buyNum).toPlainString());
			// The stored image path is relative and is prefixed with Constant.DomainName.
			ImageLoader.getInstance().displayImage(
					Constant.DomainName + item.getPhoneImage(),
					(ImageView) holder.getView(R.id.iv_phoneImage));
			holder.setOnClickListener(R.id.bt_pay, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(WaitCommentActivity.this.context,
							SendCommentActivity.class);
					intent.putExtra("shop_id", item.getShopId());
					intent.putExtra("order_sn", item.getOrder_sn());
					startActivity(intent);
				}
			});
			// This button only shows the row's order number as a toast.
			holder.setOnClickListener(R.id.tv_cancle_order,
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							ToastUtils.show(WaitCommentActivity.this.context,
									item.getOrder_sn());
						}
					});

		}
	}

}
