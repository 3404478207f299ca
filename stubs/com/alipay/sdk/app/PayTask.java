// Stand-in for Alipay's payment SDK (com.alipay.sdk.app.PayTask, a billing service): every order
// stays unpaid (resultStatus 6001) unless a test's own call to setPaid(true) says otherwise.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	private static boolean paid;

	public PayTask(Activity activity) {
	}

	/** For tests only: make pay answer paid (9000). */
	public static void setPaid(boolean answerPaid) {
		paid = answerPaid;
	}

	/** Runs off the main thread, as the real one must; returns the SDK's result string. */
	public String pay(String orderInfo, boolean showLoading) {
		return paid ? "resultStatus={9000};memo={};result={" + orderInfo + "}"
				: "resultStatus={6001};memo={用户中途取消};result={}";
	}
}
