/*
 * Plain bag of public payment order fields; they start null and carry no checks.
 */
package com.ixlero.sdk.payment.wechat;

/**
 * 微信支付订单参数
 */
public class Wechat {

	public String appId;
	public String partnerId;
	public String prepayId;
	public String nonceStr;
	public String timeStamp;
	public String packageValue;
	public String sign;
}
