/*
 * Builds an Alipay order string up front. pay() runs the blocking PayTask.pay on a new thread and
 * posts its result to myHandler. The handler is bound to the Looper of the thread that built this
 * object, and toasts the outcome.
 */
package com.ff.fmall.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.alipay.sdk.app.PayTask;
import com.ff.fmall.util.ToastUtils;

/**
 * Hands an order to Alipay off the main thread and tells the user the outcome.
 */
public class MyAliPay {
	Activity activity;
	String orderInfo;

	public MyAliPay(Activity activity, String order_sn, String name, String price) {
		this.activity = activity;
		// Each value is quoted and the pairs are joined with &. For example A1, P and 9.9 give
		// out_trade_no="A1"&subject="P"&total_fee="9.9".
		orderInfo = "out_trade_no=\"" + order_sn + "\"&subject=\"" + name + "\"&total_fee=\"" + price + "\"";
	}

	public void pay() {
		new Thread(new Runnable() {
			public void run() {
				String result = new PayTask(activity).pay(orderInfo, true);
				Message.obtain(myHandler, 1, result).sendToTarget();
			}
		}).start();
	}

	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// resultStatus 9000 means paid
			ToastUtils.show(activity, msg.obj.toString().contains("resultStatus={9000}") ? "支付成功" : "支付失败");
		}
	};
}
