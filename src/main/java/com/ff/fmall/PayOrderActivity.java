/*
 * Lets the user pick one of three payment icons and registers the matching pay_id for an existing
 * order with member/getpayid. When the server accepts, the handler starts the client for the
 * chosen method. flag is shared by the icon clicks, the worker thread that builds the request and
 * the handler that acts on the reply. order_sn, phoneName and phonePrice come from the intent
 * extras set by OrderDetailActivity2.
 */
package com.ff.fmall;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.mylib.utils.SharedPreferencesUtil;
import com.ff.fmall.alipay.MyAliPay;
import com.ff.fmall.util.HttpRequestUtil;
import com.ff.fmall.util.ToastUtils;
import com.ff.fmall.wxapi.WxPay;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;

import org.json.JSONObject;

public class PayOrderActivity extends BaseActivity {

	ImageView iv_weipay, iv_zhifu, iv_bank;
	/**
	 * 0 = iv_zhifu, 1 = iv_weipay, 2 = iv_bank. The default is 0, so paying without tapping an
	 * icon uses option 0.
	 */
	int flag = 0;
	private Button bt_pay;
	private Intent intent;
	private TextView tv_order_name;
	private String phoneName;
	private TextView tv_order_pricenum;
	private String phonePrice;
	Context context;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_pay_order);
		setTitle("支付");
		intent = getIntent();
		phoneName = intent.getStringExtra("phoneName");
		phonePrice = intent.getStringExtra("phonePrice");
	}

	@Override
	protected void findViewById() {
		context = this;
		bt_pay = (Button) findViewById(R.id.bt_pay);
		bt_pay.setOnClickListener(this);
		tv_order_name = (TextView) findViewById(R.id.tv_order_name);
		tv_order_name.setText("手机名:" + phoneName);
		tv_order_pricenum = (TextView) findViewById(R.id.tv_order_pricenum);
		tv_order_pricenum.setText("价格:" + phonePrice);
		iv_weipay = (ImageView) findViewById(R.id.iv_weipay);
		iv_zhifu = (ImageView) findViewById(R.id.iv_zhifu);
		iv_bank = (ImageView) findViewById(R.id.iv_bank);
		iv_weipay.setOnClickListener(this);
		iv_zhifu.setOnClickListener(this);
		iv_bank.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_zhifu:
			flag = 0;
			// Each branch marks the tapped icon with queren and the other two with quan, so the
			// icons always show the current flag.
			iv_weipay.setImageResource(R.drawable.quan);
			iv_zhifu.setImageResource(R.drawable.queren);
			iv_bank.setImageResource(R.drawable.quan);
			break;
		case R.id.iv_weipay:
			flag = 1;
			iv_weipay.setImageResource(R.drawable.queren);
			iv_zhifu.setImageResource(R.drawable.quan);
			iv_bank.setImageResource(R.drawable.quan);
			break;
		case R.id.iv_bank:
			flag = 2;
			iv_weipay.setImageResource(R.drawable.quan);
			iv_zhifu.setImageResource(R.drawable.quan);
			iv_bank.setImageResource(R.drawable.queren);
			break;
		case R.id.bt_pay:
			// 判断支付方式
			new Thread(new Runnable() {
				public void run() {
					HashMap<String, String> params = new HashMap<String, String>();
					params.put(
							"uid",
							SharedPreferencesUtil.getData(context, "user_id",
									"n").toString());
					params.put(
							"token",
							SharedPreferencesUtil.getData(context, "token",
									"n").toString());
					// Flags 0 and 2 both send pay_id 3, and flag 1 sends 10.
					switch (flag) {
					case 0:
						params.put("pay_id", 3 + "");
						break;
					case 1:
						params.put("pay_id", 10 + "");
						break;
					case 2:
						params.put("pay_id", 3 + "");
						break;
					}
					// With no order_sn extra, a null value is put into the map.
					params.put("order_sn",getIntent().getStringExtra("order_sn"));
					post2Server(params);
				};
			}).start();
			break;
		}
	}

	@Override
	protected void loadData() {

	}

	/**
	 * Bound to the main thread. Codes 2 and 3 show the text in msg.obj, and code 1 means the
	 * server accepted pay_id.
	 */
	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 2:
				ToastUtils.show(context, msg.obj.toString());
				break;
			case 3:
				ToastUtils.show(context, msg.obj.toString());
				break;
			case 1:
				// flag is read again here, so a tap on another icon between the request and the
				// reply changes which branch runs.
				switch (flag) {
				case 0:
					MyAliPay myAliPay = new MyAliPay(PayOrderActivity.this,getIntent().getStringExtra("order_sn"), phoneName, phonePrice);
					myAliPay.pay();
					break;
				case 1:
					// The third argument is the literal "1", not phonePrice.
					WxPay wxPay = new WxPay(context, phoneName, 1 + "",getIntent().getStringExtra("order_sn"));
					wxPay.pay();
					break;
				case 2:
					// For flag 2, pay_id was already sent to the server before this toast appears.
					ToastUtils.show(context, "暂不支持该付款方式");
					break;
				}
				break;
			}
		}
	};
	/**
	 * Runs on a worker thread. It always sends one message: 1 when the code is "200", 2 with the
	 * server message otherwise, and 3 with the exception text on any I/O or JSON error.
	 */
	protected void post2Server(HashMap<String, String> params) {
		Message msg = new Message();
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) HttpRequestUtil
					.sendPostRequest("member/getpayid", params, null);
			InputStream is = conn.getInputStream();
			String allresult = HttpRequestUtil.read2String(is);
			Log.d("allresult:", allresult);
			JSONObject jsonObject = new JSONObject(allresult);
			if (jsonObject.getString("code").equals("200")) {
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
			if (conn != null) {
				conn.disconnect();
			}
		}
		myHandler.sendMessage(msg);
	}
}
