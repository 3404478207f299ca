// Stand-in for WeChat Pay's SDK (a billing service): every order stays unpaid (sendReq answers
// false) unless a test's own call to setPaid(true) says otherwise.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {
	private static boolean paid;

	/** For tests only: make sendReq answer paid. */
	public static void setPaid(boolean answerPaid) {
		paid = answerPaid;
	}

	public static IWXAPI createWXAPI(Context context, String appId) {
		return req -> paid;
	}
}
