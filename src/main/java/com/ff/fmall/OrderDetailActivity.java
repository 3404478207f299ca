/*
 * Order-filling screen that gathers the default receive address and the goods details from the
 * server, lets the user pick a payment way and an address, and posts the order. Each network call
 * runs on its own worker thread, stores what it parsed in the activity's fields, and reports
 * through myHandler with an integer code in msg.what. The handler then updates the views on the
 * thread that created it and, for a placed order, opens the online-pay or cash-on-delivery screen
 * according to the pay_id sent. The payment dialog is built in findViewById and must exist before
 * handler messages 1, 21 or 4 arrive, because those cases show it.
 */
package com.ff.fmall;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.mylib.utils.SharedPreferencesUtil;
import com.ff.fmall.bean.ReceiveAddressBean;
import com.ff.fmall.util.Constant;
import com.ff.fmall.util.HttpRequestUtil;
import com.ff.fmall.util.ToastUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.InputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 填写订单的界面
 * 
 */
public class OrderDetailActivity extends BaseActivity {

	private Button bt_order;
	private TextView tv_phonename;
	private TextView tv_phoneprice;
	private TextView tv_price_num;
	private ImageView iv_phoneimage;

	private TextView tv_shopName;
	private TextView tv_things;
	private TextView tv_realPrice;
	TextView tv_tel;
	TextView tv_count;

	private TextView tv_shippingway, tv_pay2;
	/**
	 * Delivery code from the intent extras; "3", "5" and "8" get a label, any other value keeps
	 * the layout's text, and "5" also forbids cash on delivery in the payment dialog.
	 */
	private String shipping_id;
	
	private EditText et_postscript;

	/*recei address*/
	TextView tv_consignee;
	TextView tv_address;
	RelativeLayout ly_address;
	RelativeLayout rl_tip;
	TextView tv_tip;
	/**
	 * Written by post2Server on a worker thread before it sends message 1, then read by the
	 * handler to fill the address views.
	 */
	ReceiveAddressBean receiveAddress;

	/* 声明地址类的变量 */
	private String addressId;

	// goods information
	private String goods_name;
	/**
	 * Kept as the server's string so case 4 can build a BigDecimal from it; it must be a plain
	 * decimal number or that parse throws on the UI thread.
	 */
	private String shop_price;
	private String goods_thumb;
	private String attr_value;
	private String wk_shopname;
	Context context;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_order_detail);
		setTitle("订单详情");
	}

	@Override
	protected void findViewById() {
		context = this;
		bt_order = (Button) findViewById(R.id.bt_order);
		bt_order.setOnClickListener(this);
		tv_phonename = (TextView) findViewById(R.id.tv_phonename);
		tv_phoneprice = (TextView) findViewById(R.id.tv_phoneprice);
		tv_price_num = (TextView) findViewById(R.id.tv_price_num);
		iv_phoneimage = (ImageView) findViewById(R.id.iv_phoneimage);
		tv_things = (TextView) findViewById(R.id.tv_things);
		tv_realPrice = (TextView) findViewById(R.id.tv_realPrice);
		tv_tel = (TextView) findViewById(R.id.tv_telphone);
		tv_count = (TextView) findViewById(R.id.tv_count);
		// The count extra is shown here, later sent as goods_num from this view's text, and parsed
		// as an int in handler case 4, so it must be a whole number.
		tv_count.setText(getIntent().getExtras().getString("count"));

		tv_shopName = (TextView) findViewById(R.id.tv_shopName);
		tv_shippingway = (TextView) findViewById(R.id.tv_shippingway);
		tv_pay2 = (TextView) findViewById(R.id.tv_pay2);
		tv_pay2.setOnClickListener(this);
		// The extra must be present, since equals is called on it directly below.
		shipping_id = getIntent().getExtras().getString("shipping_id");
		if (shipping_id.equals("3")) {
			tv_shippingway.setText("门店自提");
		} else if (shipping_id.equals("5")) {
			tv_shippingway.setText("快递包邮");
		} else if (shipping_id.equals("8")) {
			tv_shippingway.setText("两小时送达");
		}
		
		ly_address = (RelativeLayout) findViewById(R.id.ly_address);
		ly_address.setOnClickListener(this);
		tv_consignee = (TextView) findViewById(R.id.tv_consignee);
		tv_address = (TextView) findViewById(R.id.tv_address);
		
		et_postscript = (EditText) findViewById(R.id.et_postscript);
		
		rl_tip = (RelativeLayout) findViewById(R.id.rl_tip);
		rl_tip.setOnClickListener(this);
		tv_tip = (TextView) findViewById(R.id.tv_tip);

		// 支付方式选择框：快递包邮时不允许货到付款
		dialog = new AlertDialog.Builder(context).setTitle("请选择支付方式")
				.setSingleChoiceItems(new String[] { "在线支付", "货到付款" }, 0,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								if (which == 0) {
									tv_pay2.setText("在线支付");
									payWay = 0;
								} else if (shipping_id.equals("5")) {
									tv_pay2.setText("在线支付");
									payWay = 0;
									ToastUtils.show(context,
											"对不起，快递包邮不支持货到付款，如需货到付款请选择其他购买方式");
								} else {
									tv_pay2.setText("货到付款");
									payWay = 1;
								}
							}
						}).create();
	}

	/**
	 * 0 for online payment, 1 for cash on delivery; the default 0 matches the dialog's initially
	 * checked item and is sent as pay_id.
	 */
	protected int payWay = 0;
	AlertDialog dialog;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_order:
			/*下单  */
			if(addressId==null){
				// addressId stays null until post2Server finds a default address or
				// SelectAddressActivity returns one, so no order is sent before then.
				ToastUtils.show(context,"请先选择收获地址");
				return;
			}
			// The HTTP call must not run on the UI thread; submitOrder reports its outcome through
			// myHandler as message 5, 52 or 53.
			new Thread(new Runnable() {
				public void run() {
					HashMap<String, String> params3 = new HashMap<String, String>();
					params3.put("uid",SharedPreferencesUtil
							.getData(context, "user_id", "0")
							.toString());
					params3.put("token",SharedPreferencesUtil
							.getData(context, "token", "0")
							.toString());
					params3.put("address_id", addressId);
					params3.put("dp_id",
							getIntent().getExtras().getString("user_id"));
					params3.put("goods_id",
							getIntent().getExtras().getString("goods_id"));
					params3.put("goods_num",
							tv_count.getText().toString());
					// tv_things holds attr_value only after goods message 4 has been handled;
					// before that it still shows the layout's text.
					params3.put("goods_attr",
							tv_things.getText().toString());
					params3.put("goods_attr_id",
							getIntent().getExtras().getString("color_id"));
					params3.put("shipping_id", shipping_id);
					params3.put("postscript", et_postscript.getText().toString());
					params3.put("pay_id", String.valueOf(payWay));
					submitOrder(params3);
				}
			}).start();
			break;
		case R.id.tv_pay2:
			// 点击弹出支付方式
			if (!dialog.isShowing()) {
				dialog.show();
			}

			break;
		case R.id.ly_address:
			/*跳到地址列表*/
			Intent intent2 = new Intent();
			intent2.setClass(context, SelectAddressActivity.class);
			// onActivityResult tests the result code, not this request code, so the address list
			// must finish with result code 123 for its choice to be applied.
			this.startActivityForResult(intent2, 123);
			break;
		case R.id.rl_tip:
			Intent intent1 = new Intent(context, AddAddressActivity.class);
			intent1.putExtra("flag", "1");
			// Returning with result code 111 makes onActivityResult reload the default address
			// from the server.
			this.startActivityForResult(intent1, 111);
			break;
		default:
			break;
		}
	}

	@Override
	protected void loadData() {
		// The address thread and the goods thread run independently, so messages 1/21 and 4 can
		// reach the handler in either order.
		new Thread(new Runnable() {
			public void run() {
				HashMap<String, String> params = new HashMap<String, String>();
				// If the preferences hold no login, "n" is sent; submitting an order uses "0" as
				// the fallback instead.
				params.put("uid",SharedPreferencesUtil.getData(context, "user_id", "n").toString());
				params.put("token",SharedPreferencesUtil.getData(context, "token", "n").toString());
				post2Server(params);
			}
		}).start();

		// 获取商品信息
		new Thread(new Runnable() {
			public void run() {
				HashMap<String, String> params2 = new HashMap<String, String>();
				params2.put("goods_id",
						getIntent().getExtras().getString("goods_id"));
				params2.put("dp_id",
						getIntent().getExtras().getString("user_id"));
				params2.put("goods_attr_id",
						getIntent().getExtras().getString("color_id"));
				getGoodsData(params2);
			}
		}).start();

	}

	/*请求地址的方法  */
	protected void post2Server(final HashMap<String, String> params) {
		// Exactly one message is sent after the finally block: 1 when an address was parsed, 21
		// when the server code is not "200", 3 on any exception.
		Message msg = new Message();
		HttpURLConnection conn = null;
		try {

			conn = (HttpURLConnection) HttpRequestUtil
					.sendPostRequest("goods/address", params,
							null);

			InputStream is = conn.getInputStream();
			String allresult = HttpRequestUtil.read2String(is);
			Log.i("addressresult", allresult);
			JSONObject jsonObject = new JSONObject(allresult);
			String code = jsonObject.getString("code");
			// The code is compared as the string "200", so a numeric JSON value converted by
			// getString still matches.
			if (code.equals("200")) {
				String result = jsonObject.getString("result");
				/*地址信息  */
				JSONObject resultObject = new JSONObject(result);
				receiveAddress = new ReceiveAddressBean();
				receiveAddress.setConsignee(resultObject
						.getString("consignee"));
				receiveAddress.setTel(resultObject.getString("tel"));
				receiveAddress
						.setDetailAddress(resultObject.getString("address"));
				receiveAddress.setActivie(resultObject.getString("active"));/* active */
				/*获取地址id  */
				addressId = resultObject.getString("address_id");
				msg.what = 1;
			} else {
				/* 提示用户当前无收获地址，添加按钮。跳转到添加收货地址界面  */
				msg.what = 21;
				// getString throws if "active" is absent at the top level, which turns the reply
				// into message 3 instead of 21.
				msg.obj = jsonObject.getString("active");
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

	/* 获取商品信息  */
	protected void getGoodsData(final HashMap<String, String> params) {
		// Reports 4 after the goods fields are filled, 2 with a fixed network hint for a non-"200"
		// code, or 3 with the exception text.
		Message msg = new Message();
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) HttpRequestUtil
					.sendPostRequest("goods/goodsdata", params,
							null);

			InputStream is = conn.getInputStream();
			String allresult = HttpRequestUtil.read2String(is);
			Log.i("allresult", allresult);
			JSONObject jsonObject = new JSONObject(allresult);
			String code = jsonObject.getString("code");
			if (code.equals("200")) {
				String result = jsonObject.getString("result");
				/*商品信息  */
				JSONObject resultObject = new JSONObject(result);
				// All five fields are assigned before sendMessage, so handler case 4 reads
				// complete values.
				goods_name = resultObject.getString("goods_name");
				shop_price = resultObject.getString("shop_price");
				goods_thumb = resultObject.getString("goods_thumb");
				attr_value = resultObject.getString("attr_value");
				wk_shopname = resultObject.getString("wk_shopname");
				msg.what = 4;
			} else {
				msg.what = 2;
				msg.obj = "请求失败,请检查网络设置";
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
	
	// 生成订单
	protected void submitOrder(HashMap<String, String> params) {
		// Reports 5 with order_sn, 52 with the server's message, or 53 with the exception text.
		Message msg = new Message();
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) HttpRequestUtil
					.sendPostRequest("member/order", params,
							null);

			InputStream is = conn.getInputStream();
			String allresult = HttpRequestUtil.read2String(is);
			Log.i("allresult",allresult);
			JSONObject jsonObject = new JSONObject(allresult);
			String code = jsonObject.getString("code");
			if (code.equals("200")) {
				msg.obj = jsonObject.getString("order_sn");
				msg.what = 5;
				// The screen that follows goes by the pay_id this order was sent with.
				msg.arg1 = Integer.parseInt(params.get("pay_id"));
			} else {
				msg.what = 52;
				msg.obj = jsonObject.getString("message");
			}

		} catch (Exception e) {
			e.printStackTrace();

			msg.what = 53;
			msg.obj = e.toString();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		myHandler.sendMessage(msg);
	}

	/**
	 * The handler belongs to the thread that builds the activity, so every view update from the
	 * worker threads goes through handleMessage.
	 */
	Handler myHandler = new Handler() {
		@SuppressWarnings("deprecation")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// Message 1 shows the address block and hides the add-address tip; message 21 does
				// the reverse.
				ly_address.setVisibility(View.VISIBLE);
				rl_tip.setVisibility(View.GONE);
				tv_consignee.setText(receiveAddress.getConsignee());
				tv_address.setText(receiveAddress.getDetailAddress());
				tv_tel.setText(receiveAddress.getTel());
				// After each successful load the payment dialog opens by itself, and the guard
				// keeps it from being shown twice when both loads finish.
				if (!dialog.isShowing()) {
					dialog.show();
				}
				break;
			case 21:
				rl_tip.setVisibility(View.VISIBLE);
				ly_address.setVisibility(View.GONE);
				if (!dialog.isShowing()) {
					dialog.show();
				}
				break;
			case 4:
				/*刷新界面  */
				tv_shopName.setText(wk_shopname);
				tv_phonename.setText(goods_name);
				tv_phoneprice.setText("￥" + shop_price);
				tv_price_num.setText("￥" + shop_price);
				// Integer.valueOf throws on a missing or non-numeric count extra, which would stop
				// this update before the total is set.
				int count = Integer.valueOf(getIntent().getExtras().getString(
						"count"));
				// The total is count times unit price in decimal, e.g. count "2" and price "99.50"
				// show "￥199.00", with as many decimals as the price.
				tv_realPrice.setText("￥"
						+ new BigDecimal(shop_price).multiply(new BigDecimal(count)).toPlainString());
				// goods_thumb is a path appended to Constant.DomainName to form the image URL.
				ImageLoader.getInstance().displayImage(
						Constant.DomainName + goods_thumb, iv_phoneimage);
				tv_things.setText(attr_value);
				if (!dialog.isShowing()) {
					dialog.show();
				}
				break;
			case 2:
				ToastUtils.show(context, "错误:" + msg.obj.toString());
				break;
			// 跳转到在线支付界面
			case 5:
				// arg1 holds the pay_id of the sent order: 0 opens PayOrderActivity for online
				// payment with request code 1, anything else opens AfterPay.
				if (msg.arg1 == 0) {
					String phoneName = tv_phonename.getText().toString();
					// The price passed on is the displayed total with its "￥" sign, not the unit
					// price.
					String phonePrice = tv_realPrice.getText().toString();
					Intent intent = new Intent(OrderDetailActivity.this,
							PayOrderActivity.class);
					intent.putExtra("phoneName", phoneName);
					intent.putExtra("phonePrice", phonePrice);
					intent.putExtra("order_sn", msg.obj.toString());
					startActivityForResult(intent, 1);
				} else {
					/*否则去货到付款界面  */
					Intent payIntent = new Intent(OrderDetailActivity.this,
							AfterPay.class);
					// Again the displayed total with the currency sign, as set in case 4.
					payIntent.putExtra("orderPrice", tv_realPrice.getText().toString());
					payIntent.putExtra("order_sn",msg.obj.toString());
					startActivity(payIntent);
				}
				break;
			case 3:
				ToastUtils.show(context, "异常:" + msg.obj.toString());
				break;
			case 52:
				ToastUtils.show(context, "订单生成失败:" + msg.obj.toString());
				break;
			case 53:
				ToastUtils.show(context, "订单生成发生异常:" + msg.obj.toString());
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == 123){
			// For result code 123 the chosen address arrives as a ReceiveAddressBean under
			// "selected" and replaces the shown one and addressId.
			ReceiveAddressBean resultBean = (ReceiveAddressBean) data.getExtras().get("selected");
			tv_consignee.setText(resultBean.getConsignee());
			tv_address.setText(resultBean.getDetailAddress());
			tv_tel.setText(resultBean.getTel());
			/*地址ID  */
			addressId = resultBean.getId();
		}
		if (resultCode == 111) {
			// The toast joins both codes, e.g. "111result:111" when AddAddressActivity was started
			// with request code 111.
			ToastUtils.show(context,
					requestCode + "result:" + resultCode);

			new Thread(new Runnable() {
				public void run() {
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("uid",SharedPreferencesUtil.getData(context, "user_id", "n").toString());
					params.put("token",SharedPreferencesUtil.getData(context, "token", "n").toString());

					// Reloads the default address so message 1 refreshes the address views with
					// the newly added one.
					post2Server(params);
				}
			}).start();
		}
	}
}
