/*
 * Stand-in for the WeChat SDK's pay request (outside SDK, not available here): the fields
 * WeChatPay fills from the order.
 */
package com.tencent.mm.sdk.modelpay;

public class PayReq {

	public String appId;
	public String partnerId;
	public String prepayId;
	public String nonceStr;
	public String timeStamp;
	public String packageValue;
	public String sign;
}
