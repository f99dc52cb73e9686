/*
 * Stand-in for the WeChat SDK's API interface (outside SDK, not available here): the calls
 * WeChatPay makes.
 */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelpay.PayReq;

public interface IWXAPI {

	boolean registerApp(String appId);

	/** The API level of the installed WeChat app; 0 when it is not installed. */
	int getWXAppSupportAPI();

	boolean sendReq(PayReq req);
}
