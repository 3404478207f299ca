/*
 * Shows the signed-in user's orders that are waiting for receipt in a list. loadData checks for a
 * stored token, then a worker thread posts uid and token to "member/notreceive", parses the JSON
 * rows into WaitPayOrderBean items and hands the outcome to myHandler as a Message. The handler
 * runs on the main thread and acts on the code: 1 replaces the rows, 2 clears them and shows the
 * server message, 3 shows the exception text, and 4 confirms receipt and reloads. context, list
 * and adapter are set in findViewById, and loadData and the handler both rely on them.
 */
package com.ff.fmall;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import com.example.mylib.utils.SharedPreferencesUtil;
import com.ff.fmall.adapter.WaitReceiveAdapter;
import com.ff.fmall.bean.WaitPayOrderBean;
import com.ff.fmall.util.HttpRequestUtil;
import com.ff.fmall.util.ToastUtils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WaitReceiveActivity extends BaseActivity {
	Context context;
	ListView lv;
	WaitReceiveAdapter adapter;
	public List<WaitPayOrderBean> list;
	protected void loadViewLayout() {
		setContentView(R.layout.activity_common_listview);
		setTitle("待收货");
		
	}


	@Override
	protected void findViewById() {
		context = this;
		
		lv = (ListView) this.findViewById(R.id.lv_wait_pay);
		list = new ArrayList<WaitPayOrderBean>();
		// The adapter holds this same list object, so the handler fills it in place and calls
		// notifyDataSetChanged to show new rows.
		adapter = new WaitReceiveAdapter(context, list, myHandler);
		lv.setAdapter(adapter);
	}
	@Override
	public void onClick(View v) {
		
	}

	@Override
	protected void loadData() {
		// "n" is the fallback when no token is stored, so it means the user is not logged in and
		// no request is sent.
		String token = SharedPreferencesUtil.getData(context, "token", "n").toString();
		if (!token.equals("n")) {
			showLoadingAnim(context);
			// The request runs off the main thread, and post2Server returns its result only
			// through myHandler.
			new Thread(new Runnable() {

				@Override
				public void run() {
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("uid", SharedPreferencesUtil.getData(context, "user_id", "n").toString());
					params.put("token",SharedPreferencesUtil.getData(context, "token", "n").toString() );
					post2Server(params);
				}
				
			}).start();
		}else{
			ToastUtils.show(context, "请先登录帐号");
		}
		
		
	}
	//从服务器获取数据
		protected void post2Server(HashMap<String, String> params) {
				// Exactly one branch below fills this Message, and it is sent after finally so the
				// connection is already closed.
				Message msg = new Message();
				HttpURLConnection conn = null;
				try {
					conn = (HttpURLConnection) HttpRequestUtil.sendPostRequest("member/notreceive", params,null);
					InputStream is = conn.getInputStream();
					String allresult = HttpRequestUtil.read2String(is);
					
					JSONObject jsonObject = new JSONObject(allresult);
					// The rows are collected in a new list, which the handler puts into the shared
					// list on the main thread. An exception leaves the previous rows in place.
					List<WaitPayOrderBean> items = new ArrayList<WaitPayOrderBean>();
					// The code is compared as a string, so any value other than "200" sends what 2
					// with the server's "message" field.
					if (jsonObject.getString("code").equals("200")) {
						String result = jsonObject.getString("result");
						JSONArray array = new JSONArray(result);
						for (int i = 0; i < array.length(); i++) {
							WaitPayOrderBean item = new WaitPayOrderBean();
							JSONObject itemObject = array.getJSONObject(i);
							// The id is the row's index in this response (0, 1, 2, ...), not a
							// server id; the order number comes from "order_id".
							item.setId(i);
							item.setShopName(itemObject.getString("user_name"));
							item.setPhoneImage(itemObject.getString("goods_img"));
							item.setPhoneName(itemObject.getString("goods_name"));
							item.setGiving(itemObject.getString("goods_attr"));
							item.setPhonePrice(itemObject.getString("goods_price"));
							item.setBuyNum(itemObject.getString("goods_number"));
							item.setOrder_sn(itemObject.getString("order_id"));
							item.setPay_id(itemObject.getString("pay_id"));
							items.add(item);
						}
						msg.what = 1;
						msg.obj = items;
					}else{
						msg.what = 2;
						msg.obj = jsonObject.getString("message");
					}
					
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = 3;
					msg.obj = e.toString();
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
			
			// The handler was created on the main thread, so handleMessage runs there even though
			// this call comes from the worker thread.
			myHandler.sendMessage(msg);
		}
		
		Handler myHandler = new  Handler() {
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					// The list is replaced in place rather than reassigned, which keeps the
					// adapter's reference to it valid.
					list.clear();
					list.addAll((List<WaitPayOrderBean>) msg.obj);
					adapter.notifyDataSetChanged();
					break;
				case 2:
					list.clear();
					// On what 2 a fresh adapter is built over the now empty list, so the screen
					// shows no rows.
					adapter = new WaitReceiveAdapter(context,list,myHandler);
					lv.setAdapter(adapter);
					ToastUtils.show(context, "2:" + msg.obj.toString());
					break;
				case 3:
					// On an exception the previous rows stay and only the error text is shown.
					ToastUtils.show(context,msg.obj.toString() );
					break;
				case 4:
					ToastUtils.show(context,"已确认收获!" );
					// After receipt is confirmed the list is fetched again, without the token
					// check that loadData does.
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							HashMap<String, String> params = new HashMap<String, String>();
							params.put("uid", SharedPreferencesUtil.getData(context, "user_id", "n").toString());
							params.put("token",SharedPreferencesUtil.getData(context, "token", "n").toString() );
							post2Server(params);
						}
						
					}).start();
					break;
				default:
					break;
				}
				// This runs for every message. For what 4 the reload starts without showing the
				// loading animation again.
				disMissLoadingAnim();
				
			};
		};

}
