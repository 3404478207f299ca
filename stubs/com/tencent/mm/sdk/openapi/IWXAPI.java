// Stand-in for WeChat Pay's SDK (a billing service): the API object WXAPIFactory gives.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelpay.PayReq;

public interface IWXAPI {
	/** In this stand-in: true only when the order was paid. */
	boolean sendReq(PayReq req);
}
