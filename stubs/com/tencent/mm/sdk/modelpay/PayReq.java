// Stand-in for WeChat Pay's SDK (a billing service): the payment request, as far as WxPay fills it.
package com.tencent.mm.sdk.modelpay;

public class PayReq {
	public String prepayId;
	public String extData;
}
