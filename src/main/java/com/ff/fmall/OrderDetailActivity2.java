/*
 * Shows an order confirmation for one product, built from the launching intent's extras, then
 * submits the order and routes the new order number to payment. loadData starts background
 * threads. One thread looks up a shipping shop for the goods in the current city, and another
 * fetches the user's default receiving address. Each network method stores its result in fields
 * such as sendShopId, sendShopName, receiveAddress and addressId, then posts a Message to
 * myHandler. On the main thread, the handler turns the what code into view updates, toasts or
 * navigation. The order button needs both sendShopId and addressId to be set before it submits
 * anything.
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

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderDetailActivity2 extends BaseActivity {

	private ImageView iv_phoneimage;
	private TextView tv_phonename;
	private TextView tv_phoneprice;
	private Button bt_order;
	private TextView tv_realPrice;
	private TextView tv_things;
	private TextView tv_price_num;
	TextView tv_tel;
	private TextView tv_pay2;
	private TextView tv_shopName;
	private String sendShopId;
	private TextView tv_shippingway;
	private String shop_price;
	private String attr_value;
	private String goods_name;
	private String dp_id;
	private String wk_shopname;
	private String sendShopName;
	TextView tv_count;
	Context context;
	RelativeLayout ly_address;
	TextView tv_consignee;
	TextView tv_address;
	ReceiveAddressBean receiveAddress;
	private String addressId;
	private EditText et_postscript;
	AlertDialog dialog;
	/**
	 * Sent to the server as pay_id, and read when an order succeeds to choose between the payment
	 * screen and the confirm dialog.
	 */
	protected int payWay=0;//0在线支付;1货到付款;
	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_order_detail);
		setTitle("订单详情");
	}

	/**
	 * Built without a Looper argument, so it is bound to the thread that constructs the activity.
	 * Codes: 1 address loaded, 2 server message, 3 network error, 4 no shop, 5 shop found, 6 order
	 * created, 62 order refused, 63 order exception.
	 */
	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				tv_consignee.setText(receiveAddress.getConsignee());
				tv_address.setText(receiveAddress.getDetailAddress());
				tv_tel.setText(receiveAddress.getTel());

				break;
			case 2:
				ToastUtils.show(context, msg.obj.toString());
				break;
			case 3:
				ToastUtils.show(context, "网络错误!");
				break;
			case 4:
				// Both buttons close the activity, because an order cannot proceed without a
				// shipping shop.
				new AlertDialog.Builder(context)
						.setTitle("温馨提示")
						.setMessage("您选择的商品查不到可以发货的店铺,重新选择商品")
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {

										finish();
									}
								})
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {

										finish();
									}
								}).create().show();

				break;

			case 5:
				tv_shopName.setText(sendShopName);

				break;
			case 6:
				// Here msg.obj is the order_sn returned by submitOrder.
				if(payWay==0){
				// 在线支付
				String phoneName = tv_phonename.getText().toString();
				String phonePrice = tv_realPrice.getText().toString();
				Intent intent = new Intent(OrderDetailActivity2.this,PayOrderActivity.class);
				intent.putExtra("phoneName", phoneName);
				intent.putExtra("phonePrice", phonePrice);
				intent.putExtra("order_sn", msg.obj.toString());
				// Request code 1. onActivityResult checks only the result code, so this screen
				// ignores the result unless it comes back as 123.
				startActivityForResult(intent, 1);
					
				}else{
					new AlertDialog.Builder(context)
					.setTitle("商城提示您")
					.setMessage("您确定以货到付款方式购买该商品吗?")
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							})
					.setPositiveButton("确认",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									Intent intent2 = new Intent(OrderDetailActivity2.this,AfterPay.class);
									intent2.putExtra("orderPrice", tv_realPrice.getText().toString() );
									intent2.putExtra("order_sn", msg.obj.toString());
									startActivity(intent2);
								}
							}).create().show();
					
				}
				break;
			case 63:
				ToastUtils.show(context, "订单生成发生异常:"+msg.obj.toString());
				break;
			case 62:
				ToastUtils.show(context, "订单生成失败:"+msg.obj.toString());
				break;
			}
			// Runs for every code, including results from submitOrder. The loading animation
			// started in loadData is therefore hidden by the first message of any kind.
			disMissLoadingAnim();
		}
	};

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
		// Assumes the launching intent carries extras. A missing extras bundle, or a missing
		// shipping_id below, throws a NullPointerException.
		tv_count.setText(getIntent().getExtras().getString("count"));
		tv_shopName = (TextView) findViewById(R.id.tv_shopName);
		tv_shippingway = (TextView) findViewById(R.id.tv_shippingway);
		tv_pay2 = (TextView) findViewById(R.id.tv_pay2);
		tv_pay2.setOnClickListener(this);
		// Only ids 3, 5 and 8 get a label; any other id leaves the layout's default text.
		if (getIntent().getExtras().getString("shipping_id").equals("3")) {
			tv_shippingway.setText("门店自提");
		} else if (getIntent().getExtras().getString("shipping_id")
				.equals("5")) {
			tv_shippingway.setText("快递配送");
		} else if (getIntent().getExtras().getString("shipping_id")
				.equals("8")) {
			tv_shippingway.setText("两小时配送");
		}
		ly_address = (RelativeLayout) findViewById(R.id.ly_address);
		ly_address.setOnClickListener(this);
		tv_consignee = (TextView) findViewById(R.id.tv_consignee);
		tv_address = (TextView) findViewById(R.id.tv_address);
		// 加载数据到界面
		tv_phonename.setText(getIntent().getStringExtra("goods_name"));
		tv_phoneprice.setText("￥" + getIntent().getStringExtra("price"));
		tv_price_num.setText("￥" + getIntent().getStringExtra("price"));
		// Total is unit price times count, done in BigDecimal to avoid binary rounding. For
		// example, price "19.90" and count "3" give "￥59.70". A non-numeric price or count throws
		// NumberFormatException.
		tv_realPrice.setText("￥"
				+ new BigDecimal(getIntent().getStringExtra("price"))
						.multiply(new BigDecimal(tv_count.getText().toString())).toPlainString());
		ImageLoader.getInstance().displayImage(
				Constant.DomainName
						+ getIntent().getStringExtra("goods_thumb"),
				iv_phoneimage);
		tv_things.setText(getIntent().getStringExtra("color"));
		et_postscript = (EditText) findViewById(R.id.et_postscript);
		//选择支付方式的dialog
		dialog = new AlertDialog.Builder(context).setTitle("请选择支付方式")
				.setSingleChoiceItems(new String[] { "在线支付", "货到付款" }, 0,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								if (which == 0) {
									tv_pay2.setText("在线支付");
									payWay = 0;
								} else {
									tv_pay2.setText("在线支付");
									payWay = 0;
									ToastUtils.show(context, "快递包邮不支持货到付款,如需货到付款请选择其他购买方式");
								}
							}
						}).create();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_order:
			// sendShopId stays null until getShop finds a shop, and remains null when the lookup
			// fails or returns no shop.
			if (sendShopId == null) {
				ToastUtils.show(context, "未获取到发货店铺,请稍后再试");
			} else if (addressId != null) {
				// 执行订单生成
				new Thread(new Runnable() {
					public void run() {
						HashMap<String, String> params = new HashMap<String, String>();
						params.put("uid", SharedPreferencesUtil
								.getData(context, "user_id", "0").toString());
						params.put("token", SharedPreferencesUtil.getData(
								context, "token", "0").toString());
						// addressId comes either from the default address loaded by post2Server or
						// from an address picked in SelectAddressActivity.
						params.put("address_id", addressId);
						params.put("dp_id", sendShopId);
						params.put("goods_id", getIntent().getExtras()
								.getString("goods_id"));
						params.put("goods_num", tv_count.getText().toString());
						params.put("goods_attr", tv_things.getText().toString());
						params.put("goods_attr_id",getIntent().getExtras().getString("color_id"));
						params.put("shipping_id", getIntent().getExtras()
								.getString("shipping_id"));
						params.put("postscript", et_postscript.getText()
								.toString());
						params.put("pay_id",String.valueOf(payWay));
						// 提交给服务器
						submitOrder(params);
					}
				}).start();

			} else {
				ToastUtils.show(context, "请先选择收获地址");
			}

			break;
		case R.id.ly_address:
			Intent selectAddressIntent = new Intent();
			selectAddressIntent.setClass(context, SelectAddressActivity.class);
			// onActivityResult matches on resultCode 123, not on this request code.
			// SelectAddressActivity must therefore finish with result code 123 for the pick to be
			// applied.
			startActivityForResult(selectAddressIntent, 123);
			break;

		case R.id.tv_pay2:
			dialog.show();
			break;
		default:
			break;
		}
	}

	@Override
	protected void loadData() {
		// Hidden in myHandler after the first message arrives, whichever of the two loads finishes
		// first.
		showLoadingAnim(context);
		new Thread(new Runnable() {
			public void run() {
				// 加载店铺信息
				get2Server();
			}
		}).start();
		new Thread(new Runnable() {
			public void run() {
				// 加载收获地址信息
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("uid", SharedPreferencesUtil.getData(context,
						"user_id", "0").toString());
				params.put("token", SharedPreferencesUtil.getData(context,
						"token", "0").toString());

				post2Server(params);
			}

		}).start();
	}

	/**
	 * Adds a second thread hop before getShop runs, so the caller never blocks on the request.
	 */
	private void get2Server() {
		// 加载店铺
		new Thread(new Runnable() {
			public void run() {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("goods_id", getIntent().getExtras().getString(
						"goods_id"));
				params.put("city", Constant.city);
				getShop(params);
			}
		}).start();
	}

	/**
	 * Runs on a worker thread. It posts goods_id and Constant.city to shop/cityallshop and always
	 * sends exactly one message after the connection is closed in finally.
	 */
	protected void getShop(HashMap<String, String> params) {
		Message msg = new Message();
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) HttpRequestUtil
					.sendPostRequest("shop/cityallshop", params, null);
			InputStream is = conn.getInputStream();
			String allresult = HttpRequestUtil.read2String(is);
			Log.i("result", allresult);
			JSONObject jsonObject = new JSONObject(allresult);
			// Any code other than "200" becomes message 2, with the server's message text and a
			// suffix.
			if (jsonObject.getString("code").equals("200")) {
				String result = jsonObject.getString("result");
				// The server signals "no shop" with the literal string "null" as the result. That
				// case becomes message 4, which closes the screen.
				if (!result.equals("null")) {
					JSONArray array = new JSONArray(result);
					// Only the first shop in the array is used. Its user_id becomes the dp_id sent
					// with the order.
					sendShopName = array.getJSONObject(0)
							.getString("wk_shopname");
					sendShopId = array.getJSONObject(0).getString("user_id");
					msg.what = 5;
				} else {
					msg.what = 4;
				}

			} else {
				msg.what = 2;
				msg.obj = jsonObject.getString("message") + "获取店铺失败";
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Covers I/O and JSON errors, including a missing key. Message 3 only shows a generic
			// network toast.
			msg.what = 3;
			msg.obj = e.toString();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		myHandler.sendMessage(msg);
	}

	/**
	 * Loads the user's default address from goods/address using uid and token, with "0" as the
	 * fallback for either. On code 200 it fills receiveAddress and addressId, then posts message
	 * 1.
	 */
	protected void post2Server(HashMap<String, String> params) {
		Message msg = new Message();
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) HttpRequestUtil
					.sendPostRequest("goods/address", params, null);
			InputStream is = conn.getInputStream();
			String allresult = HttpRequestUtil.read2String(is);
			JSONObject jsonObject = new JSONObject(allresult);
			if (jsonObject.getString("code").equals("200")) {
				String result = jsonObject.getString("result");
				JSONObject resultObject = new JSONObject(result);
				// receiveAddress is written on this worker thread and read by myHandler only after
				// message 1 is delivered.
				receiveAddress = new ReceiveAddressBean();
				receiveAddress.setConsignee(resultObject
						.getString("consignee"));
				receiveAddress.setTel(resultObject.getString("tel"));
				receiveAddress.setDetailAddress(resultObject
						.getString("address"));
				receiveAddress.setActivie(resultObject.getString("active"));
				addressId = resultObject.getString("address_id");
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

	/**
	 * Posts the order parameters to member/order. Code 200 yields message 6 with order_sn in
	 * msg.obj; other codes yield 62 with the server message; exceptions yield 63.
	 */
	protected void submitOrder(HashMap<String, String> params) {
		Message msg = new Message();
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) HttpRequestUtil
					.sendPostRequest("member/order", params, null);
			InputStream is = conn.getInputStream();
			String allresult = HttpRequestUtil.read2String(is);
			Log.i("allresult", allresult);
			JSONObject jsonObject = new JSONObject(allresult);
			if (jsonObject.getString("code").equals("200")) {
				// 获得订单号
				msg.obj = jsonObject.getString("order_sn");
				msg.what = 6;
			} else {
				msg.what = 62;
				msg.obj = jsonObject.getString("message");
			}
		} catch (Exception e) {
			e.printStackTrace();
			msg.what = 63;
			msg.obj = e.toString();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		myHandler.sendMessage(msg);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The selected address replaces both the shown address and addressId, so the next order
		// uses it. Only the result code is checked; the request code is not.
		if (resultCode == 123) {
			ReceiveAddressBean resultBean = (ReceiveAddressBean) data
					.getExtras().get("selected");
			tv_consignee.setText(resultBean.getConsignee());
			tv_address.setText(resultBean.getDetailAddress());
			tv_tel.setText(resultBean.getTel());
			addressId = resultBean.getId();
		}
	}
}
