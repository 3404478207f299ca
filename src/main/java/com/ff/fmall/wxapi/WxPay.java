/*
 * Fills a WeChat PayReq in the constructor. pay() sends it from a new thread and posts what 1 to
 * myHandler when sendReq returns true, else 2. myHandler toasts on the Looper of the constructing
 * thread.
 */
package com.ff.fmall.wxapi;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.ff.fmall.util.ToastUtils;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * Hands an order to WeChat Pay off the main thread and tells the user the outcome.
 */
public class WxPay {
	Context context;
	PayReq req = new PayReq();

	public WxPay(Context context, String name, String fee, String order_sn) {
		this.context = context;
		req.prepayId = order_sn;
		// Name P and fee 9.9 give extData P,9.9.
		req.extData = name + "," + fee;
	}

	public void pay() {
		new Thread(new Runnable() {
			public void run() {
				boolean paid = WXAPIFactory.createWXAPI(context, null).sendReq(req);
				Message.obtain(myHandler, paid ? 1 : 2).sendToTarget();
			}
		}).start();
	}

	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ToastUtils.show(context, msg.what == 1 ? "支付成功" : "支付失败");
		}
	};
}
